/*
 * Keeps an ordered list of image URLs and shows each one in a row inflated from
 * list_item_product_image, loading it with Glide. The host fills the list through add, which
 * reports a single insertion, and empties it with clearAll. A tap on an image calls
 * onImageSelected with the view and the item's position at the moment of the tap.
 */
package ru.cylalio.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import ru.cylalio.app.R;

/**
 * Horizontal strip of product images given by URL. Tapping an image reports its position.
 */
public class ProductImagesRecyclerAdapter extends RecyclerView.Adapter<ProductImagesRecyclerAdapter.ViewHolder> {

    private final FragmentActivity activity;
    private final ProductImagesRecyclerInterface productImagesRecyclerInterface;
    private final List<String> productImagesUrls = new ArrayList<>();

    public interface ProductImagesRecyclerInterface {
        void onImageSelected(View view, int position);

        void onVideoClick(int position);
    }

    public ProductImagesRecyclerAdapter(FragmentActivity activity, ProductImagesRecyclerInterface productImagesRecyclerInterface) {
        this.activity = activity;
        this.productImagesRecyclerInterface = productImagesRecyclerInterface;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_product_image, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Glide ties the load to the activity's lifecycle, and a new request into a recycled view
        // replaces that view's earlier one.
        Glide.with(activity).load(productImagesUrls.get(position)).into(holder.image);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the tap happens, not at bind time, so after an
                // insertion earlier in the list the callback still gets the current index; during
                // a layout change RecyclerView may return NO_POSITION (-1).
                productImagesRecyclerInterface.onImageSelected(view, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return productImagesUrls.size();
    }

    /**
     * Inserts the URL at index, moving the following images one place to the right. An index past
     * the end appends (the product images follow a main image that may be missing).
     */
    public void add(int index, String url) {
        // Example: with two URLs stored, add(5, url) gives position 2 and appends, while add(0,
        // url) puts the URL first and shifts the others; a negative index makes ArrayList.add
        // throw.
        int position = Math.min(index, productImagesUrls.size());
        productImagesUrls.add(position, url);
        notifyItemInserted(position);
    }

    public void clearAll() {
        productImagesUrls.clear();
        notifyDataSetChanged();
    }

    public List<String> getProductImagesUrls() {
        // The adapter's own list is returned, so edits made through it change what is bound
        // without any notify call.
        return productImagesUrls;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(R.id.product_image);
        }
    }
}
