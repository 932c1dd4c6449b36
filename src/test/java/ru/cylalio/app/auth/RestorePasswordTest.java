/*
 * Starts the app on the sign-in screen before each test, opens the restore-password form from its
 * link and submits an email to ShopServer. A known email must show a confirmation text, disable
 * the reset button and leave one mail in the server's mailbox. An unknown one must show a toast,
 * keep the button enabled and leave no mail.
 */
package ru.cylalio.app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.cylalio.app.AppRunner;
import ru.cylalio.app.R;
import ru.cylalio.stubserver.ShopServer;

/** Restoring a password from the sign-in screen's link, against the replacement shop server. */
@RunWith(RobolectricTestRunner.class)
public class RestorePasswordTest {

    private AppRunner app;

    @Before
    public void openRestorePassword() throws Exception {
        app = FreshStart.start();
        app.click(R.id.link_reset_password);
    }

    @After
    public void stopServer() throws IOException {
        app.stop();
    }

    @Test
    public void knownEmailGetsANewPasswordByMail() throws Exception {
        app.type(R.id.input_login_or_email, ShopServer.BUYER_EMAIL);
        app.click(R.id.btn_reset);
        // The confirmation view is only shown once the server has answered, so this waits on it
        // becoming visible rather than on a single settle.
        FreshStart.until(app, () -> app.activity.findViewById(R.id.error_details).isShown());

        assertEquals("Новый пароль отправлен на " + ShopServer.BUYER_EMAIL, app.<TextView>view(R.id.error_details).getText().toString());
        assertFalse(app.view(R.id.btn_reset).isEnabled());
        assertEquals(1, app.server.mails(ShopServer.BUYER_EMAIL).size());
    }

    @Test
    public void unknownEmailIsRefused() throws Exception {
        app.type(R.id.input_login_or_email, "nobody@shop.example");
        app.click(R.id.btn_reset);

        assertEquals("Вы ввели неверный логин или E-Mail", FreshStart.toast(app));
        assertTrue(app.view(R.id.btn_reset).isEnabled());
        assertTrue(app.server.mails("nobody@shop.example").isEmpty());
    }
}
