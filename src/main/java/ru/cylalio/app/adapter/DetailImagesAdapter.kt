/*
 * Pager that shows product image URLs, one inflated page per position, loading each with Glide and
 * routing taps back through ProductImagesRecyclerInterface. setVideoPosition marks which page
 * carries the play button and shifts the image index reported for later pages. It is read only
 * when a page is instantiated, so pages already created keep the earlier value.
 */
package ru.cylalio.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.item_detail_view_pager.view.*
import ru.cylalio.app.R
import ru.cylalio.app.util.showIf

/**
 * Pager of product images. Tapping a page reports onImageSelected with the index of its image (a
 * video page before it not counted), and at most one page shows a play button.
 */
class DetailImagesAdapter(
        private val context: Context,
        private val productImagesRecyclerInterface: ProductImagesRecyclerAdapter.ProductImagesRecyclerInterface) : PagerAdapter() {
    private val images = arrayListOf<String>()
    var isTop = false
    private var videoPosition = -1

    fun setVideoPosition(position: Int) {
        videoPosition = position
    }

    fun setList(imageUrls: List<String>) {
        images.clear()
        images.addAll(imageUrls)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return images.size
    }

    lateinit var inflater: LayoutInflater

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val layoutImage = inflater.inflate(R.layout.item_detail_view_pager, container, false)
        val imageView = layoutImage.findViewById<ImageView>(R.id.imageView)

        layoutImage.setOnClickListener {
            // With videoPosition 1, tapping page 3 reports 2 and tapping page 1 reports 1. With
            // videoPosition -1 the position is reported unchanged.
            productImagesRecyclerInterface.onImageSelected(it, if (videoPosition in 0 until position) position - 1 else position)
        }
        Glide.with(container)
                .load(images[position])
                .placeholder(R.color.toolbarDark)
                .error(R.color.toolbarDark)
                .into(imageView)
        container.addView(layoutImage)

        layoutImage.iv_play.showIf(position == videoPosition)
        layoutImage.iv_play.setOnClickListener {
            // The video click passes the raw page position, not the shifted image index.
            productImagesRecyclerInterface.onVideoClick(position)
        }

        return layoutImage
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // Assumes the inflated page root is a FrameLayout. isViewFromObject matches pages by
        // identity against the object returned from instantiateItem.
        container.removeView(obj as FrameLayout)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj as FrameLayout
    }
}
