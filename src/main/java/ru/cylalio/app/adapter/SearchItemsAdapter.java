/*
 * Lists products in a search result grid. Each row has a swipeable image gallery, name, rating,
 * discount label, prices, and wish and cart buttons. Owners fill it through updateData with a
 * list, addData to append, updateData with a set to merge, or clear, and every change redraws all
 * rows. Taps go to the OnClickListener given at construction: row, tab strip and image taps open
 * the product, while the heart and cart buttons pass the product along with its bound position.
 * The activity is used to read the currency name shown after each price.
 */
package ru.cylalio.app.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ru.cylalio.app.R;
import ru.cylalio.app.core.model.product.Product;
import ru.cylalio.app.core.util.StorageUtils;
import ru.cylalio.app.core.util.Utils;

public class SearchItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference when set through updateData with a list, so addData and clear then change
     * the caller's list, which must accept additions and removals.
     */
    private List<Product> productList;
    /**
     * Gathers every set given to updateData with a set. The first set passed is kept itself and
     * later ones are added into it, so items equal by Product equality appear once.
     */
    private Set<Product> productListSet;
    private FragmentActivity activity;
    private Context context;
    private OnClickListener onClickListener;
    private boolean fromFilter = false;

    public static final int TYPE_ITEM = 0;

    public interface OnClickListener {
        void onClickProduct(Product product);

        void onClickCart(Product product, int position);

        void onClickWish(Product product, int position);
    }

    public SearchItemsAdapter(FragmentActivity activity, OnClickListener onClickListener) {
        this.activity = activity;
        this.onClickListener = onClickListener;
        this.productList = new ArrayList<>();
    }

    public void updateData(List<Product> productList) {
        // The list held now may be the one passed in again, whose items must stay.
        if (this.productList != productList) this.productList.clear();
        // A null list is allowed and shows no rows, because getItemCount checks for it.
        this.productList = productList;
        notifyDataSetChanged();
    }

    public void addData(ArrayList<Product> productList) {
        // Appends after the current rows and redraws them all. For example, 20 held and 10 given
        // gives 30 rows.
        this.productList.addAll(productList);
        notifyDataSetChanged();
    }

    public void updateData(Set<Product> items) {
        if (productListSet != null) {
            productListSet.addAll(items);
        } else {
            productListSet = items;
        }
        // Rebuilds the row list as a fresh copy in the set's iteration order, so a later
        // updateData with a list clears only this copy and not the set.
        productList = new ArrayList<>(productListSet);
        notifyDataSetChanged();
    }

    public void setFromFilter(boolean fromFilter) {
        this.fromFilter = fromFilter;
    }

    @Override
    public int getItemViewType(int position) {
        switch (position) {
            default:
                // Every position has the one row type, so onCreateViewHolder ignores viewType.
                return TYPE_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_item, parent, false);
        return new CustomViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof CustomViewHolder) {
            CustomViewHolder holder = (CustomViewHolder) viewHolder;

            Product product = productList.get(position);
            //set images
            ArrayList<String> images = new ArrayList<>();
            // The gallery always starts with the main image, then adds each extra image in order.
            // A product with two extra images gets three pages.
            images.add(product.getMainImage());
            if (product.getImages() != null && !product.getImages().isEmpty()) {
                for (int i = 0; i < product.getImages().size(); i++) {
                    images.add(product.getImages().get(i).getImage());
                }
            }
            final ImageViewPagerAdapter imageViewPagerAdapter = new ImageViewPagerAdapter(images);
            // A tap on any image opens the product, the same as a tap on the row.
            imageViewPagerAdapter.setImageClickListener(view -> onClickListener.onClickProduct(product));
            // A recycled holder still carries the listeners of its earlier binds.
            holder.viewPager.clearOnPageChangeListeners();
            holder.viewPager.setAdapter(imageViewPagerAdapter);
            // The tab strip serves as page dots. Passing true keeps it in step when the pager's
            // adapter changes its pages.
            holder.tabLayout.setupWithViewPager(holder.viewPager, true);
            // wrap around when scrolling past the first or last image
            holder.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                // The page a drag started on, or -1 once the pages have moved.
                private int dragStart = -1;

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Example with 4 pages: dragging on past page 3 jumps to page 0, and dragging
                    // back past page 0 jumps to page 3. Neither jump animates.
                    if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                        // Remembers the page the finger grabbed, so the idle state can tell
                        // whether the drag moved anywhere.
                        dragStart = holder.viewPager.getCurrentItem();
                    } else if (state == ViewPager.SCROLL_STATE_IDLE && holder.viewPager.getCurrentItem() == dragStart) {
                        final int item = holder.viewPager.getCurrentItem();
                        // With one page both ends are page 0, so the jump just stays there.
                        if (item == 0) {
                            holder.viewPager.setCurrentItem(imageViewPagerAdapter.getCount() - 1, false);
                        } else if (item == imageViewPagerAdapter.getCount() - 1) {
                            holder.viewPager.setCurrentItem(0, false);
                        }
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Any pixel offset means the pages moved, so the drag settles normally instead
                    // of wrapping.
                    if (positionOffsetPixels != 0) dragStart = -1;
                }
            });

            holder.title.setText(product.getName());

            holder.ratingBar.setRating(product.getRating());

            // Read on every bind, so a currency change shows on the next redraw.
            String priceCurrency = StorageUtils.me(activity).getCurrencyName();

            final ViewGroup.LayoutParams params = holder.discountPercent.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            if (product.getDiscount() == null || product.getDiscount() == 0) {
                // Zero width hides the percent label while its visibility stays unchanged.
                holder.discountPercent.setWidth(0);
            } else {
                // Undoes the zero width a recycled row may carry from an undiscounted product.
                holder.discountPercent.setMaxWidth(Integer.MAX_VALUE);
                holder.discountPercent.setLayoutParams(params);
                // A discount of 15 shows as -15%.
                holder.discountPercent.setText("-" + product.getDiscount() + "%");
            }

            Double oldPrice = product.getOldPrice();
            holder.price.setVisibility(View.VISIBLE);

            // A null or zero old price means there is no markdown. Only price shows, and it holds
            // the total price.
            if (oldPrice == null || oldPrice == 0) {
                holder.discountPrice.setVisibility(View.GONE);
                holder.price.setText(Utils.formatPrice(product.getTotalPrice()) + " " + priceCurrency);
                // Clears the strike-through a recycled row may still carry, keeping its other
                // paint flags.
                holder.price.setPaintFlags(holder.price.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            } else {
                holder.price.setVisibility(View.VISIBLE);
                holder.discountPrice.setVisibility(View.VISIBLE);
                holder.price.setText(Utils.formatPrice(product.getOldPrice()) + " " + priceCurrency);
                // Replaces all paint flags with strike-through and anti-aliasing, so the old price
                // is drawn crossed out while the current total goes in discountPrice.
                holder.price.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

                holder.discountPrice.setText(Utils.formatPrice(product.getTotalPrice()) + " " + priceCurrency);
            }

            try {
                // A wish-list count of one or more shows the filled heart.
                if (product.getCountWishList() >= 1) {
                    holder.btnFav.setImageResource(R.drawable.ic_heart_selected);
                } else {
                    holder.btnFav.setImageResource(R.drawable.ic_heart_unselected);
                }

                // The position captured here is the one at bind time. Every data change redraws
                // all rows, which binds it again.
                holder.btnFav.setOnClickListener(view -> onClickListener.onClickWish(product, position));
                holder.btnCart.setOnClickListener(view -> onClickListener.onClickCart(product, position));

            } catch (Exception exception) {
            }
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof NewItemsAdapter.CustomViewHolder) {
            ((CustomViewHolder) holder).unBind();
        }
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return productList != null ? productList.size() : 0;
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView title, price, discountPrice, discountPercent;
        private ViewPager viewPager;
        private TabLayout tabLayout;
        private RatingBar ratingBar;
        private ImageButton btnCart;
        private ImageView btnFav;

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
            ratingBar = view.findViewById(R.id.ratingBar_small);

            // Taps on the row and on the tab strip both go to onClick below.
            view.setOnClickListener(this);
            tabLayout.setOnClickListener(this);
        }

        private void unBind() {
        }

        @Override
        public void onClick(View view) {
            // Looks the product up by current layout position, so the tap opens whatever the row
            // shows now.
            onClickListener.onClickProduct(productList.get(getLayoutPosition()));
        }
    }

    /**
     * Empties the list in place and notifies, so the view drops the rows at once.
     */
    public void clear() {
        productList.clear();
        notifyDataSetChanged();
    }
}
