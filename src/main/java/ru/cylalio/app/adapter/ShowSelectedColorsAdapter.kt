/*
 * Shows a list of product colors in a RecyclerView, one row per color, each with a filled circle
 * and the color's name. onBindViewHolder passes the color at the row's position to the holder,
 * which tints the circle's background from the color code and sets the label. The row count
 * follows colorValuesList, so the list must be replaced and the adapter notified before new colors
 * appear.
 */
package ru.cylalio.app.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import de.hdodenhof.circleimageview.CircleImageView
import ru.cylalio.app.R
import ru.cylalio.app.core.model.product.ProductColor

class ShowSelectedColorsAdapter(
    var colorValuesList: List<ProductColor>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var selectedColorsList: MutableList<ProductColor> = ArrayList<ProductColor>()
    private var layoutInflater: LayoutInflater? = null
    /**
     * The inflater is taken from the first parent's context and reused for every later row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.context)
        }
        val view: View = layoutInflater!!.inflate(R.layout.item_selected_color, parent, false)
        return SelectColorViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as SelectColorViewHolder).bind(
            colorValuesList[position], position,
            selectedColorsList
        )
    }

    override fun getItemCount(): Int {
        return colorValuesList.size
    }

    class SelectColorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            productColor: ProductColor,
            position: Int,
            selectedColorsList: List<ProductColor>
        ) {
            val colorPickerImageView = itemView.findViewById<CircleImageView>(R.id.color_picker_image_view)
            // The circle's background in the row layout must be a GradientDrawable, or this cast
            // throws ClassCastException.
            val textDrawable = colorPickerImageView.background as GradientDrawable
            // Falls back to white when the color code can't be parsed
            var finalColor = Color.WHITE
            try {
                // For example "#FF0000" parses to red, while a code in a format parseColor does
                // not accept throws and the row keeps white.
                finalColor = Color.parseColor(productColor.code)
            } catch (e: Exception) {
                Log.d("WRONG COLOR", "CustomSpinnerColors parse color exception")
            }
            textDrawable.setColor(finalColor)
            val colorPickerText = itemView.findViewById<TextView>(R.id.color_picker_text)
            colorPickerText.text = productColor.name
        }
    }
}
