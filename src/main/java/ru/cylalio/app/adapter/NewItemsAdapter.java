/*
 * Feeds a RecyclerView with product cards and, unless the list comes from a filter, one "show all"
 * footer after them whose tap calls OnClickAllListener. Products arrive either as a list, which
 * replaces the shown data, or as sets that are merged into one remembered set and then turned into
 * the list; clear() drops both. Each card binds a swipeable image pager with dot tabs, the name,
 * rating, discount label, old and current prices, and a wish-list heart. Taps on the card, its
 * images, its heart and its two cart controls go to OnClickListener. Prices use the currency name
 * that StorageUtils gives for the activity.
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

public class NewItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * View types: cards take positions below the list size, and the footer takes the first
     * position past it.
     */
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_FOOTER = 1;
    private Set<Product> productListSet;
    /**
     * When true there is no footer slot, as getItemCount shows.
     */
    private boolean fromFilter = false;
    private FragmentActivity activity;
    private OnClickListener onClickListener;
    private OnClickAllListener onClickAllListener;
    private List<Product> productList = new ArrayList<>();

    public NewItemsAdapter(FragmentActivity activity, OnClickListener onClickListener, OnClickAllListener onClickAllListener) {
        this.activity = activity;
        this.onClickListener = onClickListener;
        this.onClickAllListener = onClickAllListener;
        this.productList = new ArrayList<>();
    }

    /**
     * Keeps the caller's own list object and leaves the merged set untouched, so a later
     * updateData(Set) rebuilds the list from that set alone and drops what this call showed;
     * clear() also empties this same list.
     */
    public void updateData(List<Product> productList) {
        this.productList = productList;
        notifyDataSetChanged();
    }


    /**
     * The first set passed in becomes the adapter's store and later sets are added into that same
     * object, so items the set counts as equal appear once; the list is then rebuilt in the set's
     * iteration order. Example: {A, B} then {B, C} gives three products, A, B and C.
     */
    public void updateData(Set<Product> products) {
        if (productListSet != null) {
            productListSet.addAll(products);
        } else {
            productListSet = products;
        }
        productList = new ArrayList<>(productListSet);
        notifyDataSetChanged();
    }

    /**
     * Only sets the flag; the footer slot appears or disappears on the next refresh, which the
     * caller must trigger.
     */
    public void setFromFilter(boolean fromFilter) {
        this.fromFilter = fromFilter;
    }

    public interface OnClickAllListener {
        void onClickAll();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Footer types get the show-all layout; every other type gets a product card.
        if (viewType == TYPE_FOOTER) {
            context = parent.getContext();
            View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_btn_all, parent, false);
            return new FooterViewHolder(footerView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_item, parent, false);
            return new CustomViewHolder(itemView);
        }
    }

    @SuppressWarnings({"ResultOfMethodCallIgnored", "deprecation"})
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Footer holders need no binding, because their click listener is set once when they are
        // created.
        if (holder instanceof CustomViewHolder) {

            CustomViewHolder itemHolder = (CustomViewHolder) holder;

            Product product = productList.get(position);

            ArrayList<String> images = new ArrayList<>();

            // The main image is always page 0, followed by any extra images in list order, so a
            // product with two extra images gets three pages.
            images.add(product.getMainImage());

            if (product.getImages() != null && !product.getImages().isEmpty()) {
                for (int i = 0; i < product.getImages().size(); i++) {
                    images.add(product.getImages().get(i).getImage());
                }
            }

            ImageViewPagerAdapter imageViewPagerAdapter = new ImageViewPagerAdapter(images);
            // Tapping any image page opens the same product, whichever page it is.
            imageViewPagerAdapter.setImageClickListener(imagePosition -> onClickListener.onClickProduct(product));
            // A recycled holder still carries the listeners of its earlier binds.
            itemHolder.viewPager.clearOnPageChangeListeners();
            itemHolder.viewPager.setAdapter(imageViewPagerAdapter);
            // Must run after the listeners are cleared, because it registers the tab strip's own
            // listener on the pager and the clear would otherwise remove it; true keeps the dots
            // in step when the pager adapter changes.
            itemHolder.tabLayout.setupWithViewPager(itemHolder.viewPager, true);

            // Wrap around when a drag past the first or last page settles back on it
            itemHolder.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                // The page a drag started on, or -1 once the pages have moved.
                private int dragStart = -1;

                // With 3 pages, dragging back past page 0 jumps to page 2 and dragging on past
                // page 2 jumps to page 0, without animation. With a single page it stays on page 0.
                @Override
                public void onPageScrollStateChanged(int state) {
                    if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                        dragStart = itemHolder.viewPager.getCurrentItem();
                    } else if (state == ViewPager.SCROLL_STATE_IDLE && itemHolder.viewPager.getCurrentItem() == dragStart) {
                        if (itemHolder.viewPager.getCurrentItem() == 0) {
                            itemHolder.viewPager.setCurrentItem(imageViewPagerAdapter.getCount() - 1, false);
                        } else if (itemHolder.viewPager.getCurrentItem() == imageViewPagerAdapter.getCount() - 1) {
                            itemHolder.viewPager.setCurrentItem(0, false);
                        }
                    }
                }

                @Override
                public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {
                    // Any pixel of movement means the drag turned pages, so a drag that moves
                    // never triggers a wrap; only a drag at an edge that cannot move leaves
                    // dragStart set.
                    if (positionOffsetPixels != 0) dragStart = -1;
                }

                @Override
                public void onPageSelected(int pos) {
                }
            });

            itemHolder.title.setText(product.getName());
            itemHolder.ratingBar.setRating(product.getRating());

            String currencyName = StorageUtils.me(activity).getCurrencyName();

            ViewGroup.LayoutParams params = itemHolder.discountPercent.getLayoutParams();

            // The label's height is reset to wrap its text on every bind; only its width shows or
            // hides it.
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            // A null or zero discount hides the label by shrinking it to zero width rather than
            // changing its visibility; a discount of 15 shows as "-15%".
            if (product.getDiscount() != null && product.getDiscount() != 0) {
                // Undoes the zero width a reused holder may carry from an undiscounted product.
                itemHolder.discountPercent.setMaxWidth(Integer.MAX_VALUE);
                itemHolder.discountPercent.setLayoutParams(params);
                itemHolder.discountPercent.setText("-" + product.getDiscount() + "%");
            } else {
                itemHolder.discountPercent.setWidth(0);
            }
            Double oldPrice = product.getOldPrice();

            // The price view may come from any earlier bind, so it is made visible here and its
            // strike-through is set or cleared below.
            itemHolder.price.setVisibility(View.VISIBLE);

            if (oldPrice == null || oldPrice == 0) {

                itemHolder.discountPrice.setVisibility(View.GONE);
                itemHolder.price.setText(Utils.formatPrice(product.getTotalPrice()) + " " + currencyName);
                // Clears only the strike-through bit and keeps the view's other paint flags.
                itemHolder.price.setPaintFlags(itemHolder.price.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            } else {

                // With an old price of 100 and a total of 80, the price view shows 100 struck
                // through and the second view shows 80, each followed by the currency name.
                itemHolder.discountPrice.setVisibility(View.VISIBLE);
                itemHolder.price.setText(Utils.formatPrice(oldPrice) + " " + currencyName);
                // Replaces all paint flags with anti-aliasing plus strike-through.
                itemHolder.price.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
                itemHolder.discountPrice.setText(Utils.formatPrice(product.getTotalPrice()) + " " + currencyName);
            }

            try {
                // A wish-list count of one or more shows the filled heart.
                if (product.getCountWishList() >= 1) {
                    itemHolder.btnFav.setImageResource(R.drawable.ic_heart_selected);
                } else {
                    itemHolder.btnFav.setImageResource(R.drawable.ic_heart_unselected);
                }
                // The position given to the callbacks is the one captured at bind time, not the
                // holder's position at click time.
                itemHolder.btnFav.setOnClickListener(v -> onClickListener.onClickWish(product, position));
                itemHolder.btnCart.setOnClickListener(v -> onClickListener.onClickCart(product, position));
                // The text button and the image button both add to cart through the same callback.
                itemHolder.addCard.setOnClickListener(v -> onClickListener.onClickCart(product, position));
            } catch (Exception ignored) {

            }
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Only card holders are unbound; the footer keeps its listener.
        if (holder instanceof CustomViewHolder) {
            ((CustomViewHolder) holder).unBind();
        }
        super.onViewRecycled(holder);
    }


    @Override
    public int getItemCount() {
        // With 4 products the count is 5 unless fromFilter is set, and position 4 is the footer;
        // an empty list still gives one slot, the footer alone. A null list gives 0 in either
        // mode.
        if (fromFilter) {
            return productList != null ? productList.size() : 0;

        } else {
            // One extra slot for the "show all" footer
            return productList != null ? productList.size() + 1 : 0;
        }
    }

    public interface OnClickListener {
        void onClickProduct(Product product);

        void onClickCart(Product product, int pos);

        void onClickWish(Product product, int pos);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position at or past the list size is the footer, and getItemCount allows at most
        // one such slot, the last.
        if (position < productList.size()) {
            return TYPE_ITEM;
        }
        return TYPE_FOOTER;
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(final View v) {
            super(v);

            // The listener is attached once at creation, since the footer shows no data.
            v.setOnClickListener(v1 -> onClickAllListener.onClickAll());

        }
    }

    /**
     * Holds a card's views, found once; taps on the card body and on the tab strip open the
     * product.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView title;
        private TextView price;
        private TextView discountPrice;
        private TextView discountPercent;
        private RatingBar ratingBar;
        private ViewPager viewPager;
        private TabLayout tabLayout;
        private ImageView btnFav;
        private ImageButton btnCart;
        private TextView addCard;

        public CustomViewHolder(@NonNull View v) {
            super(v);
            title = v.findViewById(R.id.product_item_name);
            price = v.findViewById(R.id.product_item_price);
            discountPrice = v.findViewById(R.id.product_item_discount);
            discountPercent = v.findViewById(R.id.product_price_discount_percent);
            viewPager = v.findViewById(R.id.viewpager);
            tabLayout = v.findViewById(R.id.tablayout);
            btnFav = v.findViewById(R.id.btnFav);
            btnCart = v.findViewById(R.id.btnCart);
            addCard = v.findViewById(R.id.tv_add_card);
            ratingBar = v.findViewById(R.id.ratingBar_small);
            v.setOnClickListener(this);
            tabLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Looks the product up by the holder's position at click time, so it follows later
            // moves in the list.
            onClickListener.onClickProduct(productList.get(getLayoutPosition()));
        }

        private void unBind() {

        }
    }

    /**
     * Empties the list in place and forgets the merged set, so the next updateData(Set) starts
     * anew. Does not notify the adapter.
     */
    public void clear() {
        productList.clear();
        productListSet = null;
    }
}
