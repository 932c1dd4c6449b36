/*
 * Shows wishlist products in a RecyclerView and passes row actions to a WishlistInterface supplied
 * by the caller. Each holder sets up its remove and row clicks once, and those clicks read
 * whichever product was last bound to it. Binding fills in the name, image, prices and an
 * add-to-cart button for each row. A separate list of cart products, filled through
 * addCartProducts, decides at bind time whether a row's button shows the in-cart state. The host
 * changes the rows through add, remove and clear.
 */
package ru.cylalio.app.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.cylalio.app.GlideApp;
import ru.cylalio.app.R;
import ru.cylalio.app.core.model.cart.CartProduct;
import ru.cylalio.app.core.model.wishlist.WishListProduct;
import ru.cylalio.app.core.storage.Configs;
import ru.cylalio.app.core.util.Utils;
import ru.cylalio.app.listener.OnSingleClickListener;

public class WishListRecyclerAdapter extends RecyclerView.Adapter<WishListRecyclerAdapter.ViewHolder> {

    private final Context context;
    private final WishlistInterface wishlistInterface;

    public interface WishlistInterface {
        void onAddingItemToCart(WishListProduct wishListProduct);

        void onRemoveItemFromWishList(View view, WishListProduct wishListProduct, int adapterPosition);

        void onWishlistProductSelected(View view, WishListProduct wishListProduct);

    }

    /**
     * Used only to mark rows already in the cart. addCartProducts appends to it and nothing here
     * removes entries, so it needs filling before rows bind.
     */
    private final List<CartProduct> cartProducts = new ArrayList<>();
    private final List<WishListProduct> wishListProducts = new ArrayList<>();

    public WishListRecyclerAdapter(Context context, WishlistInterface wishlistInterface) {
        this.context = context;
        this.wishlistInterface = wishlistInterface;
    }

    private WishListProduct getItem(int position) {
        return wishListProducts.get(position);
    }

    @Override
    public int getItemCount() {
        return wishListProducts.size();
    }

    @Override
    public WishListRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_wishlist, parent, false);
        return new ViewHolder(itemView, new ViewHolder.ViewHolderClickListener() {
            @Override
            public void onProductSelected(final View caller, final WishListProduct wishListProduct) {
                // Selection reaches the host 200 ms after the click, through a Handler bound to
                // the looper of the thread handling the click.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        wishlistInterface.onWishlistProductSelected(caller, wishListProduct);
                    }
                }, 200);
            }

            @Override
            public void onRemoveProductFromWishList(View caller, WishListProduct wishListProduct, int adapterPosition) {
                wishlistInterface.onRemoveItemFromWishList(caller, wishListProduct, adapterPosition);
            }
        });
    }

    /**
     * Holders are recycled, so every branch below writes each view it touches; otherwise a row
     * could keep state from the product it showed before.
     */
    @Override
    public void onBindViewHolder(final WishListRecyclerAdapter.ViewHolder holder, int position) {
        final WishListProduct wishListProduct = getItem(position);
        holder.bindContent(wishListProduct);

        holder.tvProductName.setText(holder.wishListProduct.getName());
        GlideApp.with(context)
                .load(holder.wishListProduct.getImage())
                .into(holder.image);


        // This listener is replaced on every bind and captures this position's product, so the
        // click adds the product currently shown.
        holder.addToCartHolder.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                wishlistInterface.onAddingItemToCart(wishListProduct);
            }
        });

        // Sets the default button state; the cart check at the end overrides it for products
        // already in the cart.
        holder.addToCartText.setText("В корзину");
        holder.addToCartIcon.setImageResource(R.drawable.cart_add_icon);

        String currencyName = Configs.me().getString(Configs.ConfigParameters.CURRENCY_NAME);
        Double oldPrice = holder.wishListProduct.getOldPrice();


        // With an old price, e.g. 1500 and a total of 1200, the old price is struck through in the
        // secondary color and the total shows beside it with the discount percent. A null or zero
        // old price takes the else branch.
        if (oldPrice != null && oldPrice != 0) {
            holder.tvProductOldPrice.setVisibility(View.VISIBLE);
            holder.tvProductTotalPrice.setVisibility(View.VISIBLE);

            holder.tvProductOldPrice.setText(Utils.formatPrice(oldPrice) + " " + currencyName);
            holder.tvProductOldPrice.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.tvProductOldPrice.setTextColor(ContextCompat.getColor(context, R.color.textSecondary));

            holder.tvProductOldPricePercent.setText("Скидка: " + holder.wishListProduct.getOldPricePercent() + "%");

            holder.tvProductTotalPrice.setText(Utils.formatPrice(holder.wishListProduct.getTotalPrice()) + " " + currencyName);
        } else {
            // The old-price view is reused to show the total in the primary color, and the
            // separate total view is hidden.
            holder.tvProductOldPrice.setVisibility(View.VISIBLE);
            holder.tvProductTotalPrice.setVisibility(View.GONE);
            holder.tvProductOldPricePercent.setText("");

            holder.tvProductOldPrice.setText(Utils.formatPrice(holder.wishListProduct.getTotalPrice()) + " " + currencyName);
            // Masks out only the strike-through bit, so other paint flags on the view stay intact.
            holder.tvProductOldPrice.setPaintFlags(holder.tvProductOldPrice.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            holder.tvProductOldPrice.setTextColor(ContextCompat.getColor(context, R.color.textPrimary));
        }

        // check for product availability in cart products
        for (CartProduct cartProduct : cartProducts) {
            if (holder.wishListProduct.getProductId().equals(cartProduct.getProductId())) {
                holder.addToCartHolder.setOnClickListener(null);
                holder.addToCartText.setText("В корзине");
                holder.addToCartIcon.setImageResource(R.drawable.mark_green);

                break;
            }
        }
    }

    /**
     * Positions at or past the list size are ignored. The adapter is told of the removal before
     * the item leaves the list.
     */
    public void remove(int position) {
        if (wishListProducts.size() > position) {
            notifyItemRemoved(position);
            wishListProducts.remove(position);
        }
    }

    /**
     * Inserts at the top, index 0, and rebinds every row rather than animating a single insertion.
     */
    public void add(int position, WishListProduct wishProduct) {
        wishListProducts.add(0, wishProduct);
        notifyDataSetChanged();
    }

    public void clear() {
        wishListProducts.clear();
        notifyDataSetChanged();
    }

    /**
     * Does not notify the adapter, so bound rows keep their button state until they are rebound.
     */
    public void addCartProducts(List<CartProduct> list) {
        cartProducts.addAll(list);
    }

    public boolean isEmpty() {
        return wishListProducts.isEmpty();
    }

    /**
     * Click listeners are set once here and read the wishListProduct field at click time, so they
     * act on the last product passed to bindContent.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvProductName;
        private TextView tvProductTotalPrice;
        private TextView tvProductOldPrice;
        private TextView tvProductOldPricePercent;
        private ImageView image;
        private View removeHolder;
        private View addToCartHolder;
        private ImageView addToCartIcon;
        private TextView addToCartText;
        private WishListProduct wishListProduct;
        private ViewHolderClickListener viewHolderClickListenerThis;

        public ViewHolder(final View itemView, final ViewHolderClickListener viewHolderClickListener) {
            super(itemView);

            // Placeholder, so a click before the first bind still passes a non-null product.
            wishListProduct = new WishListProduct();
            this.viewHolderClickListenerThis = viewHolderClickListener;

            tvProductName = itemView.findViewById(R.id.wishlist_product_name);
            tvProductOldPrice = itemView.findViewById(R.id.wishlist_product_old_price);
            tvProductTotalPrice = itemView.findViewById(R.id.wishlist_product_total_price);
            tvProductOldPricePercent = itemView.findViewById(R.id.wishlist_product_old_price_percent);
            image = itemView.findViewById(R.id.wishlist_product_image);

            addToCartHolder = itemView.findViewById(R.id.add_to_cart_holder);
            addToCartIcon = itemView.findViewById(R.id.add_to_cart_icon);
            addToCartText = itemView.findViewById(R.id.wish_product_add_to_cart);

            removeHolder = itemView.findViewById(R.id.remove_from_wishlist_holder);
            removeHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View caller) {
                    // The position is read at click time and can be RecyclerView.NO_POSITION when
                    // the holder has no current adapter position.
                    viewHolderClickListenerThis.onRemoveProductFromWishList(caller, wishListProduct, getAdapterPosition());
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View caller) {
                    viewHolderClickListenerThis.onProductSelected(caller, wishListProduct);
                }
            });
        }

        public void bindContent(WishListProduct wishListProduct) {
            this.wishListProduct = wishListProduct;
        }

        public interface ViewHolderClickListener {

            void onProductSelected(View caller, WishListProduct wishListProduct);

            void onRemoveProductFromWishList(View caller, WishListProduct wishListProduct, int adapterPosition);
        }
    }
}
