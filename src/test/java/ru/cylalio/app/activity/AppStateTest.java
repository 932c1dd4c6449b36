/*
 * Robolectric tests of AppState on the sign-in activity, without the main screen. Setup resets the
 * app through AppRunner.freshApp, and teardown destroys the screens. One test sends a PAYMENT_PAGE
 * event with a url and an id. It checks that the payment fragment's WebView loaded that url and
 * that AppState reports the payment state. The other test checks that back after the same event
 * returns to the same sign-in fragment instance, with the stack and the state both back to one
 * level.
 */
package ru.cylalio.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.cylalio.app.AppRunner;
import ru.cylalio.app.AppState;
import ru.cylalio.app.FragmentState;
import ru.cylalio.app.R;
import ru.cylalio.app.fragment.PaymentFragment;
import ru.cylalio.app.fragment.SignInFragment;

/** AppState's rules, on the sign-in host: params reach the target's @AppStateParam method, back pops state and fragment together. */
@RunWith(RobolectricTestRunner.class)
public class AppStateTest {

    private static final String PAYMENT_URL = "http://localhost/payment/42";

    @Before
    public void freshApp() throws Exception {
        AppRunner.freshApp();
    }

    @After
    public void destroyScreens() {
        AppRunner.destroyAllBut(null);
    }

    @Test
    public void paramsReachTheAppStateParamMethodBeforeTheFragmentIsShown() {
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();

        AppState.me().setState(new AppState.AppStateEvent(activity, FragmentState.PAYMENT_PAGE, PAYMENT_URL, "42"));
        // Idling the main looper runs whatever the state change queued there before the current
        // fragment is read.
        shadowOf(Looper.getMainLooper()).idle();

        // PaymentFragment loads the url it was given while it creates its view.
        PaymentFragment payment = (PaymentFragment) activity.getCurrentFragment();
        WebView webView = payment.requireView().findViewById(R.id.webViewPayment);
        // The WebView shadow's last loaded url shows that the url passed in the event reached the
        // fragment by the time its view was created.
        assertEquals(PAYMENT_URL, shadowOf(webView).getLastLoadedUrl());
        assertSame(FragmentState.PAYMENT_PAGE, AppState.me().getCurrentFragmentState());
    }

    @Test
    public void backPopsStateAndFragmentTogether() {
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // Setup may leave the first fragment transaction queued, so the looper is idled before
        // reading the current fragment.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment signIn = activity.getCurrentFragment();
        assertTrue(signIn instanceof SignInFragment);
        assertSame(FragmentState.AUTH_SIGN_IN, AppState.me().getCurrentFragmentState());

        AppState.me().setState(new AppState.AppStateEvent(activity, FragmentState.PAYMENT_PAGE, PAYMENT_URL, "42"));
        shadowOf(Looper.getMainLooper()).idle();
        // Two fragments are now on the stack: payment on top of sign-in.
        assertEquals(2, activity.getFragmentStackCount());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // assertSame requires the very same instance, so back must have popped the payment
        // fragment instead of creating a new sign-in screen.
        assertSame(signIn, activity.getCurrentFragment());
        assertTrue(signIn.isAdded());
        assertEquals(1, activity.getFragmentStackCount());
        // The state went back together with the fragment, not only the fragment stack.
        assertSame(FragmentState.AUTH_SIGN_IN, AppState.me().getCurrentFragmentState());
    }
}
