/*
 * Opens the sign-up form from the sign-in screen before each test, fills every field through fill
 * and submits it to ShopServer. A new email must end on MainActivity with that email and the first
 * name stored. The buyer's email, already known to the server, must produce the server's toast and
 * leave the form on AuthActivity with its button enabled and no user stored.
 */
package ru.cylalio.app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.cylalio.app.AppRunner;
import ru.cylalio.app.R;
import ru.cylalio.app.activity.AuthActivity;
import ru.cylalio.app.activity.main.MainActivity;
import ru.cylalio.app.core.storage.Configs;
import ru.cylalio.app.core.util.StorageUtils;
import ru.cylalio.stubserver.ShopServer;

/** Registering from the sign-in screen's sign-up button, against the replacement shop server. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private AppRunner app;

    @Before
    public void openSignUp() throws Exception {
        app = FreshStart.start();
        app.click(R.id.btn_signup);
    }

    @After
    public void stopServer() throws IOException {
        app.stop();
    }

    @Test
    public void newUserRegistersAndIsSignedIn() throws Exception {
        fill("maria@mail.example");
        app.click(R.id.btn_create_account);
        // reach waits through the server round trips behind the submit, up to two minutes, until
        // MainActivity is shown.
        FreshStart.reach(app, MainActivity.class);

        assertTrue(StorageUtils.me(context).isLoggedIn(context));
        assertEquals("maria@mail.example", Configs.me().getString(Configs.ConfigParameters.USER_EMAIL));
        assertEquals("Мария", Configs.me().getString(Configs.ConfigParameters.USER_FIRST_NAME));
    }

    @Test
    public void takenEmailShowsTheServersMessage() throws Exception {
        fill(ShopServer.BUYER_EMAIL);
        app.click(R.id.btn_create_account);

        assertEquals("Пользователь с таким E-Mail уже зарегистрирован", FreshStart.toast(app));
        assertTrue(app.activity instanceof AuthActivity);
        assertTrue(app.view(R.id.btn_create_account).isEnabled());
        // The failed registration must leave nothing behind that counts as signed in.
        assertTrue(!StorageUtils.me(context).isLoggedIn(context));
    }

    /**
     * Every field gets the same value in both tests except the email, so only the email decides
     * the outcome. Both password fields match, and the first name is what the successful test
     * reads back from Configs.
     */
    private void fill(String email) {
        app.type(R.id.input_first_name, "Мария");
        app.type(R.id.input_last_name, "Новикова");
        app.type(R.id.input_middle_name, "Ивановна");
        app.type(R.id.input_email, email);
        app.type(R.id.input_phone, "+79991234567");
        app.type(R.id.input_password, "secret1");
        app.type(R.id.input_password_again, "secret1");
    }
}
