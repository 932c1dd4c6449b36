/*
 * Shows an insertion-ordered set of products as RecyclerView cards with an image pager and price
 * block; one card kind also shows status labels. addProducts, clear and setSpanCountTwo each
 * change the adapter's state and then call notifyDataSetChanged. onBindViewHolder checks each
 * holder's runtime type, so a holder keeps its own layout and binding code even after the span
 * mode changes. Card taps, tab-layout taps in CustomViewHolder, and pager image taps all reach the
 * one callback of the CategoryRecyclerInterface given to the constructor.
 */
package ru.cylalio.app.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import ru.cylalio.app.R;
import ru.cylalio.app.core.model.product.Product;
import ru.cylalio.app.core.util.StorageUtils;
import ru.cylalio.app.core.util.Utils;

/**
 * Adapter for product cards. spanCountTwo picks between list_item_products with ViewHolder and
 * item_item with CustomViewHolder; each holder kind is bound to its own views.
 */
public class ProductsRecyclerAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private LayoutInflater layoutInflater;
    private final CategoryRecyclerInterface categoryRecyclerInterface;
    /**
     * Insertion order gives the positions, and products equal to ones already present are dropped.
     */
    private Set<Product> products = new LinkedHashSet<>();
    /**
     * Read in onCreateViewHolder to choose which holder kind to build.
     */
    private boolean spanCountTwo = false;
    private boolean loadHighRes = false;

    public ProductsRecyclerAdapter2(Context context, CategoryRecyclerInterface categoryRecyclerInterface) {
        this.context = context;
        this.categoryRecyclerInterface = categoryRecyclerInterface;
        defineImagesQuality(false);
    }

    /**
     * All holders share one view type, so after this notify RecyclerView can still reuse holders
     * built with the old layout. onBindViewHolder handles either kind.
     */
    public void setSpanCountTwo(boolean spanCountTwo) {
        this.spanCountTwo = spanCountTwo;
        notifyDataSetChanged();
    }

    /**
     * Copies the set into a list on every call, so each bind is linear in the number of products.
     * pos must be below getItemCount().
     */
    private Product getItem(int pos) {
        final ArrayList<Product> productsVectorList = new ArrayList<>(products);
        return productsVectorList.get(pos);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    public void addProducts(Set<Product> newProducts) {
        // New products are appended after the existing ones, and duplicates are ignored.
        products.addAll(newProducts);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflater is created from the first parent's context and kept for every later holder.
        if (layoutInflater == null)
            layoutInflater = LayoutInflater.from(parent.getContext());

        if (!spanCountTwo) {
            View view = layoutInflater.inflate(R.layout.list_item_products, parent, false);
            return new ViewHolder(view, categoryRecyclerInterface);
        }
        else {
            View view = layoutInflater.inflate(R.layout.item_item, parent, false);
            return new CustomViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The product is fetched once and used by whichever holder kind is being bound.
        final Product p = getItem(position);
        // Holders created while spanCountTwo is set show item_item and bind its own views.
        if (viewHolder instanceof CustomViewHolder) {
            ((CustomViewHolder) viewHolder).bind(p);
            return;
        }
        // Any holder that is not a CustomViewHolder was built as a ViewHolder by
        // onCreateViewHolder.
        ViewHolder holder = (ViewHolder) viewHolder;
        holder.bindContent(p);
        holder.productNameTV.setText(holder.product.getFrontName());

        // Pages are the main image followed by each gallery image. For example, main plus two
        // gallery images gives three pages.
        ArrayList<String> images = new ArrayList<>();
        images.add(p.getMainImage());
        for (int i = 0; i < p.getImages().size(); i++) {
            images.add(p.getImages().get(i).getImage());
        }
        ImageViewPagerAdapter adapter = new ImageViewPagerAdapter(images);
        adapter.setImageClickListener(pos -> {
            categoryRecyclerInterface.onProductSelected(holder.itemView, p);
        });
        // A new pager adapter is set on every bind, replacing the pages left by the holder's
        // previous product.
        holder.viewPager.setAdapter(adapter);
        holder.tabLayout.setupWithViewPager(holder.viewPager, true);

        String currency = StorageUtils.me(context).getCurrencyName();
        ViewGroup.LayoutParams params = holder.productPriceDiscountPercent.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (p.getDiscount() == null || p.getDiscount() == 0) {
            // Setting the width to 0 pins both the minimum and maximum width, so the badge takes
            // no room without being made GONE.
            holder.productPriceDiscountPercent.setWidth(0);
        } else {
            // Undoes the zero width a recycled holder may carry from an undiscounted product.
            holder.productPriceDiscountPercent.setMaxWidth(Integer.MAX_VALUE);
            holder.productPriceDiscountPercent.setLayoutParams(params);
            holder.productPriceDiscountPercent.setText("-" + holder.product.getDiscount() + "%");
        }

        Double oldPrice = holder.product.getOldPrice();
        // With no old price, only the total is shown and the strike flag is masked off, leaving
        // the other paint flags as they were.
        if (oldPrice == null || oldPrice == 0) {
            holder.productPriceTV.setVisibility(View.VISIBLE);
            holder.productPriceDiscountTV.setVisibility(View.GONE);
            holder.productPriceTV.setText(Utils.formatPrice(holder.product.getTotalPrice()) + " " + currency);
            holder.productPriceTV.setPaintFlags(holder.productPriceTV.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            holder.productPriceTV.setTextColor(ContextCompat.getColor(context, R.color.textPrimary));
        } else {
            // For example, an old price of 1200 and a total of 900 show 1200 struck through in the
            // secondary colour, with 900 in the discount view.
            holder.productPriceTV.setVisibility(View.VISIBLE);
            holder.productPriceDiscountTV.setVisibility(View.VISIBLE);
            holder.productPriceTV.setText(Utils.formatPrice(oldPrice) + " " + currency);
            holder.productPriceTV.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.productPriceTV.setTextColor(ContextCompat.getColor(context, R.color.textSecondary));
            holder.productPriceDiscountTV.setText(Utils.formatPrice(holder.product.getTotalPrice()) + " " + currency);
        }

        // Each applicable label is appended with "; ", and the matching badge view is shown or
        // hidden at the same time.
        String options = "";
        if (p.isNewGood()) {
            options += "Новинка" + "; ";
            holder.isNew.setVisibility(View.VISIBLE);
        } else {
            holder.isNew.setVisibility(View.GONE);
        }

        if (p.isInStock()) {
            options += "На складе" + "; ";
            holder.isInStock.setVisibility(View.VISIBLE);
        } else {
            holder.isInStock.setVisibility(View.GONE);
        }

        if (p.isSellOut()) {
            options += "Распродажа" + "; ";
            holder.isSellOut.setVisibility(View.VISIBLE);
        } else {
            holder.isSellOut.setVisibility(View.GONE);
        }

        // The string stays empty only if none of the three flags is true.
        if (options.trim().isEmpty()) {
            holder.productOptions.setVisibility(View.GONE);
        } else {
            // Cuts the final "; ". For example, "Распродажа; " becomes "Распродажа".
            options = options.substring(0, options.length() - 2);
            holder.productOptions.setText(options);
            holder.productOptions.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the list-style card. Its pager comes from product_item_image, and there are no cart or
     * heart views.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView productNameTV;
        TextView productPriceTV;
        TextView productPriceDiscountTV;
        TextView productPriceDiscountPercent;
        TextView isNew;
        TextView isInStock;
        TextView isSellOut;
        TextView productOptions;
        ImageView productImage;
        Product product;
        public ViewPager viewPager;
        public TabLayout tabLayout;

        /**
         * The callback is captured by the click listener instead of being stored in a field. The
         * listener reads product at tap time, so it follows rebinding.
         */
        public ViewHolder(View v, CategoryRecyclerInterface categoryRecyclerInterface) {
            super(v);
            productNameTV =  v.findViewById(R.id.product_item_name);
            productOptions = v.findViewById(R.id.product_options);
            productPriceTV = v.findViewById(R.id.product_item_price);
            productPriceDiscountTV = v.findViewById(R.id.product_item_discount);
            productPriceDiscountPercent = v.findViewById(R.id.product_price_discount_percent);
            isNew = v.findViewById(R.id.product_is_new);
            isInStock = v.findViewById(R.id.product_is_in_stock);
            isSellOut = v.findViewById(R.id.product_is_sell_out);
            viewPager = v.findViewById(R.id.product_item_image);
            tabLayout = v.findViewById(R.id.tablayout);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    categoryRecyclerInterface.onProductSelected(v, product);
                }
            });
        }

        void bindContent(Product product) {
            this.product = product;
        }
    }

    /**
     * A non-static inner class, so it reads the adapter's context and callback directly.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Product product;
        private TextView title;
        private TextView price;
        private TextView discountPrice;

        private TextView discountPercent;

        private ViewPager viewPager;
        private TabLayout tabLayout;
        private ImageView btnFav;
        private ImageButton btnCart;

        public CustomViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.product_item_name);
            price = view.findViewById(R.id.product_item_price);
            discountPrice = view.findViewById(R.id.product_item_discount);
            discountPercent = view.findViewById(R.id.product_price_discount_percent);
            viewPager = view.findViewById(R.id.viewpager);
            tabLayout = view.findViewById(R.id.tablayout);
            btnFav = view.findViewById(R.id.btnFav);
            btnCart = view.findViewById(R.id.btnCart);
            // Taps on both the card and its tab strip go to onClick, which reports the product
            // from the latest bind.
            view.setOnClickListener(this);
            tabLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // v is whichever view was tapped: the card itself or its tab layout.
            categoryRecyclerInterface.onProductSelected(v, product);
        }

        private void unBind() {
        }

        /**
         * Hides the discount badge with GONE instead of a zero width, and leaves the price text
         * colour unchanged. This layout binds no status labels.
         */
        void bind(Product p) {
            product = p;
            title.setText(p.getFrontName());
            ArrayList<String> images = new ArrayList<>();
            images.add(p.getMainImage());
            for (int i = 0; i < p.getImages().size(); i++) {
                images.add(p.getImages().get(i).getImage());
            }
            ImageViewPagerAdapter adapter = new ImageViewPagerAdapter(images);
            adapter.setImageClickListener(pos -> categoryRecyclerInterface.onProductSelected(itemView, p));
            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager, true);

            String currency = StorageUtils.me(context).getCurrencyName();
            // A null or zero discount hides the badge. Otherwise it shows the discount as "-N%".
            if (p.getDiscount() == null || p.getDiscount() == 0) {
                discountPercent.setVisibility(View.GONE);
            } else {
                discountPercent.setVisibility(View.VISIBLE);
                discountPercent.setText("-" + p.getDiscount() + "%");
            }
            Double oldPrice = p.getOldPrice();
            // Without an old price, the discount view is hidden and the total is shown unstruck.
            // With one, the old price is struck through and the total goes to the discount view.
            if (oldPrice == null || oldPrice == 0) {
                discountPrice.setVisibility(View.GONE);
                price.setText(Utils.formatPrice(p.getTotalPrice()) + " " + currency);
                price.setPaintFlags(price.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            } else {
                discountPrice.setVisibility(View.VISIBLE);
                price.setText(Utils.formatPrice(oldPrice) + " " + currency);
                price.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
                discountPrice.setText(Utils.formatPrice(p.getTotalPrice()) + " " + currency);
            }
        }
    }

    public void clear() {
        // Removes every product, and the notify then leaves the list empty.
        this.products.clear();
        notifyDataSetChanged();
    }

    /**
     * An xlarge screen on Wi-Fi yields true for either argument. Otherwise false yields false, and
     * true needs a normal-or-larger screen at xhigh density (320 dpi) or above.
     */
    public void defineImagesQuality(boolean allowHighRes) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE && Utils.isWiFiConnection(context)) {
            loadHighRes = true;
        } else {
            if (allowHighRes) {
                loadHighRes = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_NORMAL && dpi >= DisplayMetrics.DENSITY_XHIGH;
            } else {
                loadHighRes = false;
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Has a single callback, so cart and wishlist taps are not reported through this adapter.
     */
    public interface CategoryRecyclerInterface {
        void onProductSelected(View v, Product p);
    }
}
