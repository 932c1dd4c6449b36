/*
 * Runs the password-recovery screen: the user enters a login or email and taps reset, and the
 * fragment sends that text to AuthService and waits for the answer to arrive as a bus message.
 * onCreateView builds the views, wires the listeners and registers OttoHandler, whose subscribers
 * finish the request. On success it renders the server message as HTML and locks the form. Either
 * error re-enables the button and shows a toast. The reset button stays disabled from the request
 * until its reply, so another tap cannot start a second request while one is pending.
 */
package ru.cylalio.app.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import java.util.Objects;

import ru.cylalio.app.R;
import ru.cylalio.app.core.MessageType;
import ru.cylalio.app.core.otto.AbstractOttoHandler;
import ru.cylalio.app.core.otto.Subscribe;
import ru.cylalio.app.core.service.AuthService;
import ru.cylalio.app.util.ActivityUtil;

public class RestorePasswordFragment extends AppFragment {

    private EditText etLoginOrEmail;
    private CardView btnReset;
    private TextView tvSignupLink;
    private TextView tvErrorDetails;

    /**
     * Root view inflated in onCreateView; init and setListeners look up children through it, so
     * they must run after inflation.
     */
    private View view;
    private ProgressDialog progressDialog;
    /**
     * Activity captured in onCreateView; the error toasts use it.
     */
    private Context context;

    /**
     * Handed to setOttoHandler in setHandlers; its subscribers are where the result of a reset
     * request comes back.
     */
    private OttoHandler ottoHandler = new OttoHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment does not receive onOptionsItemSelected, so the toolbar's home
        // arrow would not reach the handler below.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_password_recovery, null);

        context = getActivity();

        ActivityUtil.makeStatusBarColorPrimary(getActivity(), false);

        // init finds the views that setListeners attaches to, and the handler is registered before
        // any click can send a request.
        init();
        setListeners();
        setHandlers();

        return view;
    }

    private void init() {
        Toolbar toolbarRestorePassword = view.findViewById(R.id.toolbar_reset_password);

        // The host must be an AppCompatActivity or the cast throws, and requireNonNull throws if
        // there is no activity. The toolbar becomes the support action bar first, because the next
        // three lines configure whatever getSupportActionBar returns.
        Objects.requireNonNull((AppCompatActivity) getActivity()).setSupportActionBar(toolbarRestorePassword);
        Objects.requireNonNull(((AppCompatActivity) getActivity()).getSupportActionBar()).setHomeButtonEnabled(true);
        Objects.requireNonNull(((AppCompatActivity) getActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(((AppCompatActivity) getActivity()).getSupportActionBar()).setHomeAsUpIndicator(R.drawable.ic_registration_back);

        etLoginOrEmail = view.findViewById(R.id.input_login_or_email);
        btnReset = view.findViewById(R.id.btn_reset);
        tvErrorDetails = view.findViewById(R.id.error_details);
        progressDialog = new ProgressDialog(getActivity(), R.style.AppTheme_Dark_Dialog);

        // Starts hidden; only a successful reset makes it visible.
        tvErrorDetails.setVisibility(View.GONE);
    }

    private void setListeners() {
        btnReset.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetPassword();
            }
        });

        // Swaps the border drawable on focus, which also replaces the red error border that
        // validate sets once focus moves.
        etLoginOrEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    etLoginOrEmail.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.border_edittext_focus));
                } else {
                    etLoginOrEmail.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.border_edittext));
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow enabled in init arrives as android.R.id.home and acts like the system
        // back button; other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setHandlers() {
        setOttoHandler(ottoHandler);
    }

    private void resetPassword() {
        // A blank field stops here: no dialog, no request, and the button is left enabled.
        if (!validate()) {
            onResetFailed();
            return;
        }

        // Stays disabled until a bus reply: the error handlers re-enable it, and the success
        // handler keeps it off.
        btnReset.setEnabled(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Одну минутку...");
        progressDialog.show();
        // Hides any message from an earlier attempt before the new request.
        tvErrorDetails.setVisibility(View.GONE);
        String loginOrEmail = etLoginOrEmail.getText().toString();
        // No value comes back here; the outcome arrives later through OttoHandler.
        AuthService.me().resetPassword(loginOrEmail);
    }

    public void onResetError() {
        btnReset.setEnabled(true);
    }

    public void onResetFailed() {
        btnReset.setEnabled(true);
    }

    public boolean validate() {
        boolean valid = true;

        String loginOrEmail = etLoginOrEmail.getText().toString();

        // Trimmed only for this check, so "  " fails while " a " passes and is sent with its
        // spaces.
        if (loginOrEmail.trim().isEmpty()) {
            etLoginOrEmail.setError("Введите корректный логин или Email-адрес");
            valid = false;
            etLoginOrEmail.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.border_edittext_error));
        } else {
            etLoginOrEmail.setError(null);
        }

        return valid;
    }

    private void hideKeyboardAndDisableField() {
        // Uses the field's window token to hide the keyboard, then disables the field so the
        // finished form can't be edited.
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(etLoginOrEmail.getWindowToken(), 0);
        etLoginOrEmail.setEnabled(false);
    }

    /**
     * Result handlers for the request made in resetPassword; each one dismisses the progress
     * dialog shown there.
     */
    private class OttoHandler extends AbstractOttoHandler {

        @Subscribe(MessageType.PASSWORD_RESET_SUCCESS)
        public void resetPasswordSuccess(String message) {
            // The overload with FROM_HTML_MODE_LEGACY exists from API 24 (N); older devices use
            // the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvErrorDetails.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
            } else {
                tvErrorDetails.setText(Html.fromHtml(message));
            }

            // After success the details view shows the server's text, and the button and field
            // stay disabled, so the form cannot be sent again.
            tvErrorDetails.setVisibility(View.VISIBLE);
            btnReset.setEnabled(false);
            hideKeyboardAndDisableField();
            progressDialog.dismiss();
        }

        @Subscribe(MessageType.PASSWORD_RESET_ERROR)
        public void resetPasswordError(String message) {
            RestorePasswordFragment.this.onResetError();
            progressDialog.dismiss();
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }

        /**
         * Network-level failures get the same handling as a rejected reset.
         */
        @Subscribe(MessageType.RETROFIT_ERROR)
        public void retrofitError(String message) {
            RestorePasswordFragment.this.onResetError();
            progressDialog.dismiss();
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
