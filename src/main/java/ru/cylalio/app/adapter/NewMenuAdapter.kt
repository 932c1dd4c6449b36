/*
 * Shows menu items in a RecyclerView using item_new_menu rows, which add a description line to the
 * title, and hands a tapped, enabled item to the constructor's listener. setData copies the given
 * list and rebinds every row. bind receives the row position so it can hide the divider under the
 * last row. Disabled items are drawn in secondary color with the tv_soon label and no badge.
 */
package ru.cylalio.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import ru.cylalio.app.R
import ru.cylalio.app.fragment.MenuFragment
import ru.cylalio.app.util.showIf

class NewMenuAdapter(private val listener: (MenuFragment.MenuItem) -> Unit) :
    RecyclerView.Adapter<NewMenuAdapter.ViewHolder>() {

    private val data = arrayListOf<MenuFragment.MenuItem>()

    fun setData(data: List<MenuFragment.MenuItem>) {
        this.data.clear()
        this.data.addAll(data)
        // Rebinding all rows keeps the dividers right when the item count changes, since the old
        // last row needs its divider back.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_new_menu, parent, false)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The position is passed along because bind compares it with itemCount to place the
        // divider.
        holder.bind(getItem(position), position)
    }

    override fun getItemCount() = data.size

    private fun getItem(position: Int) = data[position]

    inner class ViewHolder(parent: View) : RecyclerView.ViewHolder(parent) {
        fun bind(item: MenuFragment.MenuItem, position: Int) =
            with(itemView) {
                // Taps on disabled items are ignored, so the listener only ever receives enabled
                // items.
                setOnClickListener {
                    if (!item.isDisabled) {
                        listener(item)
                    }
                }

                Glide.with(this).load(item.icon).into(findViewById<ImageView>(R.id.hintImageView))

                val colorResId = if (item.isDisabled) {
                    R.color.textSecondary
                } else {
                    R.color.textPrimary
                }
                findViewById<TextView>(R.id.textView).setTextColor(
                    ContextCompat.getColor(context, colorResId)
                )
                findViewById<TextView>(R.id.textView).text = item.title
                findViewById<TextView>(R.id.tv_description).text = item.description
                findViewById<TextView>(R.id.tv_soon).showIf(item.isDisabled)
                // With 4 items, positions 0 to 2 show the divider and position 3, equal to
                // itemCount - 1, hides it.
                findViewById<View>(R.id.menu_divider).showIf(position != itemCount - 1)
                setBadgeCount(item)
            }


        private fun setBadgeCount(item: MenuFragment.MenuItem) = with(itemView) {
            // A zero or negative count, or a disabled item, keeps the badge hidden.
            findViewById<TextView>(R.id.badge_text_view).showIf(
                item.notificationCount > 0 && !item.isDisabled)
            try {
                findViewById<TextView>(R.id.badge_text_view).text = item.notificationCount.toString()
            } catch (e: Exception) {
                findViewById<TextView>(R.id.badge_text_view).showIf(false)
            }
        }
    }
}
