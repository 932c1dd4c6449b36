/*
 * Lists product colors with a checkbox each, lets the user pick any number of them, and narrows
 * the list by name. Rows come from finishColorsList, which starts as the full colorValuesList and
 * is replaced by the Filter. Picks live apart from it in selectedColorsList, so they stay across
 * queries. Each tap toggles the color there, reports the whole list to ColorSelectedListener and
 * rebinds every row, where bind paints the swatch and highlights picked rows.
 */
package ru.cylalio.app.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import de.hdodenhof.circleimageview.CircleImageView

import java.util.Locale

import ru.cylalio.app.R
import ru.cylalio.app.core.model.product.ProductColor

class SelectColorAdapter(
    var colorValuesList: List<ProductColor>,
    val colorSelectedListener: ColorSelectedListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    Filterable {
    /**
     * Made once from the first parent's context and reused for every later row.
     */
    private var layoutInflater: LayoutInflater? = null
    var selectedColorsList = mutableListOf<ProductColor>()
    var filteredColorsList = ArrayList<ProductColor>()
    /**
     * Rows shown and counted; getFilter replaces it, so positions in onBindViewHolder index this
     * list, not colorValuesList.
     */
    var finishColorsList = colorValuesList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.context)
        }
        val view = layoutInflater?.inflate(R.layout.item_select_color, parent, false)

        return SelectColorViewHolder(view!!, colorSelectedListener)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = (holder as SelectColorViewHolder)

        val item = finishColorsList[position]
        holder.bind(item, position, selectedColorsList)

        // A tap adds the color if it is absent and removes it if present; notifyDataSetChanged
        // then rebinds every row so the background and checkbox follow the new selection.
        view.mainContainer.setOnClickListener {
            if (selectedColorsList.contains(item))
                selectedColorsList.remove(item)
            else
                selectedColorsList.add(item)
            // The listener gets the adapter's own list object, so later taps change what it holds.
            colorSelectedListener.selectedColors(selectedColorsList)
            notifyDataSetChanged()
        }

        // The checkbox gets the same toggle, so its checked state comes from the list through bind
        // rather than from its own click.
        view.checkBox.setOnClickListener {
            if (selectedColorsList.contains(item))
                selectedColorsList.remove(item)
            else
                selectedColorsList.add(item)
            colorSelectedListener.selectedColors(selectedColorsList)
            notifyDataSetChanged()
        }


    }


    override fun getItemCount(): Int {
        return finishColorsList.size
    }

    class SelectColorViewHolder(itemView: View, var colorSelectedListener: ColorSelectedListener?) :
        RecyclerView.ViewHolder(itemView) {

        var pickerImage: CircleImageView = itemView.findViewById(R.id.color_picker_image_view)
        var colorText: TextView = itemView.findViewById(R.id.color_picker_text)
        var mainContainer: ConstraintLayout = itemView.findViewById(R.id.select_color_main_container)
        var checkBox: CheckBox = itemView.findViewById(R.id.color_check_box)
        fun bind(
            productColor: ProductColor,
            position: Int,
            selectedColorsList: List<ProductColor>
        ) {

            // Get the background as a GradientDrawable, so we can modify it
            val backgroundGradient: GradientDrawable =
                pickerImage.background as GradientDrawable
            // Fallback when code is not a parseable color: opaque white.
            var parsedColor = Color.WHITE
            // parseColor throws on text it cannot read; the swatch then stays white and only a
            // debug line is logged.
            try {
                parsedColor = Color.parseColor(productColor.code)
            } catch (e: Exception) {
                Log.d("WRONG COLOR", "CustomSpinnerColors parse color exception")
            }
            backgroundGradient.setColor(parsedColor)
            checkBox.clearFocus()

            colorText.text = productColor.name

            // Picked rows get a tinted background and a checked box, and other rows reset both,
            // which recycled views need.
            if (selectedColorsList.contains(productColor)) {
                mainContainer.setBackgroundColor(Color.parseColor("#F1EAF2"))
                checkBox.isChecked = true
            } else {
                mainContainer.setBackgroundColor(Color.parseColor("#FBFBFB"))
                checkBox.isChecked = false
            }
        }

    }

    /**
     * Replaces the selection in place and redraws without calling the listener, so the list object
     * handed out earlier stays the same.
     */
    fun setSelectedColors(colorValuesList: List<ProductColor>) {
        this.selectedColorsList.clear()
        this.selectedColorsList.addAll(colorValuesList)

        notifyDataSetChanged()
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence?): FilterResults {
                val charString = charSequence.toString()

                val resultList: ArrayList<ProductColor>
                // An empty query brings back the full list.
                if (charString.isEmpty()) {
                    resultList = colorValuesList as ArrayList<ProductColor>
                } else {
                    val filteredList = ArrayList<ProductColor>()
                    for (productColor in colorValuesList) {
                        // Case-insensitive substring match on the name: the query "bl" keeps
                        // "Blue" and "Black" but drops "Red".
                        if (productColor.name.lowercase(Locale.getDefault()).contains(
                                charString.lowercase(
                                    Locale.getDefault()
                                )
                            )
                        ) {
                            filteredList.add(productColor)
                        }
                    }
                    resultList = filteredList
                }
                val filterResults = FilterResults()
                filterResults.values = resultList
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence?, results: FilterResults?) {
                // Runs on the main thread after performFiltering; the shown rows change but
                // selectedColorsList does not.
                finishColorsList = results!!.values as ArrayList<ProductColor>
                notifyDataSetChanged()
            }
        }

    }

    /**
     * Called after each toggle with the full current selection, not just the color that changed.
     */
    interface ColorSelectedListener {
        fun selectedColors(colorValuesList: List<@JvmSuppressWildcards ProductColor>)
    }
}
