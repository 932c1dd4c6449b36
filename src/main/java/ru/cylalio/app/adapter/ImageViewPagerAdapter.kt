/*
 * Pager over a fixed list of image URLs given at construction, inflating a page with an image and
 * a progress bar for each position. Glide loads the image, and a request listener hides the
 * progress bar once the load finishes, whether it succeeds or fails. Taps on the image are
 * forwarded to an optional OnImageClickListener with the page position.
 */
package ru.cylalio.app.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import ru.cylalio.app.R

class ImageViewPagerAdapter(private val images: List<String>) : PagerAdapter() {

    lateinit var inflater: LayoutInflater
    /**
     * Null until set, and taps are ignored while it is null.
     */
    var onImageClickListener: OnImageClickListener? = null

    fun setImageClickListener(onImageClickListener: OnImageClickListener) {
        this.onImageClickListener = onImageClickListener
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        inflater = container.context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val layoutImage = inflater.inflate(R.layout.fragment_image, container, false)
        val imageView = layoutImage.findViewById<ImageView>(R.id.imageView)
        val imageProgress = layoutImage.findViewById<ProgressBar>(R.id.imageProgress)
        imageView.setOnClickListener {
            // The listener is read at tap time, so setting it after pages exist still takes
            // effect.
            onImageClickListener?.onClickImage(position)
        }
        Glide.with(container)
                .load(images[position])
                .placeholder(R.drawable.placeholder_loading)
                .error(R.drawable.placeholder_error)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        imageProgress.visibility = View.GONE
                        // Returning false lets Glide still place the error drawable into the
                        // ImageView, so this listener only hides the spinner.
                        return false
                    }

                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        imageProgress.visibility = View.GONE
                        // Returning false lets Glide set the loaded drawable on the target as
                        // usual.
                        return false
                    }
                })
                .into(imageView)
        container.addView(layoutImage)

        return layoutImage
    }

    override fun getCount(): Int {
        return images.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // Assumes fragment_image has a ConstraintLayout root, since a different root would fail
        // this cast.
        container.removeView(obj as ConstraintLayout)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj as ConstraintLayout
    }

    interface OnImageClickListener {
        fun onClickImage(position: Int)
    }

}
