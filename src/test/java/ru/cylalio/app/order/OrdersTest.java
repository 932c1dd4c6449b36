/*
 * Places two orders through the app's order service, opens the order history and checks both rows,
 * newest first. It then opens the older order's details, checks its header, city, total, payment
 * prompt and first position, and taps that position's picture to reach its product screen.
 */
package ru.cylalio.app.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.cylalio.app.AppRunner;
import ru.cylalio.app.R;
import ru.cylalio.app.fragment.OrderDetailsFragment;
import ru.cylalio.app.fragment.ProductDetailsHolderFragment;

/** The order history from the profile tab, an order's details with its positions, and a position's product. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class OrdersTest {

    private AppRunner app;

    @After
    public void stop() throws Exception {
        if (app != null) app.stop();
    }

    @Test
    public void listsOrdersAndShowsAnOrdersPositions() throws Exception {
        app = AppRunner.startOnMainScreen();
        OrderScreens.addToCart(app, 1, 1, 42, 1);
        OrderScreens.placeOrder(app);
        OrderScreens.addToCart(app, 2, 4, 44, 2);
        // The two orders get the codes A-1001 and A-1002 in this order, which the history below
        // lists newest first.
        OrderScreens.placeOrder(app);

        OrderScreens.openOrders(app);
        View newest = OrderScreens.row(app, R.id.orders_history_recycler, 0);
        assertEquals("Заказ № A-1002", OrderScreens.text(newest, R.id.order_history_code));
        assertEquals("Новый", OrderScreens.text(newest, R.id.order_history_status));
        // Both order sums exceed their cart line totals by 300: 4 800 becomes 5 100 and 7 600
        // becomes 7 900.
        assertEquals("7 900 руб", OrderScreens.text(newest, R.id.order_history_sum));
        View first = OrderScreens.row(app, R.id.orders_history_recycler, 1);
        assertEquals("Заказ № A-1001", OrderScreens.text(first, R.id.order_history_code));
        assertEquals("5 100 руб", OrderScreens.text(first, R.id.order_history_sum));

        OrderScreens.click(app, first);
        assertTrue(app.current() instanceof OrderDetailsFragment);
        assertEquals("A-1001", OrderScreens.text(app, R.id.list_item_order_header_id));
        assertEquals("Москва", OrderScreens.text(app, R.id.list_item_order_city));
        assertEquals("5 100 руб", OrderScreens.text(app, R.id.list_item_order_header_total));
        // The order is unpaid, so its details show the prompt to pay.
        assertEquals(View.VISIBLE, app.view(R.id.tvOrderPaymentRequired).getVisibility());
        View position = OrderScreens.row(app, R.id.order_recycler, 0);
        // One line of four pieces at 4800.0 in total; the expected text ends in a space, as the
        // row builds it.
        assertEquals("4800.0 руб (1 л. по 4 шт.) ", OrderScreens.text(position, R.id.product_item_price));

        OrderScreens.click(app, position.findViewById(R.id.product_item_image));
        assertTrue(app.current() instanceof ProductDetailsHolderFragment);
    }
}
