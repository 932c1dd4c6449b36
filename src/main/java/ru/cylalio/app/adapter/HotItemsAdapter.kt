/*
 * Horizontal list adapter for Action banners: each row loads its image with Glide and passes the
 * tapped Action to listener.
 */
package ru.cylalio.app.adapter

import android.view.ViewGroup
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.item_hot_items.view.*
import ru.cylalio.app.R
import ru.cylalio.app.core.model.Action

class HotItemsAdapter(
        val listener: (Action) -> Unit) : BaseRecyclerAdapter<Action>() {

    /**
     * When null, rows keep their layout width, and a new value only reaches rows bound afterwards.
     */
    private var bannerWidth: Int? = null

    fun setBannerWidth(width: Int) {
        bannerWidth = width
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent)
    }

    inner class ViewHolder(parent: ViewGroup) : BaseRecyclerViewHolder<Action>(R.layout.item_hot_items, parent) {
        override fun bind(item: Action) {
            with(itemView) {
                bannerWidth?.let {
                    layoutParams.width = it
                    requestLayout()
                }
                Glide.with(this)
                        .load(item.image)
                        .placeholder(R.drawable.bg_rounded_dark)
                        .error(R.drawable.bg_rounded_dark)
                        .into(this.image)
                // The listener is reassigned on each bind, so a reused row reports its current
                // item.
                setOnClickListener { listener.invoke(item) }
            }
        }

        override fun unbind() {
            with(itemView) {
                super.unbind()
                // Cancels the pending load and frees the image so a recycled row cannot show the
                // previous banner.
                Glide.with(this).clear(image)
            }
        }
    }

}
