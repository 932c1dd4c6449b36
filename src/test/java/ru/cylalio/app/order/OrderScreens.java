package ru.cylalio.app.order;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.cylalio.app.AppRunner;
import ru.cylalio.app.AppState;
import ru.cylalio.app.FragmentState;
import ru.cylalio.app.R;
import ru.cylalio.app.activity.main.MainActivity;
import ru.cylalio.app.core.MessageType;
import ru.cylalio.app.core.Observer;
import ru.cylalio.app.core.db.CartDao;
import ru.cylalio.app.core.model.cart.CartProduct;
import ru.cylalio.app.core.model.order.Order;
import ru.cylalio.app.core.otto.AbstractOttoHandler;
import ru.cylalio.app.core.otto.Subscribe;
import ru.cylalio.app.core.service.CartService;
import ru.cylalio.app.core.service.OrderService;
import ru.cylalio.stubserver.ShopServer;

/** What the cart and order tests share: the signed-in main screen, a filled cart, list rows, dialogs, the shop seen from another device. */
final class OrderScreens {

    private static final OkHttpClient HTTP = new OkHttpClient();

    private OrderScreens() {
    }

    /** Puts a product line into the buyer's cart, as the product screen's "add to cart" does. */
    static void addToCart(AppRunner app, long productId, long colorId, long sizeId, int quantity) throws Exception {
        CartService.me().addProduct(new CartProduct(productId, colorId, sizeId, quantity, 0d, ""));
        app.until("product " + productId + " in the local cart", () -> stored(productId));
    }

    /** Whether the local cart, which the server's answer replaces, holds a line of this product. */
    private static boolean stored(long productId) {
        try {
            for (CartProduct line : CartDao.getInstance().getCartProducts()) {
                if (line.getProductId() == productId) return true;
            }
            return false;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Orders the cart from its tab and waits until the order form shows the server's total. */
    static void openOrderForm(AppRunner app) throws Exception {
        openCart(app);
        app.click(R.id.cart_order);
        app.until("the order form's total", () -> !text(app, R.id.tv_total_price).isEmpty());
    }

    /** Opens the cart tab and waits for its lines and the server's totals. */
    static void openCart(AppRunner app) throws Exception {
        app.click(R.id.navigation_cart);
        app.until("the cart's totals", () -> ((TextView) app.activity.findViewById(R.id.cart_total_sum_val)).length() > 0);
    }

    /** The row of this position as laid out on screen. */
    static View row(AppRunner app, int recyclerId, int position) throws Exception {
        RecyclerView list = app.view(recyclerId);
        if (list.findViewHolderForAdapterPosition(position) == null) app.settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(AppRunner app, int id) {
        return app.<TextView>view(id).getText().toString();
    }

    static void click(AppRunner app, View view) throws Exception {
        view.performClick();
        app.settle();
    }

    /** Types into the order form's city field and picks one of the cities the server found, as from its drop-down. */
    static void pickCity(AppRunner app, String typed, int position) throws Exception {
        app.type(R.id.order_create_city, typed);
        app.settle();
        AutoCompleteTextView city = app.view(R.id.order_create_city);
        city.showDropDown();
        app.settle();
        city.setListSelection(position);
        app.settle();
        city.performCompletion();
        app.settle();
    }

    /** Places an order for the cart through the app's order service, delivered to Moscow and paid by card. */
    static void placeOrder(AppRunner app) throws Exception {
        Placed placed = new Placed();
        Observer.getInstance().register(placed);
        OrderService.me().placeOrder(1L, ShopServer.BUYER_EMAIL, "Покупаева", "Анна", "Сергеевна", "+79990000001",
                "ул. Ленина, 1", 1L, "", new ArrayList<>());
        app.until("the order placed", () -> placed.order != null);
        Observer.getInstance().unregister(placed);
    }

    private static class Placed extends AbstractOttoHandler {
        Order order;

        @Subscribe(MessageType.ORDER_PLACE_SUCCESS)
        public void placed(Order order) {
            this.order = order;
        }
    }

    /** Opens the order history, as the profile tab's menu does. */
    static void openOrders(AppRunner app) throws Exception {
        AppState.me().setState(new AppState.AppStateEvent(app.activity, FragmentState.USER_ORDERS));
        app.until("the order history's rows", () -> app.activity.findViewById(R.id.orders_history_recycler) != null
                && ((RecyclerView) app.activity.findViewById(R.id.orders_history_recycler)).getChildCount() > 0);
    }

    /**
     * What the payment page leads to, as a browser goes: the page at this address, then its form posted to the bank,
     * whose answer sends the browser on; that address.
     */
    static String bank(String pageUrl) throws Exception {
        String page;
        try (Response response = HTTP.newCall(new Request.Builder().url(pageUrl).build()).execute()) {
            page = response.body().string();
        }
        Matcher form = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\"").matcher(page);
        assertTrue(page, form.find());
        OkHttpClient browser = HTTP.newBuilder().followRedirects(false).build();
        try (Response response = browser.newCall(new Request.Builder().url(form.group(1))
                .post(RequestBody.create(MediaType.get("application/x-www-form-urlencoded"), "")).build()).execute()) {
            return response.header("Location");
        }
    }

    /** The number on the cart tab's badge; 0 when it shows none. */
    static int cartBadge(AppRunner app) {
        ViewGroup tab = app.view(R.id.navigation_cart);
        TextView badge = tab.findViewById(R.id.badgetext);
        return badge == null ? 0 : Integer.parseInt(badge.getText().toString());
    }

    /** The dialog fragment of this type shown over the screen, or null. */
    @SuppressWarnings("unchecked")
    static <T extends DialogFragment> T dialog(List<Fragment> fragments, Class<T> type) {
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment) && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                return (T) fragment;
            }
            T inner = dialog(fragment.getChildFragmentManager().getFragments(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    static <T extends DialogFragment> T dialog(AppRunner app, Class<T> type) {
        return dialog(((MainActivity) app.activity).getSupportFragmentManager().getFragments(), type);
    }

    /** A session of the buyer on another device (the shop's site): its key. */
    static String otherDevice(AppRunner app) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(ShopServer.BUYER_PASSWORD.getBytes(StandardCharsets.UTF_8));
        String md5 = String.format("%032x", new BigInteger(1, digest));
        return call(new Request.Builder().url(app.server.url() + "api-login")
                .post(new FormBody.Builder().add("login", ShopServer.BUYER_EMAIL).add("pas", md5).build()).build())
                .getJSONObject("data").getString("key");
    }

    /** The ids of the buyer's cart lines, as another device sees them. */
    static List<Long> cartLines(AppRunner app, String key) throws Exception {
        JSONArray lines = call(new Request.Builder().url(app.server.url() + "api-cart?key_id=" + key).build())
                .getJSONObject("data").getJSONArray("Cart");
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < lines.length(); i++) ids.add(lines.getJSONObject(i).getLong("id"));
        return ids;
    }

    /** Removes a cart line from another device. */
    static void removeElsewhere(AppRunner app, String key, long lineId) throws Exception {
        call(new Request.Builder().url(app.server.url() + "api-cart?key_id=" + key)
                .delete(RequestBody.create(MediaType.get("application/json"), "{\"Cart\":[{\"id\":" + lineId + "}]}")).build());
    }

    /** The buyer's orders, as another device sees them. */
    static JSONArray orders(AppRunner app, String key) throws Exception {
        return call(new Request.Builder().url(app.server.url() + "api/order?key_id=" + key).build())
                .getJSONArray("data").getJSONArray(0);
    }

    private static JSONObject call(Request request) throws Exception {
        try (Response response = HTTP.newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }
}
