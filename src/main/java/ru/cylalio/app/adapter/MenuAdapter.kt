/*
 * Shows menu items in a RecyclerView, one item_menu row each, and hands a tapped item to the
 * constructor's listener unless it is disabled. setData replaces the list and triggers a full
 * rebind; onBindViewHolder fills each row through ViewHolder.bind and then sets its divider.
 * Disabled items get secondary text color, the tv_soon label and no badge.
 */
package ru.cylalio.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import ru.cylalio.app.R
import ru.cylalio.app.fragment.MenuFragment
import ru.cylalio.app.util.showIf

class MenuAdapter(private val listener: (MenuFragment.MenuItem) -> Unit) :
    RecyclerView.Adapter<MenuAdapter.ViewHolder>() {

    private val data = arrayListOf<MenuFragment.MenuItem>()

    fun setData(data: List<MenuFragment.MenuItem>) {
        this.data.clear()
        this.data.addAll(data)
        // A full refresh matters because each row's divider depends on itemCount, so the row that
        // used to be last must be rebound too.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_menu, parent, false)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
        // Only the last row hides its divider: with 3 items, positions 0 and 1 show it, while
        // position 2 equals itemCount - 1 and hides it.
        holder.configureDivider(position != itemCount - 1)
    }

    override fun getItemCount() = data.size

    private fun getItem(position: Int) = data[position]

    inner class ViewHolder(parent: View) : RecyclerView.ViewHolder(parent) {
        fun bind(item: MenuFragment.MenuItem) =
            with(itemView) {
                // The listener is set again on every bind, so a recycled row reports its current
                // item.
                setOnClickListener {
                    if (!item.isDisabled) {
                        listener(item)
                    }
                }

                findViewById<FrameLayout>(R.id.flImageView).showIf(item.icon != null)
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
                findViewById<TextView>(R.id.tv_soon).showIf(item.isDisabled)
                setBadgeCount(item)
            }

        private fun setBadgeCount(item: MenuFragment.MenuItem) = with(itemView) {
            findViewById<TextView>(R.id.badge_text_view).showIf(
                item.notificationCount > 0 && !item.isDisabled)
            try {
                findViewById<TextView>(R.id.badge_text_view).text = item.notificationCount.toString()
            } catch (e: Exception) {
                findViewById<TextView>(R.id.badge_text_view).showIf(false)
            }
        }

        fun configureDivider(isVisible: Boolean) =
            with(itemView) {
                findViewById<View>(R.id.divider).visibility =
                    if (isVisible) View.VISIBLE else View.GONE
            }

    }
}
