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
import ru.cylalio.app.core.model.NewsResponse

class NewsViewPagerAdapter(
    val context: Context, itemList: ArrayList<NewsResponse>,
    isInfinite: Boolean, private val listener: (NewsResponse) -> Unit = {}
) : PagerAdapter() {

    // Layout Inflater
    lateinit var inflater: LayoutInflater
    private var images: List<NewsResponse> = emptyList()
    var isTop = false
    // Keeps the caller's list instance rather than a copy. notifyDataSetChanged makes the pager
    // query getCount again.
    fun setList(news: ArrayList<NewsResponse>) {
        this.images = news
        notifyDataSetChanged()
    }

    // Returns the number of images
    override fun getCount(): Int {
        return images.size
    }


    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // The page key returned by instantiateItem is the inflated view itself, so a match means
        // the same object. Both item layouts need a LinearLayout root or this cast throws.
        return view == `object` as LinearLayout
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View = if (!isTop) {
            inflater.inflate(R.layout.item_view_pager, container, false)
        } else {
            inflater.inflate(R.layout.item_top_view_pager, container, false)
        }

        val imageView: ImageView = view.findViewById(R.id.imageView)

        // The item is fixed when the page is built, so a click opens the news the page shows
        // even after setList.
        val news = images[position]
        view.setOnClickListener {
            listener(news)
        }


        Glide.with(container).load(images[position].img)
            .placeholder(R.color.toolbarDark)
            .error(R.color.toolbarDark)
            .into(imageView)

        container.addView(view)

        return view
    }


    // Removes the page from the container for the given position
    // It is done by casting the object that represents the page to a LinearLayout and then removing that view from the container
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as LinearLayout)
    }


}
