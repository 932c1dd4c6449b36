/*
 * Shows the user's shopping cart and its price summary. onCreateView finds the widgets, wires the
 * click listeners, registers the inner handler and then asks CartService for the cart while a
 * loader is shown. Each service result comes back as a message to OttoHandler. A cart result goes
 * through updateCartProducts, which either shows the empty state or requests totals and refills
 * the list. The totals result fills the footer and promo label and stores cartDetails, which the
 * order button needs before it can move on to order creation.
 */
package ru.cylalio.app.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import ru.cylalio.app.adapter.CartRecyclerAdapter2;
import ru.cylalio.app.core.MessageType;
import ru.cylalio.app.core.dto.DiscountDto;
import ru.cylalio.app.core.model.Discount;
import ru.cylalio.app.core.model.cart.Cart;
import ru.cylalio.app.core.model.cart.CartProduct;
import ru.cylalio.app.core.model.cart.CartTotal;
import ru.cylalio.app.core.otto.AbstractOttoHandler;
import ru.cylalio.app.core.otto.Subscribe;
import ru.cylalio.app.core.service.CartService;
import ru.cylalio.app.core.util.Utils;
import ru.cylalio.app.dialog.DiscountDialogFragment;
import ru.cylalio.app.listener.OnSingleClickListener;
import ru.cylalio.app.view.BaseAlertDialog;

public class CartFragment extends MainAppFragment {
    private View view;
    private ProgressDialog progressDialog;
    private Context context;
    private CartRecyclerAdapter2 cartRecyclerAdapter;
    /**
     * Last cart received from any cart message; the totals handler reads its product count, so it
     * must be set before the totals request is sent.
     */
    private Cart cart;
    private Toolbar toolbar;
    private TextView cartSum, cartSize, cartWeight, cartTotalSum, cartAdjustment;

    private View emptyCart;
    private View cartFooter;
    private RecyclerView cartRecycler;
    private TextView cartPromoCodeTv;
    private TextView cartItemCountTv;
    /**
     * Stays null until a totals response arrives; the order button refuses to proceed while it is
     * null.
     */
    private CartTotal.Details cartDetails;

    private OttoHandler ottoHandler = new OttoHandler();

    /**
     * Builds a loader with the app's progress style and the "Loading" text; with cancel false the
     * user cannot dismiss it, so only code can close it.
     */
    public static ProgressDialog getProgressDialog(Context ctx, boolean cancel) {
        ProgressDialog prd = new ProgressDialog(ctx, R.style.ProgressTheme);
        prd.setMessage(ctx.getString(R.string.Loading));
        prd.setCancelable(cancel);
        return prd;
    }

    /**
     * Receives CartService results by MessageType once it is passed to setOttoHandler; every
     * request path here ends in one of these methods, which also closes the loader.
     */
    private class OttoHandler extends AbstractOttoHandler {

        @Subscribe(MessageType.CART_GET_SUCCESS)
        public void getCartSuccess(final Cart cart) {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            updateCartProducts(cart);
        }

        @Subscribe(MessageType.CART_GET_ERROR)
        public void getCartError(String error) {
            // A failed load is shown as an empty cart, which also clears the adapter's rows.
            setCartVisibility(false);
            if (progressDialog != null) {
                progressDialog.cancel();
            }
        }

        @Subscribe(MessageType.CART_DELETE_PRODUCT_SUCCESS)
        public void deleteProductFromCartSuccess(final Cart cart) {
            updateCartProducts(cart);
            if (progressDialog != null) {
                progressDialog.cancel();
            }

            // Sets the same adapter again after updateCartProducts has refreshed it, so the
            // recycler rebinds every row instead of keeping views of the removed product.
            cartRecycler.setAdapter(cartRecyclerAdapter);
        }

        @Subscribe(MessageType.CART_DELETE_PRODUCT_ERROR)
        public void deleteProductFromCartError(String error) {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            // The error string from the message is shown to the user unchanged.
            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
        }

        @Subscribe(MessageType.CART_SEND_SUCCESS)
        public void sendCartSuccess(final Cart cart) {
            // No loader is closed here; this path only refreshes the list and counts.
            updateCartProducts(cart);
        }

        @Subscribe(MessageType.CART_TOTAL_GET_SUCCESS)
        public void getCartTotalSuccess(CartTotal.Details details) {
            cartDetails = details;
            initializeDiscountField(cartDetails.getDiscountCodeList());
            // The HTML summary is turned into styled text; the item count comes from the cart
            // field, e.g. 3 products gives "(3 товаров)", and the price after discount uses
            // getTotalAdjustment.
            cartItemCountTv.setText(ru.cylalio.app.util.Utils.convertHtmlToText(String.format("<b>Сумма:</b> %s %s (%d товаров)<br><b>С учётом скидки:</b> %s %s<br><b>Вес:</b> %s кг",
                    Utils.formatPrice(details.getCartTotalPrice()),
                    details.getCurrencyName(),
                    cart.getCartProducts().size(),
                    Utils.formatPrice(details.getTotalAdjustment()),
                    details.getCurrencyName(),
                    details.getTotalWeightNum())));
            cartSize.setText(cart.getCartProducts().size() + " шт");
            cartWeight.setText(details.getTotalWeightNum() + " кг");
            // The gross sum adds the old-price discount back, e.g. total 900 and discount 100 show
            // a sum of 1000, an adjustment of "-100" and a total of 900.
            cartSum.setText(Utils.formatPrice(details.getCartTotalPrice() + details.getOldPriceDiscountSum()) + " " + details.getCurrencyName());
            cartAdjustment.setText("-" + Utils.formatPrice(details.getOldPriceDiscountSum()) + " " + details.getCurrencyName());
            cartTotalSum.setText(Utils.formatPrice(details.getCartTotalPrice()) + " " + details.getCurrencyName());
        }

        @Subscribe(MessageType.CART_ADD_DISCOUNT_SUCCESS)
        public void addDiscountSuccess(DiscountDto.Details details) {
            // Only the first code in the response is shown; the cart is then reloaded so the list
            // and totals reflect the discount.
            updateDiscountField(details.getDiscountList()[0]);
            getCartContent();
        }

        @Subscribe(MessageType.CART_TOTAL_GET_ERROR)
        public void getCartTotalError(String message) {
        }

        @Subscribe(MessageType.RETROFIT_ERROR)
        public void retrofitError(Throwable message) {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            // Network failures show the Throwable's message and close the loader.
            Toast.makeText(context, message.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent; the fields below are all looked up from this root.
        view = inflater.inflate(R.layout.fragment_cart2, null);
        context = getActivity();

        // init must run first because every later step uses the views and the loader it sets up;
        // the cart request goes last so the handler is already registered when the response
        // arrives.
        init();
        decorate();
        setListeners();
        setHandlers();
        getCartContent();
        return view;
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    private void init() {
        toolbar = view.findViewById(R.id.toolbar);
        // These three fields are not declared in this class; getCartContent switches between
        // parentView and noConnectionView, and retryBtn repeats the request.
        parentView = view.findViewById(R.id.parentView);
        noConnectionView = view.findViewById(R.id.noConnectionView);
        retryBtn = view.findViewById(R.id.drawer_retry_btn);
        progressDialog = getProgressDialog(context, false);
        emptyCart = view.findViewById(R.id.cart_empty);
        cartFooter = view.findViewById(R.id.cart_footer);
        cartPromoCodeTv = view.findViewById(R.id.cart_footer_action);
        cartItemCountTv = view.findViewById(R.id.cart_footer_quantity);
        cartSum = view.findViewById(R.id.cart_footer_sum_val);
        cartSize = view.findViewById(R.id.cart_footer_size_val);
        cartWeight = view.findViewById(R.id.cart_weight_val);
        cartTotalSum = view.findViewById(R.id.cart_total_sum_val);
        cartAdjustment = view.findViewById(R.id.cart_adjustment_val);
        prepareCartRecycler(view);

    }

    private void decorate() {
        toolbar.setTitle(R.string.title_cart);
    }

    private void setListeners() {
        view.findViewById(R.id.cart_empty_action).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Opening the catalog works only when the host is MainActivity; otherwise the tap
                // does nothing.
                if (getActivity() instanceof MainActivity)
                    ((MainActivity) getActivity()).openCatalog();
            }
        });
        retryBtn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                getCartContent();
            }
        });
        cartPromoCodeTv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The dialog opens only while this listener is set; updateDiscountField removes it
                // once a code is active.
                DiscountDialogFragment.newInstance()
                        .show(getFragmentManager(), DiscountDialogFragment.class.getSimpleName());
            }
        });
        Button button = view.findViewById(R.id.cart_order);
        button.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (cartDetails == null) {
                    Toast.makeText(context, "Не удалось получить детали заказа", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Passes the stored totals as the payload for the order creation screen.
                AppState.me().setState(new AppState.AppStateEvent(getActivity(), FragmentState.ORDER_CREATE, cartDetails));
            }
        });

    }

    private void setHandlers() {
        setOttoHandler(ottoHandler);
    }

    private void getCartContent() {
        // When offline, the no-connection view replaces the content and no loader or request is
        // started, so no handler will fire until retry.
        if (!Utils.isConnectedToInternet(context)) {
            parentView.setVisibility(View.GONE);
            noConnectionView.setVisibility(View.VISIBLE);
            return;
        } else {
            parentView.setVisibility(View.VISIBLE);
            noConnectionView.setVisibility(View.GONE);

        }
        progressDialog.show();
        CartService.me().getUserCart(false);
    }


    private void prepareCartRecycler(View v) {
        cartRecycler = v.findViewById(R.id.cart_recycler);
        cartRecycler.setItemAnimator(new DefaultItemAnimator());
        // Row changes must not resize the recycler itself, which lets it skip a full layout pass
        // on item updates.
        cartRecycler.setHasFixedSize(true);
        cartRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        cartRecyclerAdapter = new CartRecyclerAdapter2(getActivity(), new CartRecyclerAdapter2.CartRecyclerInterface() {
            @Override
            public void onProductUpdate(CartProduct product) {
                // Quantity changes go straight to the service without a loader or confirmation.
                CartService.me().updateProduct(product);
            }

            @Override
            public void onProductDelete(CartProduct product) {
                if (product == null) {
                    return;
                }
                // Deletion happens only after the user confirms; the "no" action does nothing.
                new BaseAlertDialog(context)
                        .setDescription("Вы действительно хотите удалить?")
                        .setYesButton(getString(R.string.yes), () -> {
                            deleteItemFromCart(product.getId(), false);
                            return null;
                        })
                        .setNoButton(getString(R.string.no), () -> null)
                        .show();
            }

            // The loader is shown after the delete request is sent. CART_DELETE_PRODUCT_SUCCESS
            // or CART_DELETE_PRODUCT_ERROR closes it.
            private void deleteItemFromCart(long id, boolean onlyCoupons) {
                // The request goes out before the loader is shown, so the loader may appear just
                // after sending.
                CartService.me().deleteProduct(id);
                progressDialog.show();
            }

            @Override
            public void onProductSelect(long id) {
                // Opens product details with the product id as the payload.
                AppState.me().setState(new AppState.AppStateEvent(getActivity(), FragmentState.PRODUCT_DETAILS, id));
            }

            @Override
            public void onDiscountDelete(CartProduct product) {

            }
        });
        cartRecycler.setAdapter(cartRecyclerAdapter);


    }

    /**
     * true shows the list and footer and hides the empty view; false also clears the adapter so
     * stale rows do not remain. Each view is null-checked, so the method is safe to call before
     * init has run.
     */
    private void setCartVisibility(boolean status) {
        if (status) {
            if (emptyCart != null) {
                emptyCart.setVisibility(View.GONE);
            }
            if (cartRecycler != null) {
                cartRecycler.setVisibility(View.VISIBLE);
            }
            if (cartFooter != null) {
                cartFooter.setVisibility(View.VISIBLE);
            }
        } else {
            if (cartRecyclerAdapter != null) {
                cartRecyclerAdapter.clearCart();
            }
            if (emptyCart != null) {
                emptyCart.setVisibility(View.VISIBLE);
            }
            if (cartRecycler != null) {
                cartRecycler.setVisibility(View.GONE);
            }
            if (cartFooter != null) {
                cartFooter.setVisibility(View.GONE);
            }
        }
    }

    private void updateCartProducts(final Cart responseCart) {
        //Глобально обновим информацию о количестве в корзине
        MainActivity.updateCartCountNotification(true);
        cart = responseCart;
        // A null or empty product list shows the empty state and returns without requesting
        // totals, so the footer and cartDetails keep their earlier values.
        if (responseCart.getCartProducts() == null || responseCart.getCartProducts().size() == 0) {
            setCartVisibility(false);
            return;
        }

        // Totals are requested before the list refresh; their response fills the footer and promo
        // label asynchronously.
        CartService.me().getUserCartTotal(null, 8L, null);
        setCartVisibility(true);

        cartRecyclerAdapter.refreshItems(responseCart);
    }

    private void initializeDiscountField(List<Discount> discount) {
        if (discount != null && !discount.isEmpty()) {
            // Only the first active discount code is shown; a null or empty list leaves the label
            // unchanged.
            updateDiscountField(discount.get(0).getCode());
        }
    }

    private void updateDiscountField(String code) {
        // Clearing the listener makes the label read-only once a code is applied, so the promo
        // dialog cannot be opened again.
        cartPromoCodeTv.setOnClickListener(null);
        cartPromoCodeTv.setText("Активный промокод: " + code);
    }
}
