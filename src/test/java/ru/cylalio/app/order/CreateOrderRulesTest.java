/*
 * Checks that the order form refuses to submit without a phone, without a city picked from the
 * server's suggestions, or without any payment method. In each refusal the test stays on the form,
 * and a second session of the same buyer sees no order and an untouched cart. One test places a
 * local MockWebServer between the app and the stub shop. It forwards every request and empties the
 * payment companies in the cart total. The proxy must be started before the form opens so the
 * app's API address already points at it. The last test checks that the total the form shows with
 * services and a payment method equals the placed order's sum.
 */
package ru.cylalio.app.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.google.android.material.textfield.TextInputLayout;

import java.net.InetAddress;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import ru.cylalio.app.AppRunner;
import ru.cylalio.app.R;
import ru.cylalio.app.core.model.order.Payment;
import ru.cylalio.app.core.network.RestApiStorage;
import ru.cylalio.app.core.util.Utils;
import ru.cylalio.app.fragment.OrderCreateFragment;

/** The order form's own checks, and the total with services it shows against what the order then costs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class CreateOrderRulesTest {

    private AppRunner app;
    /**
     * A proxy in front of the stub shop, only set when a test asks for no payment methods.
     */
    private MockWebServer line;

    @After
    public void stop() throws Exception {
        if (line != null) line.shutdown();
        if (app != null) app.stop();
    }

    private void openForm() throws Exception {
        openForm(false);
    }

    private void openForm(boolean noPaymentMethods) throws Exception {
        app = AppRunner.startOnMainScreen();
        OrderScreens.addToCart(app, 1, 1, 42, 1);
        // The proxy has to be in place before the form opens, because the form loads the cart
        // total, and with it the payment methods, while opening.
        if (noPaymentMethods) offerNoPaymentMethods();
        OrderScreens.openOrderForm(app);
    }

    @Test
    public void refusesAnOrderWithoutPhoneOrAPickedCity() throws Exception {
        openForm();
        // The other session is opened first so the later checks can read orders and cart lines as
        // the server holds them.
        String elsewhere = OrderScreens.otherDevice(app);

        app.<TextInputLayout>view(R.id.order_create_phone_wrapper).getEditText().setText("");
        app.click(R.id.order_create_finish);
        assertEquals("Обязательное поле", String.valueOf(app.<TextInputLayout>view(R.id.order_create_phone_wrapper).getError()));

        app.<TextInputLayout>view(R.id.order_create_phone_wrapper).getEditText().setText("+79990000001");
        // The city is only typed, never picked from the drop-down, which the form refuses with the
        // "choose a city" toast.
        app.type(R.id.order_create_city, "Казань");
        app.settle();
        app.click(R.id.order_create_finish);
        assertEquals("Выберите город", ShadowToast.getTextOfLatestToast());

        // After both refusals the form is still shown, no order exists on the server and the
        // single cart line is still there.
        assertTrue(app.current() instanceof OrderCreateFragment);
        assertEquals(0, OrderScreens.orders(app, elsewhere).length());
        assertEquals(1, OrderScreens.cartLines(app, elsewhere).size());
    }

    /** The shop, as the app sees it from here on, offers no payment method for the cart. */
    private void offerNoPaymentMethods() throws Exception {
        OkHttpClient client = new OkHttpClient();
        line = new MockWebServer();
        line.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The path begins with a slash and the shop's url() ends with one, so the slash is
                // dropped to avoid doubling it; the same path and query go to the real stub.
                try (Response shop = client.newCall(new Request.Builder().url(app.server.url() + request.getPath().substring(1)).build()).execute()) {
                    String body = shop.body().string();
                    // Only the cart-total answer is changed; every other answer passes through
                    // with its status code and body as received.
                    if (request.getPath().startsWith("/api-cart-total")) {
                        JSONObject total = new JSONObject(body);
                        total.getJSONObject("data").getJSONObject("CartTotal").put("paymentCompanies", new JSONArray());
                        body = total.toString();
                    }
                    return new MockResponse().setResponseCode(shop.code()).setBody(body);
                } catch (Exception e) {
                    // Any failure in forwarding or in JSON editing surfaces as an unchecked
                    // exception, since dispatch cannot declare checked ones.
                    throw new IllegalStateException(e);
                }
            }
        });
        // Port 0 lets the system pick a free port, which the next line reads back.
        line.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("cylalio.api.url", "http://127.0.0.1:" + line.getPort() + "/");
        // Drops the app's REST storage so that its next use, which the test relies on, is built
        // against the proxy's address just set.
        RestApiStorage.destroy();
    }

    @Test
    public void refusesAnOrderWithoutAPaymentMethod() throws Exception {
        openForm(true);

        app.click(R.id.order_create_finish);

        assertEquals("Выберите способ оплаты", ShadowToast.getTextOfLatestToast());
        assertTrue(app.current() instanceof OrderCreateFragment);
        assertEquals(0, OrderScreens.orders(app, OrderScreens.otherDevice(app)).length());
    }

    @Test
    public void totalWithServicesFollowsThePaymentMethodAndIsWhatTheOrderCosts() throws Exception {
        openForm();
        // The 2% insurance service adds 102 to the 5 100 base total, giving 5 202.
        app.click("Страхование груза 2.0%");
        assertEquals("5 202руб", OrderScreens.text(app, R.id.tv_total_price));

        Spinner payments = app.view(R.id.spinnerPaymentMethod);
        // Selects the cash-on-delivery entry by name; if several entries shared that name, the
        // last one would stay selected.
        for (int i = 0; i < payments.getCount(); i++) {
            if (((Payment) payments.getItemAtPosition(i)).getName().equals("Наложенный платёж")) payments.setSelection(i);
        }
        app.settle();
        // The payment method alone raises the current price from 5 100 to 5 244.
        assertEquals("5 244руб", OrderScreens.text(app, R.id.tv_current_price));
        // The total is read before finishing, because the form is left once the order is placed.
        String shown = OrderScreens.text(app, R.id.tv_total_price);

        app.click(R.id.order_create_finish);

        double sum = OrderScreens.orders(app, OrderScreens.otherDevice(app)).getJSONObject(0).getDouble("sum");
        // 5 244 plus 2% insurance (104.88) is 5 348.88.
        assertEquals("5 348.88руб", shown);
        // The server's order sum, run through the app's own price formatter, must match the shown
        // text exactly, decimals included.
        assertEquals(shown, Utils.formatPrice(sum) + "руб");
    }
}
