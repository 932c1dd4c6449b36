/*
 * Signs the buyer in before each test and waits for the main screen, then starts a log-out from
 * one of three places with AppRunner clicks and settles. Every path ends in one shared check. It
 * asserts the stored user is signed in, presses the positive button of the latest dialog, waits
 * through FreshStart.reach for AuthActivity and asserts the stored user is now signed out. The app
 * and its server are stopped after each test.
 */
package ru.cylalio.app.auth;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.cylalio.app.AppRunner;
import ru.cylalio.app.R;
import ru.cylalio.app.activity.AuthActivity;
import ru.cylalio.app.activity.main.MainActivity;
import ru.cylalio.app.core.util.StorageUtils;

/** Logging out, confirmed, from each place that offers it: the user is forgotten and the sign-in screen opens. */
@RunWith(RobolectricTestRunner.class)
public class LogOutTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private AppRunner app;

    @Before
    public void signIn() throws Exception {
        // startSignedIn has already reached AuthActivity and signed in; reach then waits, up to
        // two minutes, for MainActivity, whose drawer and bottom navigation the tests use.
        app = FreshStart.startSignedIn();
        FreshStart.reach(app, MainActivity.class);
    }

    @After
    public void stopServer() throws IOException {
        app.stop();
    }

    @Test
    public void fromTheAccountScreen() throws Exception {
        openProfileTab();
        app.click(R.id.btn_account);
        app.click(R.id.account_login_logout_btn);

        confirmAndExpectSignIn();
    }

    @Test
    public void fromTheDrawerHeader() throws Exception {
        // Passing false opens the drawer without animation; the settle that follows runs the main
        // looper before logoutHolder in its header is clicked.
        app.<DrawerLayout>view(R.id.drawer_layout).openDrawer(GravityCompat.START, false);
        app.settle();
        app.click(R.id.logoutHolder);

        confirmAndExpectSignIn();
    }

    @Test
    public void fromTheProfileMenu() throws Exception {
        openProfileTab();
        app.click(R.id.btn_logout);

        confirmAndExpectSignIn();
    }

    private void openProfileTab() throws Exception {
        app.<BottomNavigationView>view(R.id.bottom_navigation).setSelectedItemId(R.id.navigation_profile);
        app.settle();
    }

    private void confirmAndExpectSignIn() throws Exception {
        // Checked before confirming, so the later assertion shows that the confirm cleared the
        // user, not the click that opened the dialog; the latest dialog is taken to be the
        // confirmation that click opened.
        assertTrue(StorageUtils.me(context).isLoggedIn(context));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FreshStart.reach(app, AuthActivity.class);
        app.view(R.id.input_email);
        assertTrue(!StorageUtils.me(context).isLoggedIn(context));
    }
}
