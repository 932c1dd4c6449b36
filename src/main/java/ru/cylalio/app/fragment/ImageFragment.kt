/*
 * A fragment shows one image that Glide loads from a URL kept in its arguments. getInstance stores
 * the URL in the bundle, and onViewCreated reads it back and loads it into the layout's image
 * view, showing a color while loading and on failure.
 */
package ru.cylalio.app.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide

import ru.cylalio.app.R

class ImageFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_image, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val url = arguments?.getString(BUNDLE_URL)
        Glide.with(requireContext())
            .load(url)
            .placeholder(R.color.toolbarDark)
            .error(R.color.toolbarDark)
            .into(requireView().findViewById<AppCompatImageView>(R.id.imageView))
    }

    companion object {
        private const val BUNDLE_URL = "BUNDLE_URL"

        /**
         * The URL is put in arguments rather than a field so it comes back when the system
         * recreates the fragment.
         */
        fun getInstance(url: String): ImageFragment {
            return ImageFragment().apply {
                arguments = bundleOf(BUNDLE_URL to url)
            }
        }
    }
}
