/*
 * Binds products to item_leaders rows, showing the shop name and main image through Glide and
 * passing a tapped product to the adapter's listener; unbind clears the row's image request so a
 * recycled row does not get an old image.
 */
package ru.cylalio.app.fragment.overviewfragment

import android.view.ViewGroup
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.item_leaders.view.*
import ru.cylalio.app.R
import ru.cylalio.app.adapter.BaseRecyclerAdapter
import ru.cylalio.app.adapter.BaseRecyclerViewHolder
import ru.cylalio.app.core.model.product.Product

class LeadersAdapter(val listener: (Product) -> Unit) : BaseRecyclerAdapter<Product>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(parent)

    inner class ViewHolder(parent: ViewGroup) : BaseRecyclerViewHolder<Product>(R.layout.item_leaders, parent) {

        override fun bind(item: Product) {
            itemView.title.text = item.shopName
            // The same rounded dark drawable shows while loading and if loading fails.
            Glide.with(itemView).load(item.mainImage ?: "").placeholder(R.drawable.bg_rounded_dark).error(R.drawable.bg_rounded_dark).into(itemView.image)
            // The listener is set again on every bind, so a recycled row reports the item it
            // currently shows.
            itemView.setOnClickListener { listener.invoke(item) }
        }

        override fun unbind() {
            super.unbind()
            Glide.with(itemView).clear(itemView.image)
        }

    }
}
