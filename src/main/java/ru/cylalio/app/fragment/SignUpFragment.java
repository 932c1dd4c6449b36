/*
 * The form is checked locally, then its fields go to AuthService, and the answers come back only
 * as bus messages to OttoHandler, which is passed to setOttoHandler from onCreateView. Each
 * success message starts the next request (sign-up, then categories, then currency), and every
 * error message goes to onSignUpFailed. The views, the progress dialog and the context are
 * captured in onCreateView and shared with the handler methods, so those methods assume
 * onCreateView has already run.
 */
package ru.cylalio.app.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Objects;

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

/**
 * Registration of a new account through AuthService. A successful sign-up continues as a sign-in
 * does: save the user, load categories, load and update the user's currency, then open
 * MainActivity in a new task.
 */
public class SignUpFragment extends AppFragment {

    private EditText etFirstName;
    private EditText etLastName;
    private EditText etMiddleName;
    private EditText etEmail;
    private EditText etPhone;
    private EditText etPassword;
    private EditText etPasswordAgain;
    private Button btnSignUp;

    private View view;
    private ProgressDialog progressDialog;
    private Context context;

    /**
     * Built together with the fragment so its methods reach the fragment's fields, but it is only
     * handed on in setHandlers.
     */
    private OttoHandler ottoHandler = new OttoHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onOptionsItemSelected never receives the toolbar's up button.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, and kept in a field because init looks up every widget in it.
        view = inflater.inflate(R.layout.fragment_sign_up, null);

        // Kept because the handler methods show toasts and save the user with it long after this
        // call.
        context = getActivity();

        ActivityUtil.makeStatusBarColorPrimary(getActivity(), false);

        // Order matters: init fills the widgets that setListeners uses, and the handler is set
        // last, once every field it touches exists.
        init();
        setListeners();
        setHandlers();

        return view;
    }

    private void init() {
        Toolbar toolbarSignUp = view.findViewById(R.id.toolbar_sign_up);

        // requireNonNull fails at once if the fragment has no activity; the cast assumes an
        // AppCompatActivity host.
        Objects.requireNonNull((AppCompatActivity) getActivity()).setSupportActionBar(toolbarSignUp);
        // The action bar is read again after setSupportActionBar, so it is the one wrapping the
        // toolbar just set.
        Objects.requireNonNull(((AppCompatActivity) getActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(((AppCompatActivity) getActivity()).getSupportActionBar()).setHomeAsUpIndicator(R.drawable.ic_registration_back);

        etFirstName = view.findViewById(R.id.input_first_name);
        etLastName = view.findViewById(R.id.input_last_name);
        etMiddleName = view.findViewById(R.id.input_middle_name);
        etEmail = view.findViewById(R.id.input_email);
        etPhone = view.findViewById(R.id.input_phone);
        etPassword = view.findViewById(R.id.input_password);
        etPasswordAgain = view.findViewById(R.id.input_password_again);
        btnSignUp = view.findViewById(R.id.btn_create_account);
        // Made once and reused for every attempt: signUp shows it and onSignUpFailed dismisses it.
        progressDialog = new ProgressDialog(getActivity(), R.style.AppTheme_Dark_Dialog);
    }

    private void setListeners() {
        btnSignUp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                signUp();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow behaves like back, returning to whatever screen opened sign-up.
            getActivity().onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setHandlers() {
        setOttoHandler(ottoHandler);
    }

    private void signUp() {
        // validate marks all bad fields before returning, so the request is only sent with a
        // complete form.
        if (!validate()) {
            return;
        }

        // Stays disabled through the whole chain. Only an error re-enables it.
        btnSignUp.setEnabled(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();

        // The result does not come back here but as SIGN_UP_SUCCESS or SIGN_UP_ERROR to
        // OttoHandler; both password fields are sent.
        AuthService.me().signup(
                etFirstName.getText().toString(),
                etLastName.getText().toString(),
                etMiddleName.getText().toString(),
                etEmail.getText().toString(),
                etPhone.getText().toString(),
                etPassword.getText().toString(),
                etPasswordAgain.getText().toString());
    }

    /**
     * The shared end of every failure in the chain: it undoes the disabled button and dialog from
     * signUp and shows the message given.
     */
    private void onSignUpFailed(String message) {
        btnSignUp.setEnabled(true);
        progressDialog.dismiss();
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * First and last name, email, phone and a password of 4 to 128 characters typed twice the same
     * are required; the middle name may stay empty.
     */
    public boolean validate() {
        // Uses &= rather than && so every check still runs and sets its own error; an empty first
        // name and a bad email show two errors at once.
        boolean valid = requireText(etFirstName, "Введите имя");
        valid &= requireText(etLastName, "Введите фамилию");
        valid &= requireText(etPhone, "Введите телефон");

        String email = etEmail.getText().toString();
        // The email is not trimmed, so a trailing space makes the pattern fail.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            etEmail.setError("Введите корректный Email-адрес");
            valid = false;
        }

        String password = etPassword.getText().toString();
        // Length counts Java chars, so "abc" (3) fails; the match check runs only when the length
        // passes, so a short password shows a single error.
        if (password.length() < 4 || password.length() > 128) {
            etPassword.setError("Длина пароля должна быть от 4 до 128 символов");
            valid = false;
        } else if (!password.equals(etPasswordAgain.getText().toString())) {
            etPasswordAgain.setError("Пароли не совпадают");
            valid = false;
        }

        return valid;
    }

    private boolean requireText(EditText editText, String error) {
        // trim makes input of only spaces count as empty.
        if (editText.getText().toString().trim().isEmpty()) {
            editText.setError(error);
            return false;
        }
        return true;
    }

    /**
     * The bus picks each method by message type and parameter type; the steps run sign-up,
     * categories, currency, and any error message stops the chain.
     */
    private class OttoHandler extends AbstractOttoHandler {
        @Subscribe(MessageType.SIGN_UP_SUCCESS)
        public void signUpSuccess(User user) {
            // The user is stored before the categories are requested.
            StorageUtils.me(context).saveUser(user, true, context);

            // requireContext throws if the fragment is no longer attached when the message
            // arrives.
            CategoryService.me(requireContext()).getAll(false);
        }

        @Subscribe(MessageType.SIGN_UP_ERROR)
        public void signUpError(String message) {
            onSignUpFailed(message);
        }

        @Subscribe(MessageType.CATEGORY_SUCCESS)
        public void getCategoriesSuccess(ArrayList<Category> categoryList) {
            // The category list is not used here; its arrival only starts the currency step.
            CurrencyService.me().getAllAndUpdateUserCurrency(context);
        }

        @Subscribe(MessageType.CATEGORY_ERROR)
        public void getCategoriesError(String errorMessage) {
            onSignUpFailed(errorMessage);
        }

        @Subscribe(MessageType.CURRENCY_USER_SUCCESS)
        public void getUserCurrencySuccess(Currency currency) {
            // NEW_TASK with CLEAR_TASK drops every activity already in the task, so back from
            // MainActivity cannot return to sign-up.
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

            getActivity().finish();
            // Done: this screen must not answer the categories the main screen asks for.
            unregOtto();
        }

        /**
         * A network error at any step ends the chain the same way as the other error messages.
         */
        @Subscribe(MessageType.RETROFIT_ERROR)
        public void retrofitError(String message) {
            onSignUpFailed(message);
        }
    }
}
