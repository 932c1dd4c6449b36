/*
 * Looping banner pager over Action items that picks one of two page layouts by isTop, binds each
 * page's image with Glide and reports taps to listener.
 */
package ru.cylalio.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.asksira.loopingviewpager.LoopingPagerAdapter
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.item_view_pager.view.*
import ru.cylalio.app.R
import ru.cylalio.app.core.model.Action

class LoopViewPagerAdapter(
        context: Context,
        itemList: ArrayList<Action>,
        isInfinite: Boolean,
        private  val listener: (Action) -> Unit = {}
) : LoopingPagerAdapter<Action>(context, itemList, isInfinite) {

    // Read in inflateView, so it must be set before pages are inflated for the top layout to be
    // used.
    var isTop = false

    override fun inflateView(viewType: Int, container: ViewGroup, listPosition: Int): View {
        return if (!isTop)
            LayoutInflater.from(context).inflate(R.layout.item_view_pager, container, false)
        else
            LayoutInflater.from(context).inflate(R.layout.item_top_view_pager, container, false)
    }

    override fun bindView(convertView: View, listPosition: Int, viewType: Int) {
        Glide.with(convertView)
                .load(itemList?.get(listPosition)?.image)
                .placeholder(R.color.toolbarDark)
                .error(R.color.toolbarDark)
                .into(convertView.imageView)
        convertView.setOnClickListener {
            // The item is looked up when tapped, and a null list or null item does nothing.
            itemList?.get(listPosition)?.let { listener.invoke(it) }
        }
    }

}
