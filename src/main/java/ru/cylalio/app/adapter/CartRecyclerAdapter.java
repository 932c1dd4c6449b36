/*
 * Lists the products in the shopping cart, one row per CartProduct. Each row shows the name, the
 * total price with the configured currency name, the color and size, the line counts and an image.
 * refreshItems replaces the whole list from a Cart and clearCart empties it, each followed by a
 * full refresh. Each holder keeps the product it was last bound to, and its delete, update and row
 * taps pass that product, or its id, to the CartRecyclerInterface.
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

public class CartRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM_PRODUCT = 0;
    private static final int TYPE_ITEM_DISCOUNT = 1;

    private List<CartProduct> cartProducts;
    private final Context context;
    private final CartRecyclerInterface cartRecyclerInterface;
    private LayoutInflater layoutInflater;

    public CartRecyclerAdapter(Context context, CartRecyclerInterface cartRecyclerInterface) {
        cartProducts = new ArrayList<>();
        this.context = context;
        this.cartRecyclerInterface = cartRecyclerInterface;
    }


    @Override
    public int getItemCount() {
        return cartProducts.size();
    }

    @Override
    public int getItemViewType(int position) {
        if(position<cartProducts.size()) {
            return TYPE_ITEM_PRODUCT;
        }
        return TYPE_ITEM_DISCOUNT;
    }

    private CartProduct getCartProduct( int position ) {
        return cartProducts.get(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }
        View view = layoutInflater.inflate(R.layout.list_item_cart_product, parent, false);
        return new ViewHolderProduct(view,cartRecyclerInterface);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only ViewHolderProduct rows are filled in; any other holder type is left as it is.
        if(holder instanceof ViewHolderProduct) {
            ViewHolderProduct productHolder = (ViewHolderProduct)holder;
            CartProduct cartProduct = getCartProduct(position);
            productHolder.bindContent(cartProduct);
            // The currency name is read from Configs on every bind, so a changed setting appears
            // on the next refresh. The price text is Utils.formatPrice of the total, followed by a
            // space and that name.
            String currencyName = Configs.me().getString(Configs.ConfigParameters.CURRENCY_NAME);
            productHolder.cartProductName.setText(cartProduct.getName());
            productHolder.cartProductPrice.setText(Utils.formatPrice(cartProduct.getTotalPrice())+" "+currencyName);
            // The color and size names are joined through the format_string_division string
            // resource.
            productHolder.cartProductDetails.setText(context.getString(R.string.format_string_division,cartProduct.getColorName(),cartProduct.getSizeName()));
            // The labels read "Lines:" and "In line:". They are fixed Russian text rather than
            // string resources.
            productHolder.cartProductQuantity.setText("Линеек: "+cartProduct.getQuantity());
            productHolder.cartProductNumberInLine.setText("В линейке: "+cartProduct.getNumberInLine());
            // A null image URL is replaced with an empty string before loading.
            GlideApp.with(context).load(cartProduct.getImage()!=null?cartProduct.getImage():"").into(productHolder.cartProductImage);
        }
    }


    public void refreshItems( Cart cart) {
        // A null cart is ignored and the current rows stay. Otherwise the list is replaced rather
        // than merged, so products no longer in the cart disappear.
        if(cart!=null) {
            cartProducts.clear();
            cartProducts.addAll(cart.getCartProducts());
            notifyDataSetChanged();
        }
    }

    public void clearCart() {
        cartProducts.clear();
        notifyDataSetChanged();
    }

    public static class ViewHolderProduct extends RecyclerView.ViewHolder {
        TextView cartProductQuantity;
        TextView cartProductNumberInLine;
        TextView cartProductName;
        TextView cartProductPrice;
        TextView cartProductDetails;
        ImageView cartProductImage;
        /**
         * Set in bindContent and read by the click listeners at click time, so each action applies
         * to the product currently bound.
         */
        CartProduct cartProduct;
        public ViewHolderProduct(View view, CartRecyclerInterface cartRecyclerInterface) {
            super(view);
            cartProductImage = view.findViewById(R.id.cart_product_image);
            cartProductQuantity = view.findViewById(R.id.cart_product_quantity);
            cartProductNumberInLine = view.findViewById(R.id.cart_product_number_in_line);
            cartProductName = view.findViewById(R.id.cart_product_name);
            cartProductPrice = view.findViewById(R.id.cart_product_price);
            cartProductDetails = view.findViewById(R.id.cart_product_details);
            view.findViewById(R.id.cart_product_delete).setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick( View v ) {
                    cartRecyclerInterface.onProductDelete(cartProduct);
                }
            });
            view.findViewById(R.id.cart_product_update).setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick( View v ) {
                    cartRecyclerInterface.onProductUpdate(cartProduct);
                }
            });
            view.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick( View v ) {
                    // A row tap passes only the product id, while delete and update receive the
                    // whole CartProduct.
                    cartRecyclerInterface.onProductSelect(cartProduct.getProductId());
                }
            });
        }

        public void bindContent( CartProduct cartProduct ) {
        this.cartProduct=cartProduct;
        }
    }

    public interface CartRecyclerInterface {
         void onProductUpdate(CartProduct cartProduct);
         void onProductDelete(CartProduct cartProduct);
         void onDiscountDelete(CartProduct cartProduct);
         void onProductSelect( long productId);
    }
}
