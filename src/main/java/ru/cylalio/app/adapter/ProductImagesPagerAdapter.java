/*
 * Pages through product images full screen, one zoomable image view per page, loaded with Glide.
 * The pager asks instantiateItem for each page; it inflates the page, adds it to the container
 * itself and returns the page view as the page's key. isViewFromObject matches that key by
 * identity, and destroyItem removes the same view.
 */
package ru.cylalio.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.List;

import ru.cylalio.app.GlideApp;
import ru.cylalio.app.R;
import ru.cylalio.app.core.model.product.ProductImage;

public class ProductImagesPagerAdapter extends PagerAdapter {

    private List<ProductImage> images;
    private Context context;

    public ProductImagesPagerAdapter(Context context, List<ProductImage> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        // Inflating without attaching returns the page view itself, which is then added to the
        // container once, below.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams")
        View fullScreenView = inflater.inflate(R.layout.layout_fullscreen_image, container, false);

        ImageViewTouch imageView = fullScreenView.findViewById(R.id.fullscreen_image);

        GlideApp.with(context).load(images.get(position).getImage()).into(imageView);

        container.addView(fullScreenView);

        return fullScreenView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast needs the page layout's root to be a RelativeLayout; any other root throws
        // here.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The key is the page view itself, so identity is the match.
        return view == object;
    }
}
