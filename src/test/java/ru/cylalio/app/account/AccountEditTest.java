/*
 * Drives the account edit screen through the running app and checks what the replacement shop
 * server holds. Each test starts signed in as the seeded buyer, opens the profile tab, the account
 * screen and then its edit form. Server state is read back through a separate sign-in, so a saved
 * change is checked on the server and not only on screen. Every test stops the app and server
 * after it.
 */
package ru.cylalio.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.cylalio.app.AppRunner;
import ru.cylalio.app.R;
import ru.cylalio.app.fragment.AccountEditFragment;
import ru.cylalio.app.fragment.AccountFragment;
import ru.cylalio.stubserver.ShopServer;

/** Editing the profile and changing the password, saved on the server. */
@RunWith(RobolectricTestRunner.class)
public class AccountEditTest {

    private AppRunner app;

    @Before
    public void openEditing() throws Exception {
        // Spinners select through their layout here, so the form reads the chosen row as it would
        // on a device.
        app = AppRunner.startOnMainScreenWithDeviceSpinners();
        Screens.openProfileTab(app);
        app.click(R.id.btn_account);
        Screens.reach(app, AccountFragment.class);
        app.click(R.id.tvChange);
        Screens.reach(app, AccountEditFragment.class);
    }

    @After
    public void stop() throws Exception {
        if (app != null) app.stop();
    }

    @Test
    public void savesTheProfileOnTheServer() throws Exception {
        // The form's fields sit inside TextInputLayout wrappers; the helper types into each
        // wrapper's edit text.
        type(R.id.account_edit_first_name_wrapper, "Мария");
        type(R.id.account_edit_phone_wrapper, "+79995550000");
        type(R.id.account_edit_other_contact_wrapper, "telegram @maria");
        // Per the checks below, sex position 0 is saved as 1, while type position 2 is saved as 2.
        app.<Spinner>view(R.id.spinnerSex).setSelection(0);
        app.<Spinner>view(R.id.spinnerType).setSelection(2);
        app.<CheckBox>view(R.id.checkboxMailing).setChecked(false);
        app.click(R.id.dobHolder);
        DatePickerDialog dob = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 5 is June, saved as 1991-06-07.
        dob.updateDate(1991, 5, 7);
        dob.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AutoCompleteTextView city = app.view(R.id.account_edit_city);
        city.setText("Каз");
        // Typing starts a city search; the wait ends once the adapter holds exactly one match.
        Screens.until(app, "the cities found", () -> city.getAdapter().getCount() == 1);
        // A settle after each step lets the popup and its list lay out before the next step uses
        // them.
        city.showDropDown();
        app.settle();
        city.setListSelection(0);
        app.settle();
        city.performCompletion();
        app.settle();
        app.click(R.id.account_edit_confirm_button);

        Screens.reach(app, AccountFragment.class);
        // The city on the account screen appears only after the server's answer, hence the wait.
        Screens.until(app, "the saved city shown", () -> "Казань".equals(app.<TextView>view(R.id.account_city).getText().toString()));
        assertTrue(app.<TextView>view(R.id.account_name).getText().toString().contains("Мария"));
        // The profile is read through the other sign-in's session, not from the app's own screens.
        JSONObject saved = ((JSONObject) Screens.get(app, site(), "api-profile")).getJSONObject("profile");
        assertEquals("Мария", saved.getString("firstname"));
        assertEquals("+79995550000", saved.getString("phone"));
        assertEquals("telegram @maria", saved.getString("otherContact"));
        assertEquals(1, saved.getInt("sex"));
        assertEquals(2, saved.getInt("type"));
        // The unchecked mailing box is saved as 0.
        assertEquals(0, saved.getInt("mailing"));
        assertEquals("1991-06-07", saved.getString("dob"));
        assertEquals("Казань", saved.getString("city"));
    }

    @Test
    public void changesThePassword() throws Exception {
        typePasswords(ShopServer.BUYER_PASSWORD, "newpass1", "newpass1");
        app.click(R.id.account_edit_change_form_btn);

        Screens.reach(app, AccountFragment.class);
        // The change took effect on the server: signing in elsewhere works with the new password
        // and fails with the old.
        assertNotNull(Screens.otherDevice(app, ShopServer.BUYER_EMAIL, "newpass1"));
        assertNull(Screens.otherDevice(app, ShopServer.BUYER_EMAIL, ShopServer.BUYER_PASSWORD));
    }

    @Test
    public void refusesARepeatThatDiffers() throws Exception {
        typePasswords(ShopServer.BUYER_PASSWORD, "newpass1", "newpass2");
        app.click(R.id.account_edit_change_form_btn);

        // A differing repeat is refused in the form, with the error on the repeat field.
        assertEquals("Введённые значения должны совпадать",
                app.<TextInputLayout>view(R.id.account_edit_password_new_again_wrapper).getError().toString());
        assertTrue(app.current() instanceof AccountEditFragment);
        // The old password still signs in, so nothing reached the server.
        assertNotNull(site());
    }

    /** The shop refuses a wrong current password: its reason is shown and the form stays. */
    @Test
    public void showsTheShopsRefusal() throws Exception {
        typePasswords("wrong-one", "newpass1", "newpass1");
        app.click(R.id.account_edit_change_form_btn);

        // The refusal comes back as a toast, so the test waits until one is shown.
        Screens.until(app, "the shop's answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Неверный текущий пароль", ShadowToast.getTextOfLatestToast());
        assertTrue(app.current() instanceof AccountEditFragment);
        assertNotNull(site());
    }

    /**
     * Returns a non-null result while the buyer's seeded password still signs in.
     */
    private String site() throws Exception {
        return Screens.otherDevice(app, ShopServer.BUYER_EMAIL, ShopServer.BUYER_PASSWORD);
    }

    private void typePasswords(String current, String password, String repeat) {
        type(R.id.account_edit_password_current_wrapper, current);
        type(R.id.account_edit_password_new_wrapper, password);
        type(R.id.account_edit_password_new_again_wrapper, repeat);
    }

    private void type(int wrapperId, String text) {
        app.<TextInputLayout>view(wrapperId).getEditText().setText(text);
    }
}
