package ru.cylalio.app.account;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowWebView;

import ru.cylalio.app.AppRunner;
import ru.cylalio.app.R;

/** What the account tests share: the signed-in main screen, its profile tab, list rows, and the shop seen from another device. */
final class Screens {

    private static final OkHttpClient HTTP = new OkHttpClient();

    private Screens() {
    }

    /** The profile tab's entries, in the order it lists them. */
    static final List<String> MENU = Arrays.asList("История заказов", "Избранные товары", "Вопросы и ответы", "Оплата",
            "Документы", "Размерная сетка", "Доставка", "Как заказать", "Обратная связь", "О нас");

    /** Opens the profile tab and waits until it shows the user and its entries. */
    static void openProfileTab(AppRunner app) throws Exception {
        app.<BottomNavigationView>view(R.id.bottom_navigation).setSelectedItemId(R.id.navigation_profile);
        profileShown(app);
    }

    /** Waits until the profile tab shows the user and its entries. */
    static void profileShown(AppRunner app) throws Exception {
        until(app, "the profile tab's entries", () -> {
            RecyclerView entries = app.activity.findViewById(R.id.recycler);
            return entries != null && entries.getAdapter() != null && entries.getAdapter().getItemCount() == MENU.size();
        });
    }

    /** Scrolls the profile tab to one of its entries and taps it. */
    static void openEntry(AppRunner app, String title) throws Exception {
        scrollTo(app, R.id.recycler, MENU.indexOf(title));
        app.click(title);
    }

    /** Opens the navigation drawer, as its toggle does, and waits until it lists the categories. */
    static void openDrawer(AppRunner app) throws Exception {
        app.<DrawerLayout>view(R.id.drawer_layout).openDrawer(GravityCompat.START, false);
        until(app, "the drawer's rows", () -> {
            RecyclerView rows = app.activity.findViewById(R.id.drawer_recycler);
            return rows.isShown() && rows.getAdapter().getItemCount() > 1;
        });
    }

    /** Lets the app settle once, then until the condition holds: a screen may wait on the server for longer than one settle. */
    static void until(AppRunner app, String what, BooleanSupplier condition) throws Exception {
        app.settle();
        app.until(what, condition);
    }

    /** Waits until this screen is the one shown. */
    static void reach(AppRunner app, Class<? extends Fragment> screen) throws Exception {
        until(app, screen.getSimpleName() + " shown", () -> screen.isInstance(app.current()) && app.current().isResumed());
    }

    /** Waits until the screen shows this text. */
    static void showing(AppRunner app, String text) throws Exception {
        until(app, text + " shown", () -> app.texts().contains(text));
    }

    /** The HTML the shown info page has loaded; empty before it has. */
    static String pageHtml(AppRunner app) {
        WebView page = app.current().requireView().findViewById(R.id.pageContent);
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(page).getLastLoadDataWithBaseURL();
        return loaded == null ? "" : loaded.data;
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
                .url(app.server.url() + "api-login").post(new FormBody.Builder().add("login", email).add("pas", md5).build()).build());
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
