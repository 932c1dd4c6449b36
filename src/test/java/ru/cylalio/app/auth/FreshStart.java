package ru.cylalio.app.auth;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowToast;

import ru.cylalio.app.AppRunner;
import ru.cylalio.app.activity.AuthActivity;

/** The app from its start, as a new user or as the signed-in buyer. */
final class FreshStart {

    private FreshStart() {
    }

    static AppRunner start() throws Exception {
        AppRunner app = AppRunner.start();
        reach(app, AuthActivity.class);
        return app;
    }

    static AppRunner startSignedIn() throws Exception {
        AppRunner app = start();
        app.signIn();
        return app;
    }

    /** Lets the app settle until this holds: the app may wait on the server longer than one settle (2 min at most). */
    static void until(AppRunner app, BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 120000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) app.settle();
    }

    static void reach(AppRunner app, Class<? extends Activity> screen) throws Exception {
        until(app, () -> screen.isInstance(app.activity));
        assertEquals(screen, app.activity.getClass());
    }

    /** The latest toast's text, once one has been shown: a toast changes nothing on the screen that settle watches. */
    static String toast(AppRunner app) throws Exception {
        until(app, () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }
}
