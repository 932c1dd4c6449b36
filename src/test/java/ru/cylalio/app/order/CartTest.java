/*
 * Drives the cart tab through the running app with two product lines added: it checks the first
 * line's name, colour, size, prices and the cart total, then steps that line's quantity up and
 * back down. Each step is checked against the totals and weight the server returns. Last, it
 * enters a promo code through the discount dialog and checks the footer. Every helper it calls
 * comes from OrderScreens and works on the one AppRunner kept in the field.
 */
package ru.cylalio.app.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.cylalio.app.AppRunner;
import ru.cylalio.app.R;
import ru.cylalio.app.dialog.DiscountDialogFragment;

/** The cart tab: its lines, the quantity stepper, the totals the server works out, and a promo code. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class CartTest {

    private AppRunner app;

    @After
    public void stop() throws Exception {
        // The field is still null when startOnMainScreen threw, so stop only when a runner was
        // made.
        if (app != null) app.stop();
    }

    @Test
    public void showsLinesChangesQuantityAndTakesAPromoCode() throws Exception {
        app = AppRunner.startOnMainScreen();
        // Product 1 with quantity 1 and product 2 with quantity 2; the expected prices below
        // follow from these.
        OrderScreens.addToCart(app, 1, 1, 42, 1);
        OrderScreens.addToCart(app, 2, 4, 44, 2);
        OrderScreens.openCart(app);

        View line = OrderScreens.row(app, R.id.cart_recycler, 0);
        assertEquals("Платье летнее «Ромашка»", OrderScreens.text(line, R.id.cart_product_name));
        assertEquals("Красный", OrderScreens.text(line, R.id.cart_product_color_val));
        assertEquals("42", OrderScreens.text(line, R.id.cart_product_size_val));
        assertEquals("1 200 руб", OrderScreens.text(line, R.id.cart_product_price));
        // The line total is the unit price times pieces times lines: 1 200 × 4 pieces × 1 line = 4
        // 800, the same "1 л. по 4 шт." the order history shows for this product.
        assertEquals("4 800 руб", OrderScreens.text(line, R.id.cart_price_in_line_val));
        // 12 400 is 4 800 for this line plus 7 600 for the second product's line.
        assertEquals("12 400 руб", OrderScreens.text(app, R.id.cart_total_sum_val));
        // The badge counts the two distinct lines, not the summed quantity of 3.
        assertEquals(2, OrderScreens.cartBadge(app));

        OrderScreens.click(app, line.findViewById(R.id.tv_count_plus));
        // The row is fetched again after the click because the list may rebind or replace its
        // views once the cart changes.
        line = OrderScreens.row(app, R.id.cart_recycler, 0);
        assertEquals("2", OrderScreens.text(line, R.id.tv_count_val));
        // Two lines of the first product give 9 600, plus the unchanged 7 600, which is 17 200.
        assertEquals("17 200 руб", OrderScreens.text(app, R.id.cart_total_sum_val));
        assertEquals("4.4 кг", OrderScreens.text(app, R.id.cart_weight_val));

        OrderScreens.click(app, line.findViewById(R.id.tv_count_minus));
        assertEquals("1", OrderScreens.text(OrderScreens.row(app, R.id.cart_recycler, 0), R.id.tv_count_val));
        // Stepping back down to one line restores the first total of 12 400.
        assertEquals("12 400 руб", OrderScreens.text(app, R.id.cart_total_sum_val));

        app.click(R.id.cart_footer_action);
        DiscountDialogFragment promo = OrderScreens.dialog(app, DiscountDialogFragment.class);
        ((TextInputLayout) promo.requireView().findViewById(R.id.discount_code_input_wrapper)).getEditText().setText("SALE10");
        OrderScreens.click(app, promo.requireView().findViewById(R.id.discount_code_confirm));
        assertEquals("Активный промокод: SALE10", OrderScreens.text(app, R.id.cart_footer_action));
        // The footer's 1 240 is a tenth of the 12 400 total; the text is passed as the message so
        // a failure shows what the footer said.
        assertTrue(OrderScreens.text(app, R.id.cart_footer_quantity), OrderScreens.text(app, R.id.cart_footer_quantity).contains("1 240 руб"));
    }
}
