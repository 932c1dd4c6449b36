/*
 * A dialog that asks for a discount code, checks that the field is not empty, shows a progress
 * view and sends the code through CartService.me().addDiscountCode. The answer comes back as
 * event-bus messages to the inner OttoHandler, which is registered with Observer in onResume and
 * unregistered in onStop, so results reach it only in that window. A success or error message
 * shows a toast and closes the dialog. A network error only shows a toast and leaves the dialog
 * open. Every way of closing goes through the overridden dismiss, which first hides the soft
 * keyboard.
 */
package ru.cylalio.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;

import ru.cylalio.app.R;
import ru.cylalio.app.core.MessageType;
import ru.cylalio.app.core.Observer;
import ru.cylalio.app.core.dto.DiscountDto;
import ru.cylalio.app.core.otto.AbstractOttoHandler;
import ru.cylalio.app.core.otto.Subscribe;
import ru.cylalio.app.core.service.CartService;

public class DiscountDialogFragment extends DialogFragment {

    private TextInputLayout discountCodeInput;
    private View progressLayout;
    private OttoHandler ottoHandler = new OttoHandler();

    @NonNull
    public static DiscountDialogFragment newInstance() {
        return new DiscountDialogFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.dialogNoTitle);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getActivity and getView inside this anonymous Dialog resolve to the fragment's methods,
        // so the keyboard is hidden using the fragment's root view before the dialog closes.
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void dismiss() {
                // Both can be null once the fragment has lost its activity or view, and the window
                // token is taken from the view, so the keyboard step is skipped then.
                if (getActivity() != null && getView() != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                }
                super.dismiss();
            }
        };
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setWindowAnimations(R.style.dialogFragmentAnimation);
        // Taps outside do not close the dialog. It closes through the close button, the back key
        // or a discount result.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_discount_fragment,
                container, false);

        progressLayout = view.findViewById(R.id.discount_code_progress);
        discountCodeInput = view.findViewById(R.id.discount_code_input_wrapper);

        Button confirmBtn = view.findViewById(R.id.discount_code_confirm);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent while the field is empty, so an empty code never reaches
                // CartService.
                if (isRequiredFieldsOk()) {
                    sendDiscountCode(discountCodeInput.getEditText());
                }
            }
        });

        view.findViewById(R.id.discount_code_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }

    private void sendDiscountCode(EditText editText) {
        // The progress view stays up until a success or error message dismisses the whole dialog.
        progressLayout.setVisibility(View.VISIBLE);
        CartService.me().addDiscountCode(editText.getText().toString());
    }

    /**
     * equalsIgnoreCase("") matches only a string of length zero, so a code made only of spaces
     * passes and is sent. A missing EditText counts as empty.
     */
    private boolean isRequiredFieldsOk() {
        boolean isOk = true;
        if (discountCodeInput.getEditText() == null ||
                discountCodeInput.getEditText().getText().toString().equalsIgnoreCase("")) {
            // Errors are enabled before the text is set so the message is shown under the field.
            // The else branch hides an error left over from an earlier failed try.
            discountCodeInput.setErrorEnabled(true);
            discountCodeInput.setError(getString(R.string.Required_field));
            isOk = false;
        } else {
            discountCodeInput.setErrorEnabled(false);
        }
        return isOk;
    }

    @Override
    public void onResume() {
        super.onResume();
        // From here on, messages for the subscribed types are delivered to ottoHandler.
        Observer.getInstance().register(ottoHandler);
    }

    @Override
    public void onStop() {
        super.onStop();
        Observer.getInstance().unregister(ottoHandler);
    }

    private class OttoHandler extends AbstractOttoHandler {

        @Subscribe(MessageType.CART_ADD_DISCOUNT_SUCCESS)
        public void addDiscountSuccess(DiscountDto.Details details) {
            Toast.makeText(getActivity(), details.getMessage(), Toast.LENGTH_SHORT).show();
            dismiss();
        }

        @Subscribe(MessageType.CART_ADD_DISCOUNT_ERROR)
        public void addDiscountError(String message) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            dismiss();
        }

        /**
         * Unlike the discount results, a network error does not dismiss, so the user can tap
         * confirm again.
         */
        @Subscribe(MessageType.RETROFIT_ERROR)
        public void retrofitError(String error) {
            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
        }
    }
}
