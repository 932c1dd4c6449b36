/*
 * The cart and the wish list are both requested when the view is made, and a progress dialog stays
 * up until the wish list answer arrives. The results come as bus messages to OttoHandler, passed
 * to setOttoHandler from onCreateView. It redraws the rows, hands cart products to the adapter so
 * it can mark rows, and cancels the dialog. Row actions arrive through the adapter's
 * WishlistInterface and start cart and remove requests. A removal takes the row out at once and
 * relies on the server's answer to confirm it or bring the row back.
 */
package ru.cylalio.app.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.cylalio.app.AppState;
import ru.cylalio.app.FragmentState;
import ru.cylalio.app.R;
import ru.cylalio.app.activity.main.MainActivity;
import ru.cylalio.app.adapter.WishListRecyclerAdapter;
import ru.cylalio.app.core.MessageType;
import ru.cylalio.app.core.model.cart.Cart;
import ru.cylalio.app.core.model.cart.CartProduct;
import ru.cylalio.app.core.model.wishlist.WishList;
import ru.cylalio.app.core.model.wishlist.WishListProduct;
import ru.cylalio.app.core.otto.AbstractOttoHandler;
import ru.cylalio.app.core.otto.Subscribe;
import ru.cylalio.app.core.service.CartService;
import ru.cylalio.app.core.service.WishListService;
import ru.cylalio.app.util.RecyclerMarginDecorator;
import ru.cylalio.app.util.Utils;

/**
 * The user's wish list. A row opens its product, can be removed, or goes to the cart with the
 * colour and size it was wished in. Rows already in the cart are marked by the adapter.
 */
public class WishListFragment extends AppFragment {
    private View view;
    private Context context;

    private Toolbar toolbar;
    private ProgressDialog progressDialog;

    private WishListRecyclerAdapter wishListRecyclerAdapter;
    private RecyclerView wishListRecycler;
    private TextView emptyContentView;

    /**
     * Created with the fragment, but its methods use views that exist only after init.
     */
    private OttoHandler ottoHandler = new OttoHandler();

    private class OttoHandler extends AbstractOttoHandler {
        @Subscribe(MessageType.WISHLIST_GET_SUCCESS)
        public void getWishListSuccess(WishList wishList) {
            showWishList(wishList);
            // The dialog shown in obtainData closes here, after the rows are drawn; the cart
            // answer does not close it.
            progressDialog.cancel();
        }

        @Subscribe(MessageType.WISHLIST_GET_ERROR)
        public void getWishListError(String message) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            // On error the rows stay as they were, and the empty view is set from them.
            checkEmptyContent();
            progressDialog.cancel();
        }

        /**
         * The server's remaining list replaces the rows.
         */
        @Subscribe(MessageType.WISHLIST_REMOVE_PRODUCT_SUCCESS)
        public void removeProductSuccess(WishList wishList) {
            showWishList(wishList);
        }

        /**
         * The row was already taken out, so the list is loaded again to show it back.
         */
        @Subscribe(MessageType.WISHLIST_REMOVE_PRODUCT_ERROR)
        public void removeProductError(String message) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            WishListService.me().getUserWishList();
        }

        @Subscribe(MessageType.CART_GET_SUCCESS)
        public void getCartSuccess(List<CartProduct> cartProducts) {
            // Every row is redrawn, because any of them may match one of these cart products.
            wishListRecyclerAdapter.addCartProducts(cartProducts);
            wishListRecyclerAdapter.notifyDataSetChanged();
        }

        @Subscribe(MessageType.CART_SEND_SUCCESS)
        public void addToCartSuccess(Cart cart) {
            wishListRecyclerAdapter.addCartProducts(cart.getCartProducts());
            wishListRecyclerAdapter.notifyDataSetChanged();
            MainActivity.updateCartCountNotification(true);
            // Closes the dialog that onAddingItemToCart opened.
            progressDialog.cancel();
        }

        @Subscribe(MessageType.CART_SEND_ERROR)
        public void addToCartError(String message) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            progressDialog.cancel();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_wish_list, null);
        context = getActivity();
        init();
        setHandlers();
        obtainData();
        return view;
    }

    private void init() {
        // The dialog is made before the adapter, because the adapter's callbacks show it.
        progressDialog = Utils.generateProgressDialog(getActivity(), false);
        emptyContentView = view.findViewById(R.id.wishlist_empty);

        // The adapter must exist before prepareWishListRecycler sets it on the recycler.
        prepareRecyclerAdapter();
        prepareWishListRecycler(view);

        toolbar = view.findViewById(R.id.toolbar);
        initToolbar();
    }

    private void initToolbar() {
        toolbar.setTitle("Избранное");
        toolbar.setNavigationIcon(R.drawable.back_arrow);
        // The lambda's view parameter hides the view field and is not used.
        toolbar.setNavigationOnClickListener((view) -> getActivity().onBackPressed());
    }

    private void setHandlers() {
        setOttoHandler(ottoHandler);
    }

    private void prepareRecyclerAdapter() {
        wishListRecyclerAdapter = new WishListRecyclerAdapter(getActivity(), new WishListRecyclerAdapter.WishlistInterface() {
            @Override
            public void onAddingItemToCart(WishListProduct wishListProduct) {
                // Closed again by CART_SEND_SUCCESS or CART_SEND_ERROR.
                progressDialog.show();
                // Adds one piece in the wished colour and size at the wished total price; the last
                // argument stays null.
                CartService.me().addProduct(new CartProduct(
                        wishListProduct.getProductId(),
                        wishListProduct.getColorId(),
                        wishListProduct.getSizeId(),
                        1,
                        wishListProduct.getTotalPrice(),
                        null
                ));
            }

            @Override
            public void onRemoveItemFromWishList(View view, WishListProduct wishListProduct, int adapterPosition) {
                // NO_POSITION means the row is already being removed.
                if (adapterPosition == RecyclerView.NO_POSITION) return;
                // The row disappears before the server answers; a failed request reloads the whole
                // list in removeProductError.
                wishListRecyclerAdapter.remove(adapterPosition);
                checkEmptyContent();
                WishListService.me().removeProduct(wishListProduct.getProductId());
            }

            @Override
            public void onWishlistProductSelected(View view, WishListProduct wishListProduct) {
                // Opens the product details screen through AppState, keyed by the product id.
                AppState.me().setState(new AppState.AppStateEvent(getActivity(), FragmentState.PRODUCT_DETAILS, wishListProduct.getProductId()));
            }
        });
    }

    private void prepareWishListRecycler(View v) {
        wishListRecycler = v.findViewById(R.id.wishlist_recycler);
        wishListRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        wishListRecycler.setItemAnimator(new DefaultItemAnimator());
        wishListRecycler.addItemDecoration(new RecyclerMarginDecorator(getResources().getDimensionPixelSize(R.dimen.base_margin)));
        wishListRecycler.setAdapter(wishListRecyclerAdapter);
    }

    /**
     * The cart is read from the local table only, so the rows can be marked before the list comes.
     */
    private void obtainData() {
        // One dialog covers both requests and is closed by the wish list answer or its error.
        progressDialog.show();
        CartService.me().getUserCart(true);
        WishListService.me().getUserWishList();
    }

    private void showWishList(WishList wishList) {
        // The rows are rebuilt from scratch, so the server's list replaces any local removals.
        wishListRecyclerAdapter.clear();
        List<WishListProduct> products = wishList.getWishListProducts();
        // The adapter puts each added product on top, so adding from the end keeps the order.
        for (int i = products.size() - 1; i >= 0; i--) {
            // For products A, B, C, C is added first, then B goes on top of it, then A, which
            // gives A, B, C.
            wishListRecyclerAdapter.add(i, products.get(i));
        }
        checkEmptyContent();
    }

    private void checkEmptyContent() {
        // INVISIBLE keeps the recycler's space in the layout, unlike GONE.
        if (wishListRecyclerAdapter.isEmpty()) {
            emptyContentView.setVisibility(View.VISIBLE);
            wishListRecycler.setVisibility(View.INVISIBLE);
        } else {
            emptyContentView.setVisibility(View.INVISIBLE);
            wishListRecycler.setVisibility(View.VISIBLE);
        }
    }
}
