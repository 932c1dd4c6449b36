package ru.cylalio.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.cylalio.app.AppRunner;
import ru.cylalio.app.activity.main.MainActivity;
import ru.cylalio.app.core.storage.Configs;
import ru.cylalio.stubserver.ShopServer;

/** Where the launcher sends a user, as the root of a fresh task. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private ShopServer server;
    private ActivityController<SplashActivity> splash;

    /** The version check reads the replacement server's store page, which lists the installed version: no update is offered. */
    @Before
    public void startServer() throws Exception {
        AppRunner.freshApp();
        server = ShopServer.startForApp();
    }

    /** Destroying the splash screen takes its handler off the app-wide bus before the next test. */
    @After
    public void stopSplashAndServer() {
        if (splash != null) splash.destroy();
        server.shutdown();
    }

    @Test
    public void newUserLandsOnSignIn() throws Exception {
        Intent next = nextScreenFromSplash();

        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                next.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Test
    public void signedInUserLandsOnMainScreen() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong(Configs.ConfigParameters.USER_ID.name(), 7)
                .putString(Configs.ConfigParameters.USER_EMAIL.name(), "anna@example.org")
                .putString(Configs.ConfigParameters.AUTH_TOKEN.name(), "token-7")
                .commit();

        Intent next = nextScreenFromSplash();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                next.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /** Starts the splash screen and runs the main looper until it opens the next screen (60 s at most). */
    private Intent nextScreenFromSplash() throws InterruptedException {
        splash = Robolectric.buildActivity(SplashActivity.class).setup();
        long end = System.currentTimeMillis() + 60000;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(splash.get()).getNextStartedActivity();
            Thread.sleep(50);
        }
        assertNotNull("the splash screen opened no screen", next);
        return next;
    }
}
