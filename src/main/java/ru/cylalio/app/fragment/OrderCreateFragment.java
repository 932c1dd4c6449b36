/*
 * Drives a checkout screen. It loads the user's cart, asks the server for totals under the chosen
 * payment method and city, lists the products and optional paid services, and then places the
 * order or asks for a payment receipt. Every server call goes through a service singleton and
 * returns as a bus message, which the inner OttoHandler receives and uses to update the views.
 * onCreateView binds views, requests the cart, wires the inputs and registers the handler. A cart
 * reply triggers requests for totals and commissions, and the totals reply redraws the screen. The
 * displayed total adds percent surcharges for the ticked services on top of the server total.
 */
package ru.cylalio.app.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

import ru.cylalio.app.AppState;
import ru.cylalio.app.FragmentState;
import ru.cylalio.app.R;
import ru.cylalio.app.activity.main.MainActivity;
import ru.cylalio.app.adapter.CartRecyclerAdapter2;
import ru.cylalio.app.adapter.CitiesAutoCompleteAdapter;
import ru.cylalio.app.adapter.PaymentMethodSpinnerAdapter;
import ru.cylalio.app.adapter.ServicesItemAdapter;
import ru.cylalio.app.annotation.AppStateParam;
import ru.cylalio.app.core.MessageType;
import ru.cylalio.app.core.db.DBFactory;
import ru.cylalio.app.core.model.Bonus;
import ru.cylalio.app.core.model.City;
import ru.cylalio.app.core.model.cart.Cart;
import ru.cylalio.app.core.model.cart.CartProduct;
import ru.cylalio.app.core.model.cart.CartTotal;
import ru.cylalio.app.core.model.commision.Commission;
import ru.cylalio.app.core.model.commision.Data;
import ru.cylalio.app.core.model.dto.PaymentReceiptDto;
import ru.cylalio.app.core.model.order.Order;
import ru.cylalio.app.core.model.order.Payment;
import ru.cylalio.app.core.otto.AbstractOttoHandler;
import ru.cylalio.app.core.otto.Subscribe;
import ru.cylalio.app.core.service.BonusService;
import ru.cylalio.app.core.service.CartService;
import ru.cylalio.app.core.service.GeoService;
import ru.cylalio.app.core.service.OrderService;
import ru.cylalio.app.core.storage.Configs;
import ru.cylalio.app.listener.OnSingleClickListener;
import ru.cylalio.app.util.Utils;

/**
 * Holds all checkout state between asynchronous replies; view fields are filled in init and data
 * fields in the handlers, so most of them are null until onCreateView has run.
 */
public class OrderCreateFragment extends AppFragment {

    private CheckBox chbConsolidation;

    private CheckBox chbOrderStudioPhoto;

    private CheckBox chbInsuranceGoods;

    private CheckBox chbSafePayment;

    private CheckBox chbCheckingDefects;

    private CheckBox chbCustomsClearance;

    private CheckBox chbProductMarking;

    /**
     * Kept as a field so the suggestion click listener can remove and re-add this exact instance
     * around its own setText.
     */
    private TextWatcher cityTextWatcher;
    /**
     * Null while the user is typing a city; set from the saved profile or from a picked
     * suggestion. The finish button refuses to place an order while it is null.
     */
    private City selectedCity;
    /**
     * Set only by the payment spinner; its id goes both into the totals request and into
     * placeOrder.
     */
    private Payment selectedPayment;
    private View view;
    private Context context;
    private ProgressDialog progressDialog;
    private AutoCompleteTextView tvOrderCreateCity;
    private LinearLayout cartItemsLayout;
    private Spinner spinnerPaymentMethod;
    private TextView cartItemsTotalPrice;
    private TextView orderPriceDetailsTv, orderTotalPriceTv;
    private TextView aboutLinkTv;
    private TextInputLayout nameInputWrapper;
    private TextInputLayout emailInputWrapper;
    private TextInputLayout phoneInputWrapper;
    private TextInputLayout noteInputWrapper;
    private TextInputLayout addressInputWrapper;
    private NestedScrollView scrollLayout;
    private TextView tvBonus;
    private EditText etBonus;
    private Button btnBonus;
    private TextView tvUsedBonus;
    private TextView tvErrorMessage;
    private Button finishOrder;
    private Toolbar toolbar;
    /**
     * When non-null, the finish button asks for a payment receipt for this order instead of
     * placing a new one, and the receipt error handler retries against its id.
     */
    private Order order;
    /**
     * Counts automatic receipt retries in getPaymentReceiptError, which stops retrying once it
     * reaches 3.
     */
    private int paymentAttemptsNumber = 0;

    private PaymentMethodSpinnerAdapter paymentMethodAdapter;
    private ProgressBar deliveryProgressBar;
    private OttoHandler ottoHandler = new OttoHandler();
    private RecyclerView cartRecycler, servicesRecycler;
    private CartRecyclerAdapter2 cartRecyclerAdapter;
    private ServicesItemAdapter servicesItemAdapter;
    private TextView selectedShippingPriceTv;
    private Cart cart;
    /**
     * totalPrice of 0 means the total has not been seeded yet; currentPrice is the latest server
     * total and the base that every service percentage is taken from.
     */
    private Double totalPrice = 0D,
            currentPrice;
    private CartTotal.Details cartDetails;
    /**
     * Appended to every price; it stays empty until the first totals reply sets it.
     */
    private String currency = "";
    private TextView totalWeightTv, totalPriceTv, currentPriceTv;
    /**
     * Ids of the ticked services, sent with placeOrder; isChecked keeps each id in the list at
     * most once.
     */
    private ArrayList<String> selectedServices = new ArrayList<>();

    /**
     * Latest list from COMMISSION_SUCCESS; the services adapter is refreshed with this same list,
     * so an adapter position indexes straight into it.
     */
    private List<Commission> commissions;

    /**
     * The call order matters: init binds the views and the dialog that setData uses, and
     * setListeners attaches to views that init found and to the city text that prepareFields has
     * already filled.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_order_create, null);
        context = getActivity();
        init();
        setData();
        setListeners();
        setHandlers();
        return view;
    }

    @AppStateParam
    public void setData(CartTotal.Details cartDetails) {
        this.cartDetails = cartDetails;
    }

    /**
     * Binds every view, prefills the form, and sets up both recyclers with their adapters and the
     * toolbar. prepareFields must run after tvOrderCreateCity is bound, because it writes the
     * saved city into that field.
     */
    private void init() {
        progressDialog = Utils.generateProgressDialog(context, false);
        totalWeightTv = view.findViewById(R.id.tv_total_weight);
        currentPriceTv = view.findViewById(R.id.tv_current_price);
        totalPriceTv = view.findViewById(R.id.tv_total_price);
        aboutLinkTv = view.findViewById(R.id.tv_link_about);
        // parentView and scrollLayout refer to the same view; parentView, noConnectionView and
        // retryBtn are inherited fields that setData uses to switch between the content and the
        // no-connection state.
        parentView = scrollLayout = view.findViewById(R.id.order_create_scroll_layout);
        noConnectionView = view.findViewById(R.id.noConnectionView);
        retryBtn = view.findViewById(R.id.drawer_retry_btn);
        cartItemsLayout = view.findViewById(R.id.order_create_cart_items_layout);
        cartItemsTotalPrice = view.findViewById(R.id.order_create_total_price);
        tvOrderCreateCity = view.findViewById(R.id.order_create_city);
        // Starts with an empty list so the field works before any search result arrives;
        // searchCitySuccess swaps in a new adapter.
        tvOrderCreateCity.setAdapter(new CitiesAutoCompleteAdapter(context, new ArrayList<>()));
        orderTotalPriceTv = view.findViewById(R.id.order_create_summary_total_price);
        orderPriceDetailsTv = view.findViewById(R.id.order_create_price_details);
        tvBonus = view.findViewById(R.id.tvBonus);
        etBonus = view.findViewById(R.id.etBonus);
        btnBonus = view.findViewById(R.id.btnBonus);
        tvUsedBonus = view.findViewById(R.id.tvUsedBonus);
        tvErrorMessage = view.findViewById(R.id.error_details);
        finishOrder = view.findViewById(R.id.order_create_finish);
        spinnerPaymentMethod = view.findViewById(R.id.spinnerPaymentMethod);
        prepareFields(view);
        showSelectedPayment(selectedPayment);
        tvErrorMessage.setVisibility(View.GONE);
        cartRecycler = view.findViewById(R.id.cart_recycler);
        servicesRecycler = view.findViewById(R.id.rv_services);
        cartRecycler.setItemAnimator(new DefaultItemAnimator());
        cartRecycler.setHasFixedSize(true);
        cartRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        servicesRecycler.setItemAnimator(new DefaultItemAnimator());
        servicesRecycler.setHasFixedSize(true);
        servicesRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Each tick adds, and each untick subtracts, the same share of currentPrice, so a tick
        // followed by an untick leaves the total where it was. With currentPrice 1000 and a
        // percent of "5", the total goes from 1000 to 1050 and back. The percent is a string, and
        // Double.parseDouble throws if it is not numeric.
        servicesItemAdapter = new ServicesItemAdapter(getActivity(), new ServicesItemAdapter.ServicesRecyclerInterface() {
            @Override
            public void isChecked(int position, boolean isSelected) {
                Commission commission = commissions.get(position);
                if (isSelected) {
                    // The contains check stops a repeated tick event from adding the same id
                    // twice.
                    if (!selectedServices.contains(commission.getId())) selectedServices.add(commission.getId());
                    setTotalPrice(totalPrice + (currentPrice * Double.parseDouble(commission.getPercent()) / 100));
                } else {
                    if (selectedServices.contains(commission.getId()))
                        selectedServices.remove(commission.getId());
                    setTotalPrice(totalPrice - (currentPrice * Double.parseDouble(commission.getPercent()) / 100));
                }
            }
        });
        // In this screen, tapping a product opens its details screen through an AppState event
        // that carries the product id.
        cartRecyclerAdapter = new CartRecyclerAdapter2(getActivity(), new CartRecyclerAdapter2.CartRecyclerInterface() {
            @Override
            public void onProductSelect(long id) {
                AppState
                        .me()
                        .setState(new AppState.AppStateEvent(
                                getActivity(),
                                FragmentState.PRODUCT_DETAILS, id
                        ));
            }

            @Override
            public void onProductUpdate(CartProduct product) {

            }

            @Override
            public void onProductDelete(CartProduct product) {

            }

            @Override
            public void onDiscountDelete(CartProduct product) {

            }

            private void deleteItemFromCart(long productId, boolean orderMode) {

            }
        });
        cartRecyclerAdapter.setFromOrder(true);
        cartRecycler.setAdapter(cartRecyclerAdapter);
        servicesRecycler.setAdapter(servicesItemAdapter);

        toolbar = view.findViewById(R.id.toolbar);
        initToolbar();

        aboutLinkTv.setText(Utils.makeUnderlineText("Узнать больше об услугах"));
    }

    /**
     * The navigation arrow hands control to the activity's back handling.
     */
    private void initToolbar() {
        toolbar.setTitle(R.string.SHIPPING_AND_PAYMENT);
        toolbar.setNavigationIcon(R.drawable.back_arrow);
        toolbar.setNavigationOnClickListener(view -> getActivity().onBackPressed());
    }

    /**
     * Without a connection, hides the content and shows the no-connection view. Otherwise it shows
     * the modal progress dialog and requests the cart. The cart error handler and the totals
     * handlers cancel the dialog, and the retry button calls this method again.
     */
    private void setData() {
        if (!ru.cylalio.app.core.util.Utils.isConnectedToInternet(context)) {
            parentView.setVisibility(View.GONE);
            noConnectionView.setVisibility(View.VISIBLE);
        } else {
            parentView.setVisibility(View.VISIBLE);
            noConnectionView.setVisibility(View.GONE);
            progressDialog.show();
            getUserCart();
        }
    }

    /**
     * The reply comes back as COMMISSION_SUCCESS or COMMISSION_GET_ERROR.
     */
    private void getCommissions() {
        OrderService.me().getCommission();
    }

    /**
     * Wires retry, city search, order submission, payment choice and the bonus button; every
     * action here either changes a field or starts a server request whose reply lands in
     * OttoHandler.
     */
    private void setListeners() {
        retryBtn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                setData();
            }
        });

        // Any edit to the city text clears selectedCity and turns the text red, so a typed name
        // counts only after a suggestion is picked.
        cityTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                selectedCity = null;
                tvOrderCreateCity.setTextColor(Color.RED);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (null != selectedCity) {
                    return;
                }
                String query = s.toString().trim();
                // Queries shorter than two characters after trimming start no search: " a" is
                // skipped, while "ab" goes to GeoService and its results arrive in
                // searchCitySuccess.
                if (query.isEmpty() || query.length() < 2) {
                    return;
                }
                GeoService
                        .me()
                        .findCityByName(query);
            }
        };

        // isRequiredFieldsOk runs first so its error marks show. City and payment are then checked
        // in that order, each with a toast. The name sent with the order comes from the stored
        // profile values, not from the name field.
        finishOrder.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void onSingleClick(View v) {
                if (isRequiredFieldsOk()) {
                    v.clearFocus();
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                    if (null == selectedCity) {
                        Toast.makeText(context, "Выберите город", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (null == selectedPayment) {
                        Toast.makeText(context, "Выберите способ оплаты", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The dialog stays up until an order-place or payment-receipt handler
                    // dismisses it.
                    progressDialog.show();
                    if (order != null) {
                        OrderService
                                .me()
                                .getPaymentReceipt(order.getId());
                    } else {
                        OrderService
                                .me()
                                .placeOrder(
                                        selectedCity.getId(),
                                        Utils.getTextFromInputLayout(emailInputWrapper),
                                        Configs.me().getString(Configs.ConfigParameters.USER_LAST_NAME),
                                        Configs.me().getString(Configs.ConfigParameters.USER_FIRST_NAME),
                                        Configs.me().getString(Configs.ConfigParameters.USER_MIDDLE_NAME),
                                        Utils.getTextFromInputLayout(phoneInputWrapper),
                                        Utils.getTextFromInputLayout(addressInputWrapper),
                                        selectedPayment.getId(),
                                        Utils.getTextFromInputLayout(noteInputWrapper), selectedServices
                                );
                    }

                }
            }
        });
        // The watcher is attached only after prepareFields has written the saved city, so that
        // prefill does not clear selectedCity or turn the text red.
        tvOrderCreateCity.addTextChangedListener(cityTextWatcher);
        tvOrderCreateCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The watcher is detached around setText so that filling in the picked name does
                // not clear the city just chosen or start another search.
                tvOrderCreateCity.removeTextChangedListener(cityTextWatcher);
                selectedCity = (City) parent.getItemAtPosition(position);
                tvOrderCreateCity.setText(selectedCity.getName());
                tvOrderCreateCity.setTextColor(Color.BLACK);
                tvOrderCreateCity.addTextChangedListener(cityTextWatcher);
            }
        });
        // Android also reports a selection when the adapter is first set. That first report picks
        // the initial payment method and triggers another totals and commissions request.
        spinnerPaymentMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Payment selected = (Payment) adapterView.getItemAtPosition(position);
                if (null != selected) {
                    selectedPayment = selected;
                    updateCartTotalDetails();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        btnBonus.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // An empty field stops here with a toast. Integer.valueOf needs whole-number text
                // and throws NumberFormatException for anything else, such as "1.5".
                String n = etBonus.getText().toString().trim();
                if (n.isEmpty()) {
                    Toast.makeText(context, "Введите корректное кол-во бонусов", Toast.LENGTH_SHORT).show();
                    return;
                }
                progressDialog.show();
                BonusService
                        .me()
                        .applyBonus(Integer.valueOf(n));
            }
        });
    }

    private void setHandlers() {
        setOttoHandler(ottoHandler);
    }

    /**
     * Prefills the form from stored profile values. The name field gets last, first and middle
     * names joined by single spaces. A stored city id of -1 means there is no saved city; any
     * other id becomes a City built from that id and the stored name, so the city counts as chosen
     * without a search.
     */
    private void prepareFields(View view) {
        nameInputWrapper = view.findViewById(R.id.order_create_name_wrapper);
        addressInputWrapper = view.findViewById(R.id.order_create_address_wrapper);
        phoneInputWrapper = view.findViewById(R.id.order_create_phone_wrapper);
        emailInputWrapper = view.findViewById(R.id.order_create_email_wrapper);
        noteInputWrapper = view.findViewById(R.id.order_create_note_wrapper);

        Utils.setTextToInputLayout(nameInputWrapper,
                String.format("%s %s %s",
                        Configs.me().getString(Configs.ConfigParameters.USER_LAST_NAME),
                        Configs.me().getString(Configs.ConfigParameters.USER_FIRST_NAME),
                        Configs.me().getString(Configs.ConfigParameters.USER_MIDDLE_NAME)));
        Long cityId = Configs.me().getLong(Configs.ConfigParameters.USER_CITY_ID);
        if (cityId != -1L) {
            String cityName = Configs.me().getString(Configs.ConfigParameters.USER_CITY);
            City city = new City();
            city.setId(cityId);
            city.setName(cityName);
            selectedCity = city;
            tvOrderCreateCity.setText(cityName);
        }
        Utils.setTextToInputLayout(emailInputWrapper,
                Configs.me().getString(Configs.ConfigParameters.USER_EMAIL));
        Utils.setTextToInputLayout(phoneInputWrapper,
                Configs.me().getString(Configs.ConfigParameters.USER_PHONE));
    }

    /**
     * All three checks are evaluated before they are combined, so every empty field gets its error
     * mark at once, not just the first one.
     */
    private boolean isRequiredFieldsOk() {
        String fieldRequired = getString(R.string.Required_field);
        boolean nameOk = Utils.checkTextInputLayoutValueRequirement(nameInputWrapper, fieldRequired),
                phoneOk = Utils.checkTextInputLayoutValueRequirement(phoneInputWrapper, fieldRequired),
                emailOk = Utils.checkTextInputLayoutValueRequirement(emailInputWrapper, fieldRequired);

        return nameOk && phoneOk && emailOk;
    }

    /**
     * The spinner adapter is built only from the first totals reply; later payment lists are
     * ignored. Building it only once means the spinner's automatic first selection, which requests
     * new totals, happens only once.
     */
    private void preparePaymentVariantLayout(View view, List<Payment> paymentCompanies) {

        deliveryProgressBar = view.findViewById(R.id.delivery_progress);

        if (null == paymentMethodAdapter) {
            paymentMethodAdapter = new PaymentMethodSpinnerAdapter(getActivity(), paymentCompanies);
            spinnerPaymentMethod.setAdapter(paymentMethodAdapter);
        }
    }

    /**
     * The reply comes back as CART_GET_SUCCESS or CART_GET_ERROR.
     */
    private void getUserCart() {
        CartService
                .me()
                .getUserCart(false);
    }

    /**
     * Redraws the screen from the latest cart and totals. An empty or missing product list sends
     * the user back. Otherwise it fills the totals, the bonus line, the payment spinner and one
     * inflated row per product. The cart must be non-null, because its product list is read before
     * any check.
     */
    private void refreshScreenContent(Cart cart, CartTotal.Details cartTotalDetails) {
        this.cart = cart;
        List<CartProduct> cartProducts = cart.getCartProducts();
        // The adapter is refreshed before the empty check, so the list is cleared even when the
        // screen is about to close.
        cartRecyclerAdapter.refreshItems(cart);

        if (cartProducts == null || cartProducts.isEmpty()) {
            getActivity().onBackPressed();
            return;
        }

        currency = cartTotalDetails.getCurrencyName();
        totalWeightTv.setText(cartTotalDetails.getTotalWeightNum() + "кг");
        // previousPrice is null on the first reply but is read only when totalPrice is non-zero.
        // With totalPrice 1050, previousPrice 1000 and a new total of 1200, the result is 1050 ×
        // 1200 / 1000 = 1260, which keeps a 5% surcharge of 60.
        Double previousPrice = currentPrice;
        currentPrice = cartTotalDetails.getTotalThievery();
        currentPriceTv.setText(ru.cylalio.app.core.util.Utils.formatPrice(currentPrice) + currency);

        // totalPrice is seeded from the server total while it is still 0. Later total refreshes
        // (another payment method) scale it with the new total, so the service surcharges already
        // added keep their percent of currentPrice.
        setTotalPrice(totalPrice == 0 ? currentPrice : totalPrice * currentPrice / previousPrice);
        // A shipping cost that is null or just "-" is shown as "0".
        orderPriceDetailsTv.setText(
                Utils.convertHtmlToText(
                        String.format("Общий вес: %s кг<br>"
                                        + "Стоимость доставки: %s %s<br>"
                                        + "<b><font color=\"#009900\">Общая скидка: %s %s</font></b><br>",
                                cartTotalDetails.getTotalWeightNum(), (cartTotalDetails.getCargoCost() == null
                                        || cartTotalDetails.getCargoCost().trim().equals("-") ? "0" : cartTotalDetails.getCargoCost()),
                                currency,
                                ru.cylalio.app.core.util.Utils.formatPrice(cartTotalDetails.getTotalAdjustment()),
                                currency)
                )
        );
        orderTotalPriceTv.setText(
                Utils.convertHtmlToText(
                        String.format("<b>К ОПЛАТЕ: <font color=\"#009900\">%s %s</font></b>",
                                ru.cylalio.app.core.util.Utils.formatPrice(cartTotalDetails.getTotalThievery()),
                                currency)
                )
        );
        tvBonus.setText(
                String.format("Доступно бонусов: %d (%s %s)",
                        cartTotalDetails.getBonus(),
                        ru.cylalio.app.core.util.Utils.formatPrice(cartTotalDetails.getBonusSum()),
                        currency
                )
        );

        // Uses the currency name directly with a separating space, unlike the prices above, which
        // append currency with no space.
        cartItemsTotalPrice.setText(
                ru.cylalio.app.core.util.Utils.formatPrice(cartTotalDetails.getCartTotalPrice()) + " " + cartTotalDetails.getCurrencyName());

        preparePaymentVariantLayout(view, cartTotalDetails.getPaymentCompanies());

        LayoutInflater cartItemInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Cleared first because every totals reply rebuilds the rows; without this, rows would
        // pile up on each payment change.
        cartItemsLayout.removeAllViews();

        int productCount = cartProducts.size();
        for (int i = 0; i < productCount; i++) {

            CartProduct cartProductLine = cartProducts.get(i);
            // Inflated with attachToRoot false so the parent's layout params apply, then added by
            // hand at the end of the loop.
            LinearLayout cartItemLayout
                    = (LinearLayout) cartItemInflater.inflate(R.layout.order_create_cart_item, cartItemsLayout, false);

            ((TextView) cartItemLayout.findViewById(R.id.order_create_cart_item_name))
                    .setText(cartProductLine.getName());
            TextView cartItemPrice = cartItemLayout.findViewById(R.id.order_create_cart_item_price);
            TextView cartItemPriceOld = cartItemLayout.findViewById(R.id.order_create_cart_item_price_old);
            cartItemPrice.setText(Utils.convertHtmlToText(
                    String.format("%s %s (-%s%%)",
                            ru.cylalio.app.core.util.Utils.formatPrice(cartProductLine.getTotalPrice()),
                            currency,
                            cartProductLine.getOldPricePercent())
            ));
            cartItemPriceOld.setText(ru.cylalio.app.core.util.Utils.formatPrice(cartProductLine.getOldPrice()));
            // Sets the strike-through flag so the old price reads as crossed out, with
            // anti-aliasing kept.
            cartItemPriceOld.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            ((TextView) cartItemLayout.findViewById(R.id.order_create_cart_item_summary_price))
                    .setText(ru.cylalio.app.core.util.Utils.formatPrice(
                            cartProductLine.getTotalPrice() * cartProductLine.getNumberInLine() * cartProductLine.getQuantity())
                            + " " + currency);
            ((TextView) cartItemLayout.findViewById(R.id.order_create_cart_item_quantity))
                    .setText(String.format("линеек: %d", cartProductLine.getQuantity()));
            ((TextView) cartItemLayout.findViewById(R.id.order_create_cart_item_details))
                    .setText(cartProductLine.getColorName() + "/" + cartProductLine.getSizeName());

            cartItemsLayout.addView(cartItemLayout);
        }
    }

    /**
     * Called by both bonus handlers so the keyboard closes whatever the outcome.
     */
    private void hideKeyboardForBonusField() {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(etBonus.getWindowToken(), 0);
    }

    /**
     * Sends null for a payment method or city that is not chosen yet, and always refreshes the
     * commission list along with the totals.
     */
    private void updateCartTotalDetails() {
        CartService.me().getUserCartTotal(selectedPayment != null ? selectedPayment.getId() : null, 8L,
                selectedCity != null ? selectedCity.getId() : null);
        getCommissions();
    }

    /**
     * Cancels the dialog and hides the delivery progress bar so neither stays on screen after the
     * fragment stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        if (deliveryProgressBar != null) {
            deliveryProgressBar.setVisibility(View.GONE);
        }
    }

    private void showSelectedPayment(Payment payment) {
    }

    /**
     * Every change to the running total goes through here so the stored value and the label stay
     * in step; the label uses whatever currency is set at that moment.
     */
    public void setTotalPrice(Double totalPrice) {
        this.totalPrice = totalPrice;
        totalPriceTv.setText(ru.cylalio.app.core.util.Utils.formatPrice(this.totalPrice) + currency);
    }

    public Double getTotalPrice() {
        return totalPrice;
    }

    /**
     * Receives server replies by MessageType and updates the fragment's views and fields; most
     * handlers also close the progress dialog that the request opened.
     */
    private class OttoHandler extends AbstractOttoHandler {

        /**
         * The cart is stored for refreshScreenContent, and the dialog stays up until the totals
         * reply arrives.
         */
        @Subscribe(MessageType.CART_GET_SUCCESS)
        public void getCartSuccess(Cart cart) {
            OrderCreateFragment.this.cart = cart;
            updateCartTotalDetails();
        }

        @Subscribe(MessageType.CART_GET_ERROR)
        public void getCartError(String errMsg) {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
        }

        /**
         * Relies on the cart stored by getCartSuccess; it runs again on every payment change.
         */
        @Subscribe(MessageType.CART_TOTAL_GET_SUCCESS)
        public void getCartTotalSuccess(CartTotal.Details details) {
            refreshScreenContent(cart, details);
            if (progressDialog != null) {
                progressDialog.cancel();
            }
        }

        @Subscribe(MessageType.CART_TOTAL_GET_ERROR)
        public void getCartTotalError(String errorDetails) {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
        }

        /**
         * After a successful order, clears the local cart table, zeroes the cart badge, returns to
         * the home screen and shows the success dialog for the new order. The activity must be a
         * MainActivity.
         */
        @Subscribe(MessageType.ORDER_PLACE_SUCCESS)
        public void placeOrderSuccess(Order order) {
            DBFactory.getManager().clearCartProductsTable();

            MainActivity activity = (MainActivity) getActivity();

            activity.showCartNotifyCount(0);

            if (OrderCreateFragment.this.progressDialog != null) {
                OrderCreateFragment.this.progressDialog.dismiss();
            }
            activity.openHome();
            OrderCreateSuccessDialogFragment
                    .newInstance(order)
                    .show(getFragmentManager(), OrderCreateSuccessDialogFragment.class.getSimpleName());
        }

        /**
         * The server error text is shown inline as HTML under the form instead of as a toast.
         */
        @Subscribe(MessageType.ORDER_PLACE_ERROR)
        public void placeOrderError(String error) {
            if (OrderCreateFragment.this.progressDialog != null) {
                OrderCreateFragment.this.progressDialog.dismiss();
            }
            tvErrorMessage.setText(Utils.convertHtmlToText(error));
            tvErrorMessage.setVisibility(View.VISIBLE);
        }

        /**
         * A fresh adapter is created for each result list rather than updating the old one.
         */
        @Subscribe(MessageType.CITY_LIST_SUCCESS)
        public void searchCitySuccess(ArrayList<City> cities) {
            CitiesAutoCompleteAdapter adapter = new CitiesAutoCompleteAdapter(context, cities);
            tvOrderCreateCity.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

        /**
         * Opens the payment page with the receipt URL and a page title.
         */
        @Subscribe(MessageType.ORDER_PAYMENT_RECEIPT_SUCCESS)
        public void getPaymentReceiptSuccess(PaymentReceiptDto receipt) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            AppState
                    .me()
                    .setState(new AppState.AppStateEvent(getActivity(), FragmentState.PAYMENT_PAGE, receipt.getReceiptUrl(), "Оплата заказа"));
        }

        /**
         * With no order, jumps to the user's orders. Otherwise it retries while the counter is
         * below 3: attempts 0, 1 and 2 each send one more request, and the next failure closes the
         * dialog and shows the error.
         */
        @Subscribe(MessageType.ORDER_PAYMENT_RECEIPT_ERROR)
        public void getPaymentReceiptError(String errorMessage) {
            if (order == null) {
                AppState
                        .me()
                        .setState(new AppState.AppStateEvent(getActivity(), FragmentState.USER_ORDERS));
                return;
            }
            if (paymentAttemptsNumber < 3) {
                paymentAttemptsNumber++;
                OrderService.me().getPaymentReceipt(order.getId());
                return;
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
        }

        /**
         * Shows how many bonuses the server will deduct; the total labels are not changed here.
         */
        @Subscribe(MessageType.BONUS_APPLY_SUCCESS)
        public void applyBonusSuccess(Bonus bonus) {
            hideKeyboardForBonusField();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Bonus.Details details = bonus.getDetails();
            tvUsedBonus.setText(String.format("Будет списано %d бонусов", details.getUsedBonus()));
            tvUsedBonus.setVisibility(View.VISIBLE);
        }

        @Subscribe(MessageType.BONUS_APPLY_ERROR)
        public void applyBonusError(String errorDetails) {
            hideKeyboardForBonusField();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Toast.makeText(context, errorDetails, Toast.LENGTH_SHORT).show();
        }

        @Subscribe(MessageType.RETROFIT_ERROR)
        public void retrofitError(String err) {
            if (progressDialog != null) progressDialog.dismiss();
            Toast.makeText(context, err, Toast.LENGTH_SHORT).show();
        }

        /**
         * commissions is assigned before the adapter refresh, so isChecked always indexes the list
         * the adapter shows.
         */
        @Subscribe(MessageType.COMMISSION_SUCCESS)
        public void setCommissionList(Data data) {
            commissions = data.getCommission();
            servicesItemAdapter.refreshItems(commissions);
        }

        @Subscribe(MessageType.COMMISSION_GET_ERROR)
        public void setCommissionListError(String err) {
            if (progressDialog != null) progressDialog.dismiss();
            Toast.makeText(context, err, Toast.LENGTH_SHORT).show();
        }
    }
}
