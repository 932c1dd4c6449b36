/*
 * Robolectric tests of the account screen, reached from the main screen through the profile tab's
 * account button. Each test gets a fresh runner from setup, which waits until the profile block is
 * shown, so the tests can read fields filled from the stub server's buyer and follow the screen's
 * links. Teardown stops the runner.
 */
package ru.cylalio.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.cylalio.app.AppRunner;
import ru.cylalio.app.R;
import ru.cylalio.app.fragment.AccountEditFragment;
import ru.cylalio.app.fragment.AccountFragment;
import ru.cylalio.app.fragment.OrdersHistoryFragment;
import ru.cylalio.app.fragment.SettingsFragment;
import ru.cylalio.app.fragment.WishListFragment;

/** The account screen: the profile the shop keeps, and the ways on from it. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private AppRunner app;

    @Before
    public void openAccount() throws Exception {
        app = AppRunner.startOnMainScreenWithDeviceSpinners();
        Screens.openProfileTab(app);
        app.click(R.id.btn_account);
        Screens.reach(app, AccountFragment.class);
        // The account fragment can be resumed before its profile is filled in, so waiting until
        // the user-info block is shown keeps the text checks from reading empty views.
        Screens.until(app, "the profile shown", () -> app.activity.findViewById(R.id.account_user_info).isShown());
    }

    @After
    public void stop() throws Exception {
        // The null check is there because setup can throw before the runner is assigned, and a
        // second exception here would hide the first one.
        if (app != null) app.stop();
    }

    @Test
    public void showsTheProfileFromTheServer() throws Exception {
        assertTrue(text(R.id.account_name).contains("Покупаева"));
        assertEquals("Женский", text(R.id.account_sex));
        assertEquals("Москва", text(R.id.account_city));
        assertEquals("Физическое лицо", text(R.id.account_profile_type));
        assertEquals("buyer@shop.example", text(R.id.account_email));
        assertEquals("+79990000001", text(R.id.account_phone));
        // The bonus figure and wording are the same as on the profile tab.
        assertEquals("500.0 баллов", text(R.id.tv_sum_bonus));
    }

    @Test
    public void leadsToSettingsOrdersWishListAndEdit() throws Exception {
        // Each link is followed and then backed out of, so the next click lands on the account
        // screen again. The edit link comes last, so nothing is clicked after it.
        app.click(R.id.account_settings);
        Screens.reach(app, SettingsFragment.class);
        Screens.back(app);
        app.click(R.id.tv_go_to_orders);
        Screens.reach(app, OrdersHistoryFragment.class);
        Screens.back(app);
        app.click(R.id.tv_see_favorite);
        Screens.reach(app, WishListFragment.class);
        Screens.back(app);
        app.click(R.id.tvChange);
        Screens.reach(app, AccountEditFragment.class);
    }

    /**
     * Reads a view's text by id as a String. The caller's id must belong to a TextView, since the
     * generic view lookup takes that type on trust.
     */
    private String text(int id) {
        return app.<TextView>view(id).getText().toString();
    }
}
