/*
 * Drives the sign-in form from a fresh start against ShopServer and checks where the app lands and
 * what it stores. A successful sign-in must open MainActivity as a new, cleared task, finish the
 * sign-in screen and store the user. A failed one must show a toast, keep AuthActivity with an
 * enabled login button and store no user. For failures after the login request, dropTheLineAt
 * places a MockWebServer proxy between the app and ShopServer. The proxy forwards every request
 * except those under one path prefix, whose connections it drops.
 */
package ru.cylalio.app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import java.io.IOException;
import java.net.InetAddress;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.cylalio.app.AppRunner;
import ru.cylalio.app.R;
import ru.cylalio.app.activity.AuthActivity;
import ru.cylalio.app.activity.main.MainActivity;
import ru.cylalio.app.core.network.RestApiStorage;
import ru.cylalio.app.core.storage.Configs;
import ru.cylalio.app.core.util.StorageUtils;
import ru.cylalio.stubserver.ShopServer;

/** Signing in on the sign-in screen, from the app's start, against the replacement shop server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private AppRunner app;
    private MockWebServer line;
    /**
     * Written by the test thread and read on MockWebServer's dispatcher thread, hence volatile; it
     * can change while the proxy runs, so one test can move the failure point.
     */
    private volatile String dropped;

    @Before
    public void startApp() throws Exception {
        app = FreshStart.start();
    }

    @After
    public void stopServer() throws IOException {
        // The proxy exists only in tests that called dropTheLineAt, so it is shut down only then,
        // before the app.
        if (line != null) line.shutdown();
        app.stop();
    }

    @Test
    public void buyerSignsInAndLandsOnTheMainScreen() throws Exception {
        // Kept so isFinishing can still be checked after app.activity has moved on to the main
        // screen.
        Activity signIn = app.activity;
        assertTrue(signIn instanceof AuthActivity);

        app.type(R.id.input_email, ShopServer.BUYER_EMAIL);
        app.type(R.id.input_password, ShopServer.BUYER_PASSWORD);
        app.click(R.id.btn_login);
        FreshStart.reach(app, MainActivity.class);

        // Masking with both flags checks that the main screen started as a new task that cleared
        // the old one, whatever other flags the intent carries.
        int freshTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(freshTask, app.activity.getIntent().getFlags() & freshTask);
        assertTrue(signIn.isFinishing());
        assertTrue(StorageUtils.me(context).isLoggedIn(context));
        assertEquals(ShopServer.BUYER_EMAIL, Configs.me().getString(Configs.ConfigParameters.USER_EMAIL));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        app.type(R.id.input_email, ShopServer.BUYER_EMAIL);
        app.type(R.id.input_password, "not-" + ShopServer.BUYER_PASSWORD);
        app.click(R.id.btn_login);

        assertEquals("Неверный логин или пароль", FreshStart.toast(app));
        assertTrue(app.activity instanceof AuthActivity);
        assertTrue(app.view(R.id.btn_login).isEnabled());
        assertTrue(!StorageUtils.me(context).isLoggedIn(context));
    }

    @Test
    public void emptyPasswordIsRefusedByTheForm() throws Exception {
        app.type(R.id.input_email, ShopServer.BUYER_EMAIL);
        app.click(R.id.btn_login);

        // Only the empty password gets an error and no toast appears, so the form refused the
        // input itself and reported no server answer.
        assertNotNull(app.<EditText>view(R.id.input_password).getError());
        assertNull(app.<EditText>view(R.id.input_email).getError());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(app.activity instanceof AuthActivity);
        assertTrue(app.view(R.id.btn_login).isEnabled());
    }

    /** From here on, the line to the shop drops whenever the app asks for a path starting with this one. */
    private void dropTheLineAt(String path) throws Exception {
        dropped = path;
        // A later call only changes the prefix; the proxy and the app's API address are set up
        // once per test.
        if (line != null) return;
        OkHttpClient client = new OkHttpClient();
        line = new MockWebServer();
        line.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Example: with the prefix "/api/menu", a request for "/api/menu" is disconnected
                // at its start, while "/api-profile" does not match and is forwarded.
                if (request.getPath().startsWith(dropped)) return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START);
                // The body is copied only when there is one, because OkHttp refuses a non-null
                // body for methods such as GET.
                RequestBody body = request.getBodySize() > 0 ? RequestBody.create(MediaType.parse(request.getHeader("Content-Type")), request.getBody().readByteArray()) : null;
                // substring(1) drops the path's leading slash before it is appended to
                // app.server.url(); only the status code and body text are copied back, not the
                // headers.
                try (Response shop = client.newCall(new Request.Builder().url(app.server.url() + request.getPath().substring(1)).method(request.getMethod(), body).build()).execute()) {
                    return new MockResponse().setResponseCode(shop.code()).setBody(shop.body().string());
                } catch (IOException e) {
                    // dispatch cannot throw IOException, so a failure to reach ShopServer becomes
                    // an unchecked exception.
                    throw new IllegalStateException(e);
                }
            }
        });
        // Port 0 lets the system pick a free port, which getPort reads back on the next line.
        line.start(InetAddress.getByName("127.0.0.1"), 0);
        // The API address is switched to the proxy before RestApiStorage is destroyed; the tests
        // rely on the app's next requests then going through the proxy.
        System.setProperty("cylalio.api.url", "http://127.0.0.1:" + line.getPort() + "/");
        RestApiStorage.destroy();
    }

    private void signIn() throws Exception {
        app.type(R.id.input_email, ShopServer.BUYER_EMAIL);
        app.type(R.id.input_password, ShopServer.BUYER_PASSWORD);
        app.click(R.id.btn_login);
    }

    /** The login succeeds but the line drops when the app asks for the profile: the sign-in screen must hear of it. */
    @Test
    public void profileFailureAfterLoginEndsTheWait() throws Exception {
        dropTheLineAt("/api-profile");
        signIn();

        assertEquals("Ошибка при получении профиля", FreshStart.toast(app));
        assertTrue(app.activity instanceof AuthActivity);
        assertTrue(app.view(R.id.btn_login).isEnabled());
        // No user is stored, even though the login request itself got through.
        assertTrue(!StorageUtils.me(context).isLoggedIn(context));
    }

    /** The login succeeds but the line drops when the app asks for the categories, then, tried again, for the currency. */
    @Test
    public void categoryOrCurrencyFailureAfterLoginEndsTheWait() throws Exception {
        dropTheLineAt("/api/menu");
        signIn();
        assertEquals("Ошибка при получении категорий", FreshStart.toast(app));
        assertTrue(app.view(R.id.btn_login).isEnabled());

        // Clearing the first toast matters, because FreshStart.toast would otherwise return it at
        // once instead of waiting for the currency error.
        ShadowToast.reset();
        // With the new prefix the menu request is forwarded this time, so the failure moves on to
        // the currency request.
        dropTheLineAt("/api-user-currency");
        signIn();
        assertEquals("Ошибка при получении валюты пользователя", FreshStart.toast(app));
        assertTrue(app.activity instanceof AuthActivity);
        assertTrue(app.view(R.id.btn_login).isEnabled());
    }
}
