/*
 * Binds a growing list of products to cards inflated from item_leaders, each showing the product's
 * name and main image. Products arrive through add, which appends them and redraws the whole list.
 * A tap on a card reports the view, its current adapter position and the product bound to that
 * card.
 */
package ru.cylalio.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import ru.cylalio.app.R;
import ru.cylalio.app.core.model.product.Product;

/**
 * Horizontal row of product cards (image and name) on the product screen. Tapping a card reports
 * the product to the host.
 */
public class RelatedProductsRecyclerAdapter extends RecyclerView.Adapter<RelatedProductsRecyclerAdapter.ViewHolder> {

    private final FragmentActivity activity;
    private final RelatedProductsRecyclerInterface relatedProductsRecyclerInterface;
    private final List<Product> products = new ArrayList<>();

    public interface RelatedProductsRecyclerInterface {
        void onRelatedProductSelected(View view, int position, Product product);
    }

    public RelatedProductsRecyclerAdapter(FragmentActivity activity, RelatedProductsRecyclerInterface relatedProductsRecyclerInterface) {
        this.activity = activity;
        this.relatedProductsRecyclerInterface = relatedProductsRecyclerInterface;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_leaders, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // The click listener below uses this product, fixed at bind time, while it reads the
        // position only when the tap happens.
        final Product product = products.get(position);
        holder.title.setText(product.getName());
        // A missing main image becomes an empty model that Glide cannot load, so the slot ends on
        // the error drawable; the placeholder is the same drawable, so the card looks alike while
        // loading and after a failure.
        Glide.with(activity)
                .load(product.getMainImage() != null ? product.getMainImage() : "")
                .placeholder(R.drawable.bg_rounded_dark)
                .error(R.drawable.bg_rounded_dark)
                .into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If items changed in between, this position may differ from the one at bind, but
                // product is still the card's own item.
                relatedProductsRecyclerInterface.onRelatedProductSelected(view, holder.getAdapterPosition(), product);
            }
        });
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Appends to the products already shown.
     */
    public void add(List<Product> newProducts) {
        // An empty list adds nothing but still redraws every row, and a null list makes addAll
        // throw NullPointerException. Products are not checked for repeats, so one passed twice
        // shows twice.
        products.addAll(newProducts);
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.title);
            this.image = itemView.findViewById(R.id.image);
        }
    }
}
