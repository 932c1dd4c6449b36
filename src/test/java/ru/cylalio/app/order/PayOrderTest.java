/*
 * Pays an order from its details screen. The test places an order, opens the payment fragment, and
 * follows the page's form to the stub bank over HTTP itself. The address the bank sends it to goes
 * to the fragment's WebViewClient, which decides the result screen. Whether the result is paid or
 * failed depends only on whether the stub server marked the order paid before the bank call. A
 * separate test feeds the client failed sub-resource loads and a payment-page address and checks
 * that the payment screen stays.
 */
package ru.cylalio.app.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.cylalio.app.AppRunner;
import ru.cylalio.app.R;
import ru.cylalio.app.activity.main.MainActivity;
import ru.cylalio.app.fragment.OrderDetailsFragment;
import ru.cylalio.app.fragment.PaymentFragment;
import ru.cylalio.app.fragment.PaymentResultFragment;

/**
 * Paying an order from its details: the payment page in the web view, and the result screen. Robolectric's web view
 * loads no page, so the test goes the page's way itself and hands the fragment's web client the addresses it leads to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class PayOrderTest {

    private AppRunner app;

    @After
    public void stop() throws Exception {
        if (app != null) app.stop();
    }

    /** Places an order and opens its payment page from the order's details; the page's address. */
    private String openPaymentPage() throws Exception {
        // Each test starts from one fresh order, so the order is always the first row and carries
        // code 1001.
        app = AppRunner.startOnMainScreen();
        OrderScreens.addToCart(app, 1, 1, 42, 1);
        OrderScreens.placeOrder(app);
        OrderScreens.openOrders(app);
        OrderScreens.click(app, OrderScreens.row(app, R.id.orders_history_recycler, 0));
        assertTrue(app.current() instanceof OrderDetailsFragment);
        app.click(R.id.tvOrderPaymentRequired);
        assertTrue(app.current() instanceof PaymentFragment);
        // The URL the payment fragment handed to the web view, since Robolectric does not fetch
        // it.
        return shadowOf(this.<WebView>web()).getLastLoadedUrl();
    }

    private WebView web() {
        return app.view(R.id.webViewPayment);
    }

    private void browse(String url) throws Exception {
        // Plays a navigation the page would make by handing the address to the fragment's own
        // client, then lets the app react.
        web().getWebViewClient().shouldOverrideUrlLoading(web(), url);
        app.settle();
    }

    /** A request the page makes for one of its parts (a picture, a style sheet), not for a page. */
    private static WebResourceRequest part(String url) {
        // Only isForMainFrame matters here: false marks the request as a picture or style sheet
        // load, not the page itself.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    @Test
    public void thePageGoesOnToTheBankAndOutlivesFailedParts() throws Exception {
        openPaymentPage();
        WebViewClient client = web().getWebViewClient();

        // Errors on parts of the page are reported with a null error, which the fragment must
        // tolerate without leaving the screen.
        client.onReceivedError(web(), part(app.server.url() + "payment/logo.png"), null);
        client.onReceivedError(web(), part(app.server.url() + "payment/style.css"), null);
        app.settle();

        assertTrue(app.current() instanceof PaymentFragment);
        // Returning false for an address on the payment pages means the client leaves it to the
        // web view to load.
        assertFalse(client.shouldOverrideUrlLoading(web(), app.server.url() + "payment/pay?order=1001"));
    }

    @Test
    public void anUnpaidOrderEndsOnThePaymentFailedScreen() throws Exception {
        String page = openPaymentPage();
        // The fragment opens the receipt page of order 1001 on the stub shop.
        assertEquals(app.server.url() + "payment/receipt?order=1001", page);

        // bank posts the page's form and returns the Location header, the address a browser would
        // go to next.
        browse(OrderScreens.bank(page));

        assertTrue(app.current() instanceof PaymentResultFragment);
        assertEquals("Не удалось оплатить заказ. Вы можете перейти в список заказов и попытаться ещё раз.",
                OrderScreens.text(app, R.id.tvPaymentMessage));
        // Reaching the result screen leaves no fragments on the back stack.
        assertEquals(0, ((MainActivity) app.activity).getFragmentStackCount());
    }

    @Test
    public void aPaidOrderEndsOnThePaidScreenAndShowsPaid() throws Exception {
        String page = openPaymentPage();
        // Marking the order paid before the bank call makes the bank's redirect lead to the
        // success result.
        app.server.markPaid(1001);

        browse(OrderScreens.bank(page));

        assertEquals("Заказ успешно оплачен. Спасибо!", OrderScreens.text(app, R.id.tvPaymentMessage));
        OrderScreens.openOrders(app);
        assertEquals("Оплачен", OrderScreens.text(OrderScreens.row(app, R.id.orders_history_recycler, 0), R.id.order_history_status));
        OrderScreens.click(app, OrderScreens.row(app, R.id.orders_history_recycler, 0));
        // The paid order's details show the paid mark and hide the prompt to pay.
        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.tvOrderPaid).getVisibility());
        assertEquals(View.GONE, app.activity.findViewById(R.id.tvOrderPaymentRequired).getVisibility());
    }
}
