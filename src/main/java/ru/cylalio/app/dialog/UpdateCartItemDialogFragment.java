/*
 * Lets the user change the color, size and quantity of one cart line in a dialog. newInstance
 * supplies the CartProduct, and onCreateView wires the buttons and requests the full Product from
 * ProductService while a progress view is shown. The answer arrives as a PRODUCT_SUCCESS or
 * PRODUCT_ERROR event on the inner OttoHandler, which is registered with Observer from onResume
 * until onStop. On success the color and size spinners are filled and preselected from the cart
 * line's names, and their listeners keep selectedColor and selectedSize; the quantity comes from
 * the cart line or from a bottom sheet. Save writes these into the CartProduct and sends it
 * through CartService, and the dialog closes on the CART_SEND_SUCCESS or CART_SEND_ERROR event.
 */
package ru.cylalio.app.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ru.cylalio.app.R;
import ru.cylalio.app.activity.main.MainActivity;
import ru.cylalio.app.adapter.CartColorTextSpinnerAdapter;
import ru.cylalio.app.adapter.CartSizeSpinnerAdapter;
import ru.cylalio.app.core.MessageType;
import ru.cylalio.app.core.Observer;
import ru.cylalio.app.core.model.cart.Cart;
import ru.cylalio.app.core.model.cart.CartProduct;
import ru.cylalio.app.core.model.product.Product;
import ru.cylalio.app.core.model.product.ProductColor;
import ru.cylalio.app.core.model.product.ProductQuantity;
import ru.cylalio.app.core.model.product.ProductSize;
import ru.cylalio.app.core.otto.AbstractOttoHandler;
import ru.cylalio.app.core.otto.Subscribe;
import ru.cylalio.app.core.service.CartService;
import ru.cylalio.app.core.service.ProductService;

public class UpdateCartItemDialogFragment extends DialogFragment {

    /**
     * Created once in the constructor so the same instance is registered in onResume and
     * unregistered in onStop.
     */
    private OttoHandler ottoHandler;

    /**
     * Null until PRODUCT_SUCCESS arrives; the save button checks it to decide between saving and
     * just closing.
     */
    private Product product;
    private CartProduct cartProduct;

    private Spinner itemColorsSpinner;
    private Spinner itemSizesSpinner;
    private TextView itemName;

    private View dialogContent;
    private View dialogProgress;

    /**
     * An id of 0 means nothing is selected, or the product's one size; the cart keeps its own id
     * for a 0.
     */
    private long selectedColor;
    private long selectedSize;

    private TextView quantityTextView;
    private ConstraintLayout quantityContainer;
    /**
     * Overwritten from the cart line once the product loads, and by the bottom sheet after that.
     */
    private int selectedQuantity = 1;

    /**
     * Upper bound for the quantity list.
     */
    private static final int QUANTITY_MAX = 15;
    private Spinner quantitySpinner;


    /**
     * Returns null for a null cart item, so callers must check before showing the dialog.
     */
    public static UpdateCartItemDialogFragment newInstance(CartProduct cartProduct) {

        if (cartProduct == null) {
            return null;
        }

        UpdateCartItemDialogFragment updateCartItemDialogFragment = new UpdateCartItemDialogFragment();
        updateCartItemDialogFragment.cartProduct = cartProduct;

        return updateCartItemDialogFragment;
    }

    public UpdateCartItemDialogFragment() {

        this.ottoHandler = new OttoHandler();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The transparent window background lets the inflated layout draw its own background and
        // edges.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setWindowAnimations(R.style.dialogFragmentAnimation);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.dialog_update_cart_item, container, false);

        dialogProgress = root.findViewById(R.id.dialog_update_cart_item_progress);
        dialogContent = root.findViewById(R.id.dialog_update_cart_item_content);

        itemColorsSpinner = root.findViewById(R.id.dialog_update_cart_item_color_spin);
        itemSizesSpinner = root.findViewById(R.id.dialog_update_cart_item_size_spin);
        itemName = root.findViewById(R.id.dialog_update_cart_item_title);


        (root.findViewById(R.id.dialog_update_cart_item_save_btn))
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (itemSizesSpinner != null) {

                        // Saving requires the loaded product and a nonzero quantity; otherwise the
                        // dialog just closes. A product without colors, or with its one size, sends
                        // an id of 0.
                        if (product != null && selectedQuantity != 0) {

                            // The price written into the cart line is the loaded product's total
                            // price as is.
                            updateProductInCart(product.getId(), selectedQuantity, product.getTotalPrice());
                        } else {

                            dismiss();
                        }
                    } else {

                        dismiss();
                    }
                }
            });

        (root.findViewById(R.id.dialog_update_cart_item_cancel_btn))
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dismiss();
                }
            });
        quantityTextView = root.findViewById(R.id.tv_update_cart_item_quantity);
        quantityContainer = root.findViewById(R.id.quantity_container);
        quantityContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet's result replaces selectedQuantity and the label, which uses only two
                // forms: 1 gives "1 линейка", any other number such as 5 gives "5 линейки".
                new UpdateQuantityBottomSheet(new UpdateQuantityBottomSheet.UpdateQuantityBottomSheetListener() {
                    @Override
                    public void ready(int quantity) {
                        selectedQuantity = quantity;
                        String suffix = selectedQuantity == 1 ? " линейка": " линейки";
                        quantityTextView.setText(quantity + suffix);
                    }
                }).show(getChildFragmentManager(), UpdateCartItemDialogFragment.class.getName());
            }
        });

        // Runs on every view creation, so each new view shows progress and requests the product
        // again.
        getProductDetail(cartProduct);


        return root;
    }

    /**
     * Builds entries 1 to QUANTITY_MAX with Russian plural labels: 1 gives "1 линейка", 3 gives "3
     * линейки", 12 gives "12 линеек".
     */
    private List<ProductQuantity> getQuantities() {
        List<ProductQuantity> quantities = new ArrayList<>();
        for (int i = 1; i <= QUANTITY_MAX; i++){
            String suffix = i == 1 ? " линейка": (i >= 2 && i <= 4) ?  " линейки": (i >=5 ) ? " линеек" : "";
            quantities.add(new ProductQuantity(i, i + suffix));
        }
        return quantities;
    }

    private void getProductDetail(CartProduct cartProduct) {

        // Progress stays visible until PRODUCT_SUCCESS or PRODUCT_ERROR turns it off.
        setProgressActive(true);

        // With no product id no request is sent, and the dialog closes: the system rebuilds it
        // without its cart item.
        if (cartProduct != null && cartProduct.getProductId() != null) {

            ProductService.me(requireContext()).get(cartProduct.getProductId());
        } else {

            dismiss();
        }
    }

    /**
     * Заполняет цвета и размер
     */
    private void setSpinnersAndData(Product product) {

        // Both lists must be present; otherwise nothing is filled, and the name, spinners and
        // quantity keep their layout defaults.
        if (product != null && product.getSizes() != null && product.getColors() != null) {

            itemName.setText(product.getFrontName());
            //Чтобы убрать повторяющиеся цвета.
            List<ProductColor> productColors = new ArrayList<>();
            for (ProductColor productColor : product.getColors()){
                // contains() relies on ProductColor equality; the first occurrence of each color
                // is kept, in the original order.
                if (!productColors.contains(productColor)){
                    productColors.add(productColor);
                }
            }
            if (!productColors.isEmpty()) { //выводим цвета если есть.

                itemColorsSpinner.setVisibility(View.VISIBLE);

                CartColorTextSpinnerAdapter productColorTextSpinnerAdapter = new CartColorTextSpinnerAdapter(getActivity(), productColors);

                itemColorsSpinner.setAdapter(productColorTextSpinnerAdapter);
                // The line's own color is chosen first, so saving keeps it unless it is changed.
                for (int i = 0; i < productColors.size(); i++) {
                    // Matching is by name, not id; if several colors share the line's name the
                    // last one wins, and with no match the spinner stays at position 0.
                    if (Objects.equals(productColors.get(i).getName(), cartProduct.getColorName())) itemColorsSpinner.setSelection(i);
                }

                // As with the size spinner, the initial callback sets selectedColor to the
                // preselected color's id without user action.
                itemColorsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                        ProductColor productColor = (ProductColor) adapterView.getItemAtPosition(position);

                        if (productColor != null) {
                            selectedColor = productColor.getId();
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });


            } else {
                // With no colors selectedColor stays 0; updateSizeSpinner then runs here and again
                // below, and the second call replaces the adapter and listener set by the first.
                itemColorsSpinner.setVisibility(View.GONE);

                updateSizeSpinner(product);
            }
            // A negative quantity becomes 0, which later blocks saving.
            int quantity = cartProduct.getQuantity().intValue();
            if (quantity < 0) quantity  = 0;
            selectedQuantity = quantity;
            String suffix = selectedQuantity == 1 ? " линейка": " линейки";
            // Same two-form label as the bottom sheet's result, so 0 gives "0 линейки".
            quantityTextView.setText(selectedQuantity + suffix);

            updateSizeSpinner(product);
        }
    }


    /**
     * Called only after setSpinnersAndData has checked that getSizes() is not null.
     */
    private void updateSizeSpinner(Product product) {

        if (product != null) {

            List<ProductSize> productSizesFiltered = new ArrayList<>();

            for (ProductSize productSize : product.getSizes()) {

                // Duplicates are dropped by ProductSize equality, keeping the first of each in
                // order.
                if (!productSizesFiltered.contains(productSize)) {

                    productSizesFiltered.add(productSize);
                }
            }

            if (!productSizesFiltered.isEmpty()) {

                itemSizesSpinner.setVisibility(View.VISIBLE);

                CartSizeSpinnerAdapter productSizeSpinnerAdapter = new CartSizeSpinnerAdapter(getActivity(), productSizesFiltered);

                itemSizesSpinner.setAdapter(productSizeSpinnerAdapter);
                // The line's own size is chosen first, so saving keeps it unless it is changed.
                for (int i = 0; i < productSizesFiltered.size(); i++) {
                    // Matching is by size name, so the last equal name wins and no match leaves
                    // position 0.
                    if (Objects.equals(productSizesFiltered.get(i).getName(), cartProduct.getSizeName())) itemSizesSpinner.setSelection(i);
                }

                // A Spinner reports its initial position through this listener after the adapter
                // is set, so selectedSize becomes the line's size id without any user action.
                itemSizesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                        ProductSize productSize = (ProductSize) adapterView.getItemAtPosition(position);

                        if (productSize != null) {
                            selectedSize = productSize.getId();
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            } else {
                // With no sizes the spinner is hidden and selectedSize keeps its current value, 0
                // unless a listener set it earlier.
                itemSizesSpinner.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Writes the selections into the cart item and sends it. Progress stays on until a
     * CART_SEND_SUCCESS or CART_SEND_ERROR event closes the dialog.
     */
    private void updateProductInCart(long id, int quantity, double price) {
        // The selections are written into the same CartProduct object that newInstance received,
        // so its holder sees the changes before the send finishes.
        cartProduct.setSizeId(selectedSize);
        cartProduct.setColorId(selectedColor);
        cartProduct.setQuantity(quantity);
        cartProduct.setTotalPrice(price);

        CartService.me().updateProduct(cartProduct);

        // Progress is shown after the request is handed to CartService.
        setProgressActive(true);
    }

    /**
     * INVISIBLE keeps the content's size while progress shows, so the dialog does not shrink; GONE
     * removes the progress view when done.
     */
    private void setProgressActive(boolean active) {

        if (active) {

            dialogProgress.setVisibility(View.VISIBLE);
            dialogContent.setVisibility(View.INVISIBLE);
        } else {

            dialogProgress.setVisibility(View.GONE);
            dialogContent.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onResume() {

        super.onResume();

        // Events posted while the dialog is not between onResume and onStop are not handled by
        // this fragment.
        Observer.getInstance().register(ottoHandler);
    }

    @Override
    public void onStop() {

        super.onStop();

        Observer.getInstance().unregister(ottoHandler);
    }

    private class OttoHandler extends AbstractOttoHandler {

        /**
         * The product is stored only after the spinners are filled, so saving becomes possible
         * once the form shows the loaded data.
         */
        @Subscribe(MessageType.PRODUCT_SUCCESS)
        public void getProductSuccess(Product product) {

            setProgressActive(false);

            setSpinnersAndData(product);

            UpdateCartItemDialogFragment.this.product = product;
        }

        /**
         * The product stays null, so a later save just closes the dialog.
         */
        @Subscribe(MessageType.PRODUCT_ERROR)
        public void getProductError(String errorMessage) {

            setProgressActive(false);

            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
        }

        @Subscribe(MessageType.CART_SEND_SUCCESS)
        public void sendCartSuccess(Cart cart) {

            // Refreshes the cart count badge before the dialog closes.
            MainActivity.updateCartCountNotification(true);

            setProgressActive(false);

            dismiss();
        }

        @Subscribe(MessageType.CART_SEND_ERROR)
        public void sendCartError(String e) {

            // Closes without any message to the user.
            setProgressActive(false);
            dismiss();
        }

        @Subscribe(MessageType.RETROFIT_ERROR)
        public void retrofitError(Throwable t) {

        }
    }
}
