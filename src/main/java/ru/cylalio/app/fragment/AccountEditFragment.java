/*
 * Shows an editable profile form that is filled from locally stored user settings, and sends the
 * edited values to the auth service; a password change is submitted the same way. onCreateView
 * sets the screen up in a fixed order: views are looked up, the stored profile is copied into a
 * User and onto the widgets, the toolbar is set, listeners are attached and the bus handler is
 * registered. Spinner positions, the picked date and the picked city are kept in fields until the
 * confirm button reads them. Replies arrive later as bus messages to the inner handler, which
 * closes the progress dialog and then either saves the result and leaves the screen or shows the
 * error.
 */
package ru.cylalio.app.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

import ru.cylalio.app.R;
import ru.cylalio.app.adapter.CitiesAutoCompleteAdapter;
import ru.cylalio.app.core.MessageType;
import ru.cylalio.app.core.model.City;
import ru.cylalio.app.core.model.auth.User;
import ru.cylalio.app.core.otto.AbstractOttoHandler;
import ru.cylalio.app.core.otto.Subscribe;
import ru.cylalio.app.core.service.AuthService;
import ru.cylalio.app.core.service.GeoService;
import ru.cylalio.app.core.storage.Configs;
import ru.cylalio.app.core.util.StorageUtils;
import ru.cylalio.app.listener.OnSingleClickListener;
import ru.cylalio.app.util.Utils;

public class AccountEditFragment extends AppFragment {
    private Context context;
    private ProgressDialog progressDialog;
    private View view;
    private LinearLayout accountForm;
    private TextInputLayout firstNameInputWrapper;
    private TextInputLayout lastNameInputWrapper;
    private TextInputLayout middleNameInputWrapper;
    private TextInputLayout emailInputWrapper;
    private TextInputLayout phoneInputWrapper;
    private TextInputLayout cityInputWrapper;
    private TextInputLayout otherContactInputWrapper;

    private Spinner spinnerSex, spinnerType;
    private CheckBox checkboxMailing;

    private View dobHolder;
    private TextView tvDob;
    private DatePickerDialog dobPickerDialog;
    private DatePickerDialog.OnDateSetListener dobPickerListener;

    private TextView tvErrorDetails;
    private Button confirmButton;
    private Button btnChangePassword;

    private LinearLayout passwordForm;
    private TextInputLayout currentPasswordWrapper;
    private TextInputLayout newPasswordWrapper;
    private TextInputLayout newPasswordAgainWrapper;
    /**
     * Decides what the confirm button submits: false sends the profile details, true sends the
     * password change.
     */
    private boolean isPasswordForm = false;

    private OttoHandler ottoHandler = new OttoHandler();
    private Toolbar toolbar;

    private User user;

    private AutoCompleteTextView tvCity;
    private TextWatcher cityTextWatcher;
    /**
     * Stays null until a suggestion is clicked, and any edit of the city text resets it to null,
     * so a typed but unpicked city is submitted as null.
     */
    private City selectedCity; // выбранный пользователем город

    /**
     * Sex id as it is submitted, which is the spinner position plus one, so the first entry is 1.
     */
    private int selectedSexId = 1;
    /**
     * Profile type index, equal to the spinner position (0 to 2).
     */
    private int selectedTypeId = 0;
    /**
     * Shown when no date is stored, and also used as a marker: if it still holds this value on
     * submit, updateUserDetails sends the stored date instead.
     */
    private String selectedDob = "2001-01-01";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_account_edit, null);
        context = getActivity();

        // init must come first because setData writes into the views it looks up. setListeners
        // runs after setData so the initial city text does not trigger the city watcher, which
        // would clear selectedCity and start a search.
        init();
        setData();
        decorate();
        setListeners();
        setHandlers();

        return view;
    }

    /**
     * Rebuilds the profile from stored config values rather than fetching it. The spinner-backed
     * ids are seeded from the stored values so that an untouched spinner submits what was stored,
     * and the model is kept in user for the date fallback in updateUserDetails.
     */
    private void setData() {
        User model = new User();
        User.UserDetails userDetails = model.new UserDetails();

        userDetails.setFirstname(Configs.me().getString(Configs.ConfigParameters.USER_FIRST_NAME));
        userDetails.setLastname(Configs.me().getString(Configs.ConfigParameters.USER_LAST_NAME));
        userDetails.setPatronymic(Configs.me().getString(Configs.ConfigParameters.USER_MIDDLE_NAME));
        userDetails.setEmail(Configs.me().getString(Configs.ConfigParameters.USER_EMAIL));
        userDetails.setPhone(Configs.me().getString(Configs.ConfigParameters.USER_PHONE));
        userDetails.setSex(Configs.me().getInt(Configs.ConfigParameters.USER_SEX));
        userDetails.setDob(Configs.me().getString(Configs.ConfigParameters.USER_DOB));
        userDetails.setType(Configs.me().getInt(Configs.ConfigParameters.USER_TYPE));

        Set<String> set = Configs.me().getStringSet(Configs.ConfigParameters.USER_TYPE_LIST);
        // The array order follows the iteration order of the stored set.
        userDetails.setTypeList(set.toArray(new String[set.size()]));
        userDetails.setPassport(Configs.me().getString(Configs.ConfigParameters.USER_PASSPORT));
        userDetails.setCityId(Configs.me().getLong(Configs.ConfigParameters.USER_CITY_ID));
        userDetails.setCity(Configs.me().getString(Configs.ConfigParameters.USER_CITY));
        userDetails.setMailing(Configs.me().getInt(Configs.ConfigParameters.USER_MAILING));
        userDetails.setOtherContact(Configs.me().getString(Configs.ConfigParameters.USER_OTHER_CONTACT));
        model.setProfile(userDetails);

        selectedSexId = userDetails.getSex();
        selectedTypeId = userDetails.getType();
        refreshScreen(model);

        this.user = model;
    }

    private void init() {
        // A single dialog is reused: it is shown on each submit and cancelled by the bus handlers.
        progressDialog = Utils.generateProgressDialog(context, false);

        accountForm = view.findViewById(R.id.account_edit_form);
        firstNameInputWrapper = view.findViewById(R.id.account_edit_first_name_wrapper);
        lastNameInputWrapper = view.findViewById(R.id.account_edit_last_name_wrapper);
        middleNameInputWrapper = view.findViewById(R.id.account_edit_middle_name_wrapper);
        phoneInputWrapper = view.findViewById(R.id.account_edit_phone_wrapper);
        emailInputWrapper = view.findViewById(R.id.account_edit_email_wrapper);
        cityInputWrapper = view.findViewById(R.id.account_edit_city_wrapper);
        otherContactInputWrapper = view.findViewById(R.id.account_edit_other_contact_wrapper);

        // пол
        spinnerSex = view.findViewById(R.id.spinnerSex);
        spinnerSex.setPrompt("Пол");
        // The order of the entries defines the ids: position 0 becomes id 1 and position 1 becomes
        // id 2, through the selection listener.
        String[] sexCategories = {"Мужской", "Женский"};
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, sexCategories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSex.setAdapter(dataAdapter);

        // тип профиля
        spinnerType = view.findViewById(R.id.spinnerType);
        // Its adapter is attached later, in refreshScreen.
        spinnerType.setPrompt("Тип профиля");

        // рассылка
        checkboxMailing = view.findViewById(R.id.checkboxMailing);

        // дата рождения
        dobHolder = view.findViewById(R.id.dobHolder);
        tvDob = view.findViewById(R.id.tvDob);
        initDobPicker();

        passwordForm = view.findViewById(R.id.account_edit_password_form);
        currentPasswordWrapper = view.findViewById(R.id.account_edit_password_current_wrapper);
        newPasswordWrapper = view.findViewById(R.id.account_edit_password_new_wrapper);
        newPasswordAgainWrapper = view.findViewById(R.id.account_edit_password_new_again_wrapper);

        // адаптер города
        tvCity = view.findViewById(R.id.account_edit_city);
        // Starts with an empty suggestion list; searchCitySuccess swaps in a new adapter that
        // holds the results.
        tvCity.setAdapter(new CitiesAutoCompleteAdapter(context, new ArrayList<City>()));

        tvErrorDetails = view.findViewById(R.id.error_details);
        btnChangePassword = view.findViewById(R.id.account_edit_change_form_btn);
        confirmButton = view.findViewById(R.id.account_edit_confirm_button);
        toolbar = view.findViewById(R.id.toolbar);
    }

    private void initDobPicker() {
        dobPickerListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // The picker reports months from zero, so the month is shifted before formatting.
                // For example, 2001, 0, 5 becomes month 1 and gives "2001-01-05".
                ++month;
                // Padding to two digits produces the same year-month-day shape that initDobPicker
                // parses from storage.
                selectedDob = String.format(
                        "%d-%s-%s",
                        year,
                        (month < 10) ? "0" + month : month,
                        (day < 10) ? "0" + day : day
                );
                tvDob.setText(selectedDob);
            }
        };

        // DatePickerDialog uses zero-based months
        int year = 2001;
        int month = 0;
        int day = 1;

        // The stored date must split on dashes into three numbers; for example, "1990-07-15" opens
        // the picker at 1990, month index 6, day 15. A value without three numeric parts throws
        // from the array index or from parseInt.
        String dob = Configs.me().getString(Configs.ConfigParameters.USER_DOB);
        if (dob != null && !dob.isEmpty()) {
            String[] dateParts = dob.split("-");
            year = Integer.parseInt(dateParts[0]);
            month = Integer.parseInt(dateParts[1]) - 1;
            day = Integer.parseInt(dateParts[2]);
        }

        dobPickerDialog = new DatePickerDialog(context, dobPickerListener, year, month, day);
    }

    private void setListeners() {

        // пол
        spinnerSex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Turns the position into the 1-based id, so position 0 gives 1.
                selectedSexId = position + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The index is kept, but updateUserDetails sends the label of the selected entry
                // instead.
                selectedTypeId = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        dobHolder.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dobPickerDialog.show();
            }
        });

        // авто-комплит город
        cityTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit invalidates an earlier pick: selectedCity becomes null and the text
                // turns red until a suggestion is clicked again.
                selectedCity = null;
                tvCity.setTextColor(Color.RED);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString().trim();
                // A search starts only when the trimmed input has two or more characters; "M" or
                // blank input returns without a request. Results come back as CITY_LIST_SUCCESS.
                if (input.isEmpty() || input.length() < 2) {
                    return;
                }
                GeoService.me().findCityByName(input);
            }
        };
        tvCity.addTextChangedListener(cityTextWatcher);

        tvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The watcher is detached while the chosen name is written, because otherwise that
                // setText would null selectedCity, turn the text red and start a new search. It is
                // reattached right after.
                tvCity.removeTextChangedListener(cityTextWatcher);
                selectedCity = (City) parent.getItemAtPosition(position);
                tvCity.setText(selectedCity.getName());
                tvCity.setTextColor(Color.BLACK);
                tvCity.addTextChangedListener(cityTextWatcher);
            }
        });

        confirmButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (!isPasswordForm) {
                    updateUserDetails();
                } else {
                    changePassword();
                }

                // hide keyboard if shown
                if (getActivity().getCurrentFocus() != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
            }
        });

        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the same validation and request as the confirm button in password mode, but
                // does not hide the keyboard.
                changePassword();
            }
        });
    }

    private void setHandlers() {
        // Passes the handler to AppFragment's setOttoHandler; its Subscribe-annotated methods are
        // what receive the service replies below.
        setOttoHandler(ottoHandler);
    }

    private void decorate() {
        initToolbar();
        // The error line stays hidden until a profile update error arrives.
        tvErrorDetails.setVisibility(View.GONE);
    }

    private void initToolbar() {
        toolbar.setTitle(R.string.title_edit_profile);
        toolbar.setNavigationIcon(R.drawable.back_arrow);
        // The back arrow hands control to the activity's own back handling.
        toolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed());
    }

    /**
     * Attaches a fresh type adapter on every call and then selects the entry. Sex is stored
     * 1-based, so one is subtracted, while type is stored 0-based and used as is; a null value in
     * either falls back to the first entry. Mailing is checked only when the stored value is
     * exactly 1, and the date shows the stored value or else the default.
     */
    private void refreshScreen(User model) {
        // тип профиля в спинере (Физическое лицо, Юридическое лицо, ИП)
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, Arrays.asList("Физическое лицо", "Юридическое лицо", "И.П."));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerType.setAdapter(adapter);

        User.UserDetails profile = model.getProfile();

        Utils.setTextToInputLayout(firstNameInputWrapper, profile.getFirstname());
        Utils.setTextToInputLayout(lastNameInputWrapper, profile.getLastname());
        Utils.setTextToInputLayout(middleNameInputWrapper, profile.getPatronymic());
        Utils.setTextToInputLayout(emailInputWrapper, profile.getEmail());
        Utils.setTextToInputLayout(cityInputWrapper, profile.getCity());
        Utils.setTextToInputLayout(phoneInputWrapper, profile.getPhone());
        Utils.setTextToInputLayout(otherContactInputWrapper, profile.getOtherContact());
        spinnerSex.setSelection((profile.getSex() != null) ? profile.getSex() - 1 : 0, true);
        spinnerType.setSelection((profile.getType() != null) ? profile.getType() : 0, true);
        checkboxMailing.setChecked(profile.getMailing() == 1);
        tvDob.setText((profile.getDob() != null && !profile.getDob().isEmpty()) ? profile.getDob() : selectedDob);
    }

    private boolean isRequiredFields() {
        String error = getString(R.string.Required_field);
        // every field is checked so that all errors are shown at once
        boolean firstNameFilled = Utils.checkTextInputLayoutValueRequirement(firstNameInputWrapper, error);
        boolean lastNameFilled = Utils.checkTextInputLayoutValueRequirement(lastNameInputWrapper, error);
        boolean middleNameFilled = Utils.checkTextInputLayoutValueRequirement(middleNameInputWrapper, error);
        boolean emailFilled = Utils.checkTextInputLayoutValueRequirement(emailInputWrapper, error);
        boolean phoneFilled = Utils.checkTextInputLayoutValueRequirement(phoneInputWrapper, error);
        // Other contact and city are not among the required fields.
        return firstNameFilled
                && lastNameFilled
                && middleNameFilled
                && emailFilled
                && phoneFilled;
    }

    private boolean isRequiredPasswordFields() {
        String error = getString(R.string.Required_field);
        boolean currentFilled = Utils.checkTextInputLayoutValueRequirement(currentPasswordWrapper, error);
        boolean newFilled = Utils.checkTextInputLayoutValueRequirement(newPasswordWrapper, error);
        boolean newAgainFilled = Utils.checkTextInputLayoutValueRequirement(newPasswordAgainWrapper, error);

        // The match check runs only when both new-password fields passed the required check. A
        // mismatch marks both fields and returns false, while a match clears the errors on both.
        if (newFilled && newAgainFilled) {
            if (!(Utils.getTextFromInputLayout(newPasswordWrapper).equals(Utils.getTextFromInputLayout(newPasswordAgainWrapper)))) {
                newPasswordWrapper.setErrorEnabled(true);
                newPasswordAgainWrapper.setErrorEnabled(true);
                newPasswordWrapper.setError(getString(R.string.The_entries_must_match));
                newPasswordAgainWrapper.setError(getString(R.string.The_entries_must_match));
                return false;
            } else {
                newPasswordWrapper.setErrorEnabled(false);
                newPasswordAgainWrapper.setErrorEnabled(false);
            }
        }

        return currentFilled && newFilled && newAgainFilled;
    }

    private void updateUserDetails() {
        // Stops without a request when a required field is empty; the check has already put the
        // error on each empty field.
        if (!isRequiredFields()) {
            return;
        }
        progressDialog.show();
        // The type is sent as the label of the selected entry. The date falls back to the stored
        // profile date while selectedDob still equals the default, so an untouched picker resends
        // the stored value. selectedCity may be null here.
        AuthService.me().updateProfileDetails(
                Utils.getTextFromInputLayout(firstNameInputWrapper),
                Utils.getTextFromInputLayout(lastNameInputWrapper),
                Utils.getTextFromInputLayout(middleNameInputWrapper),
                Utils.getTextFromInputLayout(emailInputWrapper),
                Utils.getTextFromInputLayout(phoneInputWrapper),
                Utils.getTextFromInputLayout(otherContactInputWrapper),
                selectedSexId,
                spinnerType.getSelectedItem().toString(),
                checkboxMailing.isChecked(),
                (selectedDob.equals("2001-01-01")) ? user.getProfile().getDob() : selectedDob,
                selectedCity);
    }

    private void changePassword() {
        if (!isRequiredPasswordFields()) {
            return;
        }
        // The dialog is cancelled by the password success or error handler, or by the retrofit
        // error handler.
        progressDialog.show();
        AuthService.me().changePassword(
                Utils.getTextFromInputLayout(currentPasswordWrapper),
                Utils.getTextFromInputLayout(newPasswordWrapper),
                Utils.getTextFromInputLayout(newPasswordWrapper)
        );
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard when leaving the screen, so it does not stay open over the next one.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    //<=====- OTTO HANDLER -=====>
    private class OttoHandler extends AbstractOttoHandler {

        @Subscribe(MessageType.PROFILE_UPDATE_SUCCESS)
        public void updateProfileSuccess(User model) {
            // Stores the returned user first, so the config values that setData reads reflect the
            // update. It then refreshes the widgets, closes the dialog and leaves the screen.
            StorageUtils.me(requireContext()).saveUser(model, false, context);
            refreshScreen(model);
            progressDialog.cancel();
            getActivity().onBackPressed();
        }

        @Subscribe(MessageType.PROFILE_UPDATE_ERROR)
        public void updateProfileError(String errorMsg) {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            // The server message may contain HTML; it is converted to text and shown in the error
            // line under the form, and the screen stays open for another try.
            tvErrorDetails.setText(Utils.convertHtmlToText(errorMsg));
            tvErrorDetails.setVisibility(View.VISIBLE);
        }

        @Subscribe(MessageType.PROFILE_PASSWORD_CHANGE_SUCCESS)
        public void changePasswordSuccess(String message) {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            // Leaves the screen only after success; on error the form stays open.
            getActivity().onBackPressed();
        }

        @Subscribe(MessageType.PROFILE_PASSWORD_CHANGE_ERROR)
        public void changePasswordError(String errorMessage) {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
        }

        @Subscribe(MessageType.RETROFIT_ERROR)
        public void retrofitError(String message) {
            // A request failure for either kind of submit shows the message and closes the dialog,
            // leaving the form as it was.
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            if (progressDialog != null) {
                progressDialog.cancel();
            }
        }

        @Subscribe(MessageType.CITY_LIST_SUCCESS)
        public void searchCitySuccess(ArrayList<City> citiesResult) {
            // Each result list gets a new adapter instead of updating the current one, which
            // replaces the suggestions from the previous search.
            CitiesAutoCompleteAdapter adapter = new CitiesAutoCompleteAdapter(context, citiesResult);
            tvCity.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }
}
