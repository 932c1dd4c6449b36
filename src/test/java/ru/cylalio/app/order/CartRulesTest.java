/*
 * Checks the cart rules against the stub server through the OrderScreens helpers. Minus at
 * quantity one sends no update and keeps the line and the total. Deleting a line asks for
 * confirmation, and only a positive answer removes it. An emptied cart hides its footer, clears
 * the badge and offers the catalogue, and a failed delete closes the loader and shows a toast.
 * Server cart lines are read through a second device id, so checks see what the server holds.
 */
package ru.cylalio.app.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ru.cylalio.app.AppRunner;
import ru.cylalio.app.R;
import ru.cylalio.app.core.MessageType;
import ru.cylalio.app.core.Observer;
import ru.cylalio.app.core.otto.AbstractOttoHandler;
import ru.cylalio.app.core.otto.Subscribe;
import ru.cylalio.app.fragment.CatalogFragment;

/** The rules the cart rests on: the quantity floor, removing a line only once confirmed, and the empty cart. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class CartRulesTest {

    private AppRunner app;

    @After
    public void stop() throws Exception {
        if (app != null) app.stop();
    }

    /** What the cart service reports of each update it sends. */
    private static class Updates extends AbstractOttoHandler {
        final List<Object> sent = new ArrayList<>();

        @Subscribe({MessageType.CART_SEND_SUCCESS, MessageType.CART_SEND_ERROR})
        public void sent(Object reply) {
            sent.add(reply);
        }
    }

    @Test
    public void minusStopsAtOneLineWithoutAnUpdate() throws Exception {
        app = AppRunner.startOnMainScreen();
        OrderScreens.addToCart(app, 1, 1, 42, 1);
        OrderScreens.openCart(app);
        Updates updates = new Updates();
        // Registered after the cart is opened, so sends made while adding the line are not
        // counted.
        Observer.getInstance().register(updates);

        OrderScreens.click(app, OrderScreens.row(app, R.id.cart_recycler, 0).findViewById(R.id.tv_count_minus));

        // An empty list means minus at one sent no update at all.
        assertEquals(new ArrayList<>(), updates.sent);
        assertEquals("1", OrderScreens.text(OrderScreens.row(app, R.id.cart_recycler, 0), R.id.tv_count_val));
        assertEquals("4 800 руб", OrderScreens.text(app, R.id.cart_total_sum_val));
        Observer.getInstance().unregister(updates);
    }

    @Test
    public void deleteRemovesTheLineOnceConfirmedAndAnEmptyCartOffersTheCatalogue() throws Exception {
        app = AppRunner.startOnMainScreen();
        OrderScreens.addToCart(app, 1, 1, 42, 1);
        OrderScreens.addToCart(app, 2, 4, 44, 2);
        OrderScreens.openCart(app);
        // A second device's view of the same cart, used below to count the lines the server holds.
        String elsewhere = OrderScreens.otherDevice(app);

        OrderScreens.click(app, OrderScreens.row(app, R.id.cart_recycler, 0).findViewById(R.id.cart_product_delete));
        // After the negative answer, both lines stay on the server and the first row is unchanged.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, OrderScreens.cartLines(app, elsewhere).size());
        assertEquals("Платье летнее «Ромашка»", OrderScreens.text(OrderScreens.row(app, R.id.cart_recycler, 0), R.id.cart_product_name));

        OrderScreens.click(app, OrderScreens.row(app, R.id.cart_recycler, 0).findViewById(R.id.cart_product_delete));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, OrderScreens.cartLines(app, elsewhere).size());
        View line = OrderScreens.row(app, R.id.cart_recycler, 0);
        assertEquals("Сарафан «Бриз»", OrderScreens.text(line, R.id.cart_product_name));
        // The total and the footer count now come from the one remaining line.
        assertEquals("7 600 руб", OrderScreens.text(app, R.id.cart_total_sum_val));
        assertEquals("1 шт", OrderScreens.text(app, R.id.cart_footer_size_val));
        assertEquals(1, OrderScreens.cartBadge(app));

        // The row fetched earlier is reused; its delete removes the last line.
        OrderScreens.click(app, line.findViewById(R.id.cart_product_delete));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, OrderScreens.cartLines(app, elsewhere).size());
        // With no lines the footer is GONE and the badge reads 0.
        assertEquals(View.GONE, app.activity.findViewById(R.id.cart_footer).getVisibility());
        assertEquals(0, OrderScreens.cartBadge(app));

        app.click(R.id.cart_empty_action);
        assertTrue(app.current() instanceof CatalogFragment);
    }

    @Test
    public void aDeleteThatFailsClosesTheLoaderAndSaysSo() throws Exception {
        app = AppRunner.startOnMainScreen();
        OrderScreens.addToCart(app, 1, 1, 42, 1);
        OrderScreens.openCart(app);
        // The server is shut down after the cart has loaded, so only the delete request fails.
        app.server.shutdown();

        OrderScreens.click(app, OrderScreens.row(app, R.id.cart_recycler, 0).findViewById(R.id.cart_product_delete));
        answer(DialogInterface.BUTTON_POSITIVE);

        // The latest dialog is now the loader, not the confirmation, and it must no longer be
        // showing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Ошибка при удалении товара", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Clicks a button of the latest alert dialog, then settles so the work the answer starts can
     * run before the caller checks.
     */
    private void answer(int button) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        app.settle();
    }
}
