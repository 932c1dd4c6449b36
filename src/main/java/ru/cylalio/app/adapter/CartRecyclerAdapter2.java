/*
 * Shows a cart's products in a RecyclerView, one row per CartProduct, with buttons to change the
 * quantity, delete the product or open it, all reported to the CartRecyclerInterface given at
 * construction. refreshItems and clearCart replace the backing list and redraw every row.
 * onCreateViewHolder picks one of two row layouts from the fromOrder flag, so setFromOrder only
 * affects rows created after it is called. Each holder keeps the product it was last bound to, so
 * listeners attached once in its constructor report whatever product it currently shows. The plus
 * and minus buttons change the product in place and pass it to onProductUpdate; the count shown
 * only changes when the row is bound again.
 */
package ru.cylalio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.cylalio.app.GlideApp;
import ru.cylalio.app.R;
import ru.cylalio.app.core.model.cart.Cart;
import ru.cylalio.app.core.model.cart.CartProduct;
import ru.cylalio.app.core.storage.Configs;
import ru.cylalio.app.core.util.Utils;
import ru.cylalio.app.listener.OnSingleClickListener;

public class CartRecyclerAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM_PRODUCT = 0;
    private static final int TYPE_ITEM_DISCOUNT = 1;
    /**
     * Owned by the adapter: refreshItems copies a cart's products into this list rather than
     * keeping a reference to the cart's list.
     */
    private final List<CartProduct> cartProducts = new ArrayList<>();
    private LayoutInflater layoutInflater;
    /**
     * Read only in onCreateViewHolder, so holders already created keep the layout they were
     * inflated with.
     */
    private boolean fromOrder = false;
    private final Context context;
    private final CartRecyclerInterface cartRecyclerInterface;

    public interface CartRecyclerInterface {
        void onProductDelete(CartProduct product);

        void onProductUpdate(CartProduct product);

        void onProductSelect(long product_id);

        void onDiscountDelete(CartProduct product);
    }

    public static class ViewHolderProduct extends RecyclerView.ViewHolder {
        ImageView cartProductImage;
        TextView cartProductQuantity;
        TextView cartProductNumberInLine;
        TextView cartProductName;
        TextView cartProductPrice;
        TextView cartProductPriceInLine;
        TextView cartProductColor;
        TextView cartProductSize;
        TextView cartProductSeller;
        TextView cartCountPlus;
        TextView cartCountMinus;
        TextView cartCountVal;
        /**
         * Set by bindContent and read when a click happens, so a recycled holder reports the
         * product it shows now, not the one it first showed.
         */
        CartProduct cartProduct;

        /**
         * The delete and row listeners are attached only once, here; they rely on bindContent
         * having run before the first click.
         */
        public ViewHolderProduct(View itemView, final CartRecyclerInterface cartRecyclerInterface) {
            super(itemView);

            cartProductImage = itemView.findViewById(R.id.cart_product_image);
            cartProductQuantity = itemView.findViewById(R.id.cart_product_quantity_val);
            cartProductNumberInLine = itemView.findViewById(R.id.cart_product_number_in_line_val);
            cartProductName = itemView.findViewById(R.id.cart_product_name);
            cartProductPrice = itemView.findViewById(R.id.cart_product_price);
            cartProductPriceInLine = itemView.findViewById(R.id.cart_price_in_line_val);
            cartProductColor = itemView.findViewById(R.id.cart_product_color_val);
            cartProductSize = itemView.findViewById(R.id.cart_product_size_val);
            cartProductSeller = itemView.findViewById(R.id.cart_product_seller_val);
            cartCountPlus = itemView.findViewById(R.id.tv_count_plus);
            cartCountMinus = itemView.findViewById(R.id.tv_count_minus);
            cartCountVal = itemView.findViewById(R.id.tv_count_val);

            itemView.findViewById(R.id.cart_product_delete).setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    cartRecyclerInterface.onProductDelete(cartProduct);
                }
            });

            itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    cartRecyclerInterface.onProductSelect(cartProduct.getProductId());
                }
            });
        }

        public void bindContent(CartProduct cartProduct) {
            this.cartProduct = cartProduct;
        }
    }

    public CartRecyclerAdapter2(Context context, CartRecyclerInterface cartRecyclerInterface) {
        this.context = context;
        this.cartRecyclerInterface = cartRecyclerInterface;
    }

    @Override
    public int getItemCount() {
        return cartProducts.size();
    }

    @Override
    public int getItemViewType(int position) {
        if(position < cartProducts.size())
            return TYPE_ITEM_PRODUCT;
        else
            return TYPE_ITEM_DISCOUNT;
    }

    private CartProduct getCartProduct(int position) {
        return cartProducts.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflater is created from the first parent's context and then reused for every later
        // row.
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }

        View itemView = fromOrder ?
                layoutInflater.inflate(R.layout.list_item_cart_product_from_order, parent, false)
                : layoutInflater.inflate(R.layout.list_item_cart_product2, parent, false);

        return new ViewHolderProduct(itemView, cartRecyclerInterface);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
        if(holder instanceof ViewHolderProduct) {
            ViewHolderProduct vh = (ViewHolderProduct) holder;

            // position indexes straight into cartProducts, since every row is a product.
            CartProduct cartProduct = getCartProduct(pos);
            vh.bindContent(cartProduct);

            // The currency name is read from Configs on every bind and added after each price.
            String currency = Configs.me().getString(Configs.ConfigParameters.CURRENCY_NAME);

            vh.cartProductName.setText(cartProduct.getName());
            vh.cartProductPrice.setText(Utils.formatPrice(cartProduct.getTotalPrice())+" "+currency);
            // The line total is getTotalPrice times getNumberInLine, e.g. 250 and 3 give
            // formatPrice(750) followed by the currency.
            vh.cartProductPriceInLine.setText(Utils.formatPrice(cartProduct.getTotalPrice()*cartProduct.getNumberInLine())+" "+currency);
            vh.cartProductColor.setText(cartProduct.getColorName());
            vh.cartProductSize.setText(cartProduct.getSizeName());
            vh.cartProductQuantity.setText(cartProduct.getQuantity()+"");
            vh.cartProductNumberInLine.setText(cartProduct.getNumberInLine() + "");
            vh.cartProductSeller.setText(cartProduct.getShopName() + "");
            vh.cartCountVal.setText(cartProduct.getQuantity() + "");

            // New listeners are set on each bind so they capture this row's cartProduct; the
            // current count is parsed from the text shown, not from the model.
            vh.cartCountPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // E.g. a row showing "2" sets quantity 3 and sends the product to
                    // onProductUpdate.
                    int count = Integer.parseInt(vh.cartCountVal.getText().toString()) + 1;
                    cartProduct.setQuantity(count);
                    cartRecyclerInterface.onProductUpdate(cartProduct);
                }
            });

            vh.cartCountMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The quantity can't go below 1: from "1" the count is 0, so nothing changes
                    // and no update is sent.
                    int count = Integer.parseInt(vh.cartCountVal.getText().toString()) - 1;
                    if (count > 0) {
                        cartProduct.setQuantity(count);
                        cartRecyclerInterface.onProductUpdate(cartProduct);
                    }
                }
            });

            // A null image becomes an empty string, so Glide is still called on every bind.
            String url = "";
            if (cartProduct.getImage() != null) {
                url = cartProduct.getImage();
            }

            GlideApp.with(context)
                    .load(url)
                    .into(vh.cartProductImage);

        }
    }

    public void setFromOrder(boolean fromOrder) {
        this.fromOrder = fromOrder;
    }

    /**
     * A null cart leaves the list as it is and sends no notification.
     */
    public void refreshItems(Cart cart) {
        if (cart != null) {
            cartProducts.clear();
            cartProducts.addAll(cart.getCartProducts());
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the list and redraws, leaving zero rows.
     */
    public void clearCart() {
        this.cartProducts.clear();
        notifyDataSetChanged();
    }
}
