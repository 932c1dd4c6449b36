/*
 * Runs the sign-in screen and the chain of requests that follows a valid login. login validates
 * the form, disables the button, shows a progress dialog and calls AuthService. From there each
 * step starts from the bus reply to the one before: the user is saved and categories are
 * requested, then currencies are fetched and the user's currency updated. Only that last reply
 * opens MainActivity in a fresh task. Any failure along the way dismisses the dialog, re-enables
 * the button and shows a toast. The sign-up and restore links switch screens through AppState
 * instead of sending a request.
 */
package ru.cylalio.app.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import ru.cylalio.app.AppState;
import ru.cylalio.app.FragmentState;
import ru.cylalio.app.R;
import ru.cylalio.app.activity.main.MainActivity;
import ru.cylalio.app.core.MessageType;
import ru.cylalio.app.core.model.Currency;
import ru.cylalio.app.core.model.auth.User;
import ru.cylalio.app.core.model.category.Category;
import ru.cylalio.app.core.otto.AbstractOttoHandler;
import ru.cylalio.app.core.otto.Subscribe;
import ru.cylalio.app.core.service.AuthService;
import ru.cylalio.app.core.service.CategoryService;
import ru.cylalio.app.core.service.CurrencyService;
import ru.cylalio.app.core.util.StorageUtils;
import ru.cylalio.app.util.ActivityUtil;

public class SignInFragment extends AppFragment {

    private EditText etEmail;
    private EditText etPassword;
    private CardView btnLogin;
    private CardView btnSignUp;
    private TextView tvRestorePassword;

    private View view;
    private ProgressDialog progressDialog;
    private Context context;

    /**
     * Registered in setHandlers; its subscribers drive every step after the sign-in request, and
     * it is unregistered once MainActivity starts.
     */
    private OttoHandler ottoHandler = new OttoHandler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sign_in, null);

        context = getActivity();

        ActivityUtil.makeStatusBarTransparent(getActivity(), true);

        // init must run first: setListeners and validate rely on the views it looks up.
        init();
        setListeners();
        setHandlers();

        return view;
    }

    private void init() {
        etEmail = view.findViewById(R.id.input_email);
        etPassword = view.findViewById(R.id.input_password);
        btnLogin = view.findViewById(R.id.btn_login);
        btnSignUp = view.findViewById(R.id.btn_signup);
        tvRestorePassword = view.findViewById(R.id.link_reset_password);
        // Built from the context set in onCreateView, so init cannot run before that assignment.
        progressDialog = new ProgressDialog(context, R.style.ProgressTheme);
    }

    private void setListeners() {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                login();
            }
        });

        // Focus swaps the border drawable, which also replaces the red error border set by
        // validate.
        etEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    etEmail.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.border_edittext_focus));
                } else {
                    etEmail.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.border_edittext));
                }
            }
        });

        etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    etPassword.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.border_edittext_focus));
                } else {
                    etPassword.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.border_edittext));
                }
            }
        });

        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Screen changes go to AppState as an event carrying a FragmentState target rather than
        // being performed here.
        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppState.me().setState(new AppState.AppStateEvent(getActivity(), FragmentState.AUTH_SIGN_UP));
            }
        });

        tvRestorePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppState.me().setState(new AppState.AppStateEvent(getActivity(), FragmentState.AUTH_RESTORE_PASSWORD));
            }
        });
    }

    private void setHandlers() {
        setOttoHandler(ottoHandler);
    }

    private void login() {
        // Invalid input shows field errors and leaves the button enabled; no request is sent.
        if (!validate()) {
            onLoginFailed();
            return;
        }

        // Stays disabled through the whole chain. Only a sign-in, category, currency or network
        // error re-enables it.
        btnLogin.setEnabled(false);
        progressDialog.setIndeterminate(true);
        // The dialog stays up until an error handler dismisses it; on success the activity is
        // finished instead.
        progressDialog.show();

        String email = etEmail.getText().toString();
        String password = etPassword.getText().toString();

        // The reply arrives as SIGN_IN_SUCCESS, SIGN_IN_ERROR or RETROFIT_ERROR.
        AuthService.me().signin(email, password);
    }

    /**
     * Called by every error subscriber; onLoginFailed does the same after a failed validate.
     */
    public void onLoginError() {
        btnLogin.setEnabled(true);
    }

    public void onLoginFailed() {
        btnLogin.setEnabled(true);
    }

    /**
     * Both fields are checked on every call, so both errors can show at once.
     */
    public boolean validate() {
        boolean valid = true;

        String email = etEmail.getText().toString();
        String password = etPassword.getText().toString();

        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            etEmail.setError("Введите корректный Email-адрес");
            valid = false;
            etEmail.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.border_edittext_error));
        } else {
            etEmail.setError(null);
        }

        // Accepted length is 4 to 128 characters inclusive: 3 fails, 4 and 128 pass, 129 fails.
        if (password.isEmpty() || password.length() < 4 || password.length() > 128) {
            etPassword.setError("Длина пароля должна быть от 4 до 10 символов");
            valid = false;
            etPassword.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.border_edittext_error));
        } else {
            etPassword.setError(null);
        }

        return valid;
    }

    /**
     * Each subscriber answers one step of the chain started in login; the order of requests comes
     * from which reply starts which call.
     */
    private class OttoHandler extends AbstractOttoHandler {
        @Subscribe(MessageType.SIGN_IN_SUCCESS)
        public void signInSuccess(User user) {
            // The user is stored before categories are requested, so a later failure in the chain
            // still leaves the user saved.
            StorageUtils.me(context).saveUser(user, true, context);

            // requireContext throws if the fragment is no longer attached when this reply arrives.
            CategoryService.me(requireContext()).getAll(false);
        }

        /**
         * Rejected credentials: nothing has been saved, since saving happens only on success.
         */
        @Subscribe(MessageType.SIGN_IN_ERROR)
        public void signInError(String message) {

            onLoginError();
            progressDialog.dismiss();
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }

        @Subscribe(MessageType.CATEGORY_SUCCESS)
        public void getCategoriesSuccess(ArrayList<Category> categoryList) {
            // The category list itself is not used here; its arrival only starts the currency
            // step.
            CurrencyService.me().getAllAndUpdateUserCurrency(context);
        }

        /**
         * A category failure shows a toast and re-enables the login button. No currency request or
         * navigation follows.
         */
        @Subscribe(MessageType.CATEGORY_ERROR)
        public void getCategoriesError(String errorMessage) {
            onLoginError();
            progressDialog.dismiss();
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
        }

        @Subscribe(MessageType.CURRENCY_USER_SUCCESS)
        public void getUserCurrencySuccess(Currency currency) {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            // NEW_TASK with CLEAR_TASK clears the existing task, so back from MainActivity does
            // not return to sign-in.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

            getActivity().finish();
            // Done: this screen must not answer the categories the main screen asks for.
            unregOtto();
        }

        /**
         * Failure of the final step; the user is already saved by now, but the button is
         * re-enabled so the login can be retried.
         */
        @Subscribe(MessageType.CURRENCY_USER_ERROR)
        public void getUserCurrencyError(String errorMessage) {
            onLoginError();
            progressDialog.dismiss();
            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
        }

        /**
         * A network failure at any step of the chain ends it the same way as a rejected sign-in.
         */
        @Subscribe(MessageType.RETROFIT_ERROR)
        public void retrofitError(String message) {
            onLoginError();
            progressDialog.dismiss();
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
