package ru.cylalio.app.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;

import ru.cylalio.app.AppRunner;
import ru.cylalio.app.R;
import ru.cylalio.app.activity.main.MainActivity;
import ru.cylalio.stubserver.ShopServer;

/** What the account tests share: the signed-in main screen, its profile tab, list rows, and the shop seen from another device. */
final class Screens {

    private static final OkHttpClient HTTP = new OkHttpClient();

    private Screens() {
    }

    /** Signs in as the buyer on the sign-in screen and waits until the main screen has settled. */
    static AppRunner signedIn() throws Exception {
        AppRunner app = AppRunner.start();
        Activity signIn = app.activity;
        app.type(R.id.input_email, ShopServer.BUYER_EMAIL);
        app.type(R.id.input_password, ShopServer.BUYER_PASSWORD);
        app.view(R.id.btn_login).performClick();
        // The sign-in screen finishes itself as it opens the main screen; the system then destroys it,
        // so that it no longer answers what the main screen asks for.
        for (int i = 0; i < 600 && !signIn.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        ActivityController.of(signIn).pause().stop().destroy();
        Activity seen = null;
        for (int i = 0; i < 30 && (app.activity != seen || !(app.activity instanceof MainActivity)); i++) {
            seen = app.activity;
            app.settle();
        }
        assertTrue(app.activity instanceof MainActivity);
        return app;
    }

    static void openProfileTab(AppRunner app) throws Exception {
        app.<BottomNavigationView>view(R.id.bottom_navigation).setSelectedItemId(R.id.navigation_profile);
        app.settle();
    }

    static Fragment current(AppRunner app) {
        return ((MainActivity) app.activity).getCurrentFragment();
    }

    static void back(AppRunner app) throws Exception {
        app.activity.onBackPressed();
        app.settle();
    }

    /** Scrolls the list to a row, as a user would, so that the row is on screen. */
    static void scrollTo(AppRunner app, int recyclerId, int position) throws Exception {
        app.<RecyclerView>view(recyclerId).scrollToPosition(position);
        app.settle();
    }

    /** The shown view with this id inside the row that shows this text. */
    static View inRow(AppRunner app, int recyclerId, String text, int id) {
        RecyclerView list = app.view(recyclerId);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (shows(row, text)) return row.findViewById(id);
        }
        throw new AssertionError("no row shows " + text + " on " + app.texts());
    }

    private static boolean shows(View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) return true;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** A session of the same user on another device (the shop's site): its key. */
    static String otherDevice(AppRunner app, String email, String password) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
        String md5 = String.format("%032x", new BigInteger(1, digest));
        JSONObject reply = call(app, new Request.Builder()
                .url(app.server.url() + "api-login?login=" + email + "&pas=" + md5).build());
        return reply.isNull("data") ? null : reply.getJSONObject("data").getString("key");
    }

    /** Adds a product to the user's wish list from another device. */
    static void wishElsewhere(AppRunner app, String key, long productId) throws Exception {
        call(app, new Request.Builder().url(app.server.url() + "api-wish?key_id=" + key)
                .post(RequestBody.create(MediaType.get("application/json"), "{\"Wish\":[{\"product_id\":" + productId + "}]}"))
                .build());
    }

    /** A GET of the shop's API by another device: the answer's data. */
    static Object get(AppRunner app, String key, String path) throws Exception {
        return call(app, new Request.Builder().url(app.server.url() + path + "?key_id=" + key).build()).get("data");
    }

    private static JSONObject call(AppRunner app, Request request) throws Exception {
        try (Response response = HTTP.newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }
}
