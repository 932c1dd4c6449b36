/*
 * Robolectric tests of the currency spinner on the settings screen, which is reached through the
 * profile tab, the account screen and settings. Setup also signs the same buyer in through the
 * stub server's login API. The key this returns lets the tests read the stored currency and add
 * wishes the way another device would. Each test picks a currency by its symbol and waits for the
 * confirming toast. It then checks the spinner's flag, the currency id stored on the server, or a
 * wish-list price converted into dollars.
 */
package ru.cylalio.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ru.cylalio.app.AppRunner;
import ru.cylalio.app.R;
import ru.cylalio.app.core.model.Currency;
import ru.cylalio.app.fragment.AccountFragment;
import ru.cylalio.app.fragment.SettingsFragment;
import ru.cylalio.stubserver.ShopServer;

/** The currency setting: the shop's currencies with their flags; the choice is the user's on the server and prices follow it. */
@RunWith(RobolectricTestRunner.class)
public class CurrencyTest {

    private AppRunner app;
    /**
     * The second session's key, which is null when the login reply has no data object, as
     * Screens.otherDevice handles it.
     */
    private String site;

    @Before
    public void openSettings() throws Exception {
        app = AppRunner.startOnMainScreenWithDeviceSpinners();
        site = Screens.otherDevice(app, ShopServer.BUYER_EMAIL, ShopServer.BUYER_PASSWORD);
        Screens.openProfileTab(app);
        app.click(R.id.btn_account);
        Screens.reach(app, AccountFragment.class);
        app.click(R.id.account_settings);
        Screens.reach(app, SettingsFragment.class);
        // The spinner's items come from the server, so setup waits until there is at least one
        // before the tests count or select them.
        Screens.until(app, "the currencies", () -> app.<Spinner>view(R.id.settings_currency_selection_spinner).getCount() > 0);
    }

    @After
    public void stop() throws Exception {
        if (app != null) app.stop();
    }

    @Test
    public void savesTheChoiceOnTheServer() throws Exception {
        Spinner spinner = app.view(R.id.settings_currency_selection_spinner);
        // Five currencies are listed, and RUB is the selection the screen opens with.
        assertEquals(5, spinner.getCount());
        assertEquals("RUB", ((TextView) spinner.getSelectedView().findViewById(R.id.currency_symbol_name)).getText().toString());
        assertEquals(R.drawable.rub, flag(spinner));

        choose(spinner, "USD");

        // Waiting for the toast text means the later checks run only after the app has reported
        // the update.
        Screens.until(app, "the choice saved", () -> "Валюта обновлена".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.usd, flag(spinner));
        // The value is read back with the other session's key, which shows that the choice is
        // stored for the user and not just on this device. On the stub server USD is currency id
        // 2.
        assertEquals(2, ((JSONObject) Screens.get(app, site, "api-user-currency")).getLong("UserCurrency"));
    }

    @Test
    public void pricesFollowTheChosenCurrency() throws Exception {
        // The wish is added before switching, so the wish list opened afterwards has a priced
        // product to show in the new currency.
        Screens.wishElsewhere(app, site, 1);
        choose(app.view(R.id.settings_currency_selection_spinner), "USD");
        Screens.until(app, "the choice saved", () -> "Валюта обновлена".equals(ShadowToast.getTextOfLatestToast()));
        Screens.back(app);
        app.click(R.id.tv_see_favorite);

        // 1 200 руб at 90 руб the dollar
        Screens.showing(app, "13.33 $");
    }

    /**
     * Selects each position whose Currency symbol matches the given one. An unknown symbol leaves
     * the selection unchanged. The app is then settled before the caller waits on the result.
     */
    private void choose(Spinner spinner, String symbol) throws Exception {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((Currency) spinner.getItemAtPosition(i)).getSymbol().equals(symbol)) spinner.setSelection(i);
        }
        app.settle();
    }

    /**
     * Asks Robolectric's drawable shadow which resource the selected row's flag was created from,
     * so the check compares resource ids rather than images.
     */
    private static int flag(Spinner spinner) {
        ImageView flag = spinner.getSelectedView().findViewById(R.id.current_flag_icon);
        return shadowOf(flag.getDrawable()).getCreatedFromResId();
    }
}
