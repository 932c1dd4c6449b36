/*
 * Shows Action items as image tiles. Each holder loads the item's image with Glide, showing a dark
 * rounded drawable while loading or on error, and passes the item to listener on click.
 */
package ru.cylalio.app.adapter

import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide

import ru.cylalio.app.R
import ru.cylalio.app.core.model.Action

class NewsAdapter(
    val listener: (Action) -> Unit
) : BaseRecyclerAdapter<Action>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(parent = parent)

    inner class ViewHolder(parent: ViewGroup) :
        BaseRecyclerViewHolder<Action>(R.layout.item_promotion, parent) {
        override fun bind(item: Action) {
            Glide.with(itemView).load(item.image)
                .placeholder(R.drawable.bg_rounded_dark)
                .error(R.drawable.bg_rounded_dark)
                .into(itemView.findViewById<ImageView>(R.id.imageView))
            itemView.setOnClickListener { listener(item) }
        }

        override fun unbind() {
            super.unbind()
            // Clearing the request stops an image still loading for the previous item from landing
            // in the recycled view.
            Glide.with(itemView).clear(itemView.findViewById<ImageView>(R.id.imageView))
        }
    }
}
