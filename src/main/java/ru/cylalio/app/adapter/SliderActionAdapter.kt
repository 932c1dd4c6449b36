/*
 * Shows actions as image banners in a RecyclerView, loading each action's image with Glide and
 * passing a tapped banner's action to the listener. A width set through setBannerWidth is forced
 * onto each banner as it is bound.
 */
package ru.cylalio.app.adapter

import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import ru.cylalio.app.R
import ru.cylalio.app.core.model.Action

class SliderActionAdapter(
        private val listener: ((Action) -> Unit)
) : BaseRecyclerAdapter<Action>() {

    private var bannerWidth: Int? = null

    fun setBannerWidth(width: Int) {
        this.bannerWidth = width
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent)
    }

    inner class ViewHolder(parent: ViewGroup) : BaseRecyclerViewHolder<Action>(R.layout.item_slider_action, parent) {
        override fun bind(item: Action) {
            // The width is applied only once set, so rows bound earlier keep their old width until
            // they are bound again.
            if (bannerWidth != null) {
                itemView.layoutParams.width = bannerWidth!!
                itemView.requestLayout()
            }
            Glide.with(itemView)
                    .load(item.image)
                    .placeholder(R.drawable.bg_rounded_dark)
                    .error(R.drawable.bg_rounded_dark)
                    .into(itemView.findViewById<RoundedImageView>(R.id.image))
            itemView.setOnClickListener {
                listener(item)
            }
        }

        override fun unbind() {
            super.unbind()
            // Clearing the request stops a pending load from landing in a recycled view and
            // releases the image.
            Glide.with(itemView).clear(itemView.findViewById<RoundedImageView>(R.id.image))
        }
    }
}
