/*
 * Pages a list of actions in a ViewPager, each page showing the action's image through Glide and
 * calling the listener with that action on click. setList swaps the list and notifies the pager.
 * instantiateItem inflates one of two layouts depending on isTop, adds the page to the container
 * and returns the view itself as the page key, which isViewFromObject compares and destroyItem
 * removes.
 */
package ru.cylalio.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import ru.cylalio.app.R
import ru.cylalio.app.core.model.Action

class TopBannerAdapter(private val context: Context,
                       private val listener: ((Action) -> Unit)) : PagerAdapter() {
    private var images: List<Action> = emptyList()
    /**
     * Read only when a page is created, so it must be set before the pager builds pages.
     */
    var isTop: Boolean = false

    lateinit var inflater: LayoutInflater
    fun setList(actions: ArrayList<Action>) {
        images = actions
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return images.size
    }

    /**
     * The root of both page layouts must be a LinearLayout, or this cast and the one in
     * destroyItem throw.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object` as LinearLayout
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        inflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val itemView: View
        if (!isTop)
            itemView = inflater.inflate(R.layout.item_view_pager, container, false)
        else
            itemView = inflater.inflate(R.layout.item_top_view_pager, container, false)

        val imageView = itemView.findViewById<ImageView>(R.id.imageView)

        // The action is fixed when the page is created, so a click opens the action the page
        // shows even after setList.
        val action = images[position]
        itemView.setOnClickListener {
            listener(action)
        }
        Glide
                .with(container)
                .load(images[position].image)
                .placeholder(R.color.toolbarDark)
                .error(R.color.toolbarDark)
                .into(imageView)

        container
                .addView(itemView)
        return itemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as LinearLayout)
    }

}
