/*
 * Opens the dialog that edits a cart line over the cart tab for the first stored line. It changes
 * colour, size and the number of lines through the quantity bottom sheet, then checks the saved
 * line in the cart list and the new total. Further tests check a one-size product with twenty
 * lines, the minus button's floor, and that both the dialog and its sheet close after recreation.
 * The last test removes the line through a second session before saving, so the update fails and
 * must close the dialog.
 */
package ru.cylalio.app.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.cylalio.app.AppRunner;
import ru.cylalio.app.R;
import ru.cylalio.app.core.db.CartDao;
import ru.cylalio.app.core.model.product.ProductColor;
import ru.cylalio.app.core.model.product.ProductSize;
import ru.cylalio.app.dialog.UpdateCartItemDialogFragment;
import ru.cylalio.app.dialog.UpdateQuantityBottomSheet;

/** The dialog that changes a cart line's colour, size and number of lines, opened over the cart. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class UpdateCartItemTest {

    private AppRunner app;

    @After
    public void stop() throws Exception {
        if (app != null) app.stop();
    }

    /**
     * Every test here that calls this works on a single line of product 1, quantity 1.
     */
    private UpdateCartItemDialogFragment openOnFirstLine() throws Exception {
        app = AppRunner.startOnMainScreen();
        OrderScreens.addToCart(app, 1, 1, 42, 1);
        OrderScreens.openCart(app);
        return showOnFirstLine();
    }

    private UpdateCartItemDialogFragment showOnFirstLine() throws Exception {
        // The dialog is built from the line as stored in the local cart database, the first line
        // there.
        UpdateCartItemDialogFragment.newInstance(CartDao.getInstance().getCartProducts().get(0))
                .show(((FragmentActivity) app.activity).getSupportFragmentManager(), "update");
        app.settle();
        // Null would mean the dialog was not showing after settling.
        return OrderScreens.dialog(app, UpdateCartItemDialogFragment.class);
    }

    @Test
    public void changesColourSizeAndLinesOfACartLine() throws Exception {
        UpdateCartItemDialogFragment dialog = openOnFirstLine();
        View content = dialog.requireView();
        assertEquals("Ромашка", OrderScreens.text(content, R.id.dialog_update_cart_item_title));
        // The dialog counts lines in the singular form for one.
        assertEquals("1 линейка", OrderScreens.text(content, R.id.tv_update_cart_item_quantity));

        Spinner colours = content.findViewById(R.id.dialog_update_cart_item_color_spin);
        colours.setSelection(1);
        Spinner sizes = content.findViewById(R.id.dialog_update_cart_item_size_spin);
        sizes.setSelection(2);
        app.settle();
        // The chosen colour and size are read back after settling so the saved row can be compared
        // with whatever item those positions hold; the row shows a size by its id.
        String colour = ((ProductColor) colours.getSelectedItem()).getName();
        String size = String.valueOf(((ProductSize) sizes.getSelectedItem()).getId());

        OrderScreens.click(app, content.findViewById(R.id.quantity_container));
        View sheet = OrderScreens.dialog(app, UpdateQuantityBottomSheet.class).requireView();
        // Three plus taps and one minus tap, confirmed with ready, leave the dialog showing two
        // lines.
        OrderScreens.click(app, sheet.findViewById(R.id.plus_container));
        OrderScreens.click(app, sheet.findViewById(R.id.plus_container));
        OrderScreens.click(app, sheet.findViewById(R.id.plus_container));
        OrderScreens.click(app, sheet.findViewById(R.id.minus_container));
        OrderScreens.click(app, sheet.findViewById(R.id.ready));
        assertEquals("2 линейки", OrderScreens.text(content, R.id.tv_update_cart_item_quantity));

        OrderScreens.click(app, content.findViewById(R.id.dialog_update_cart_item_save_btn));
        assertNull(OrderScreens.dialog(app, UpdateCartItemDialogFragment.class));
        View line = OrderScreens.row(app, R.id.cart_recycler, 0);
        assertEquals(colour, OrderScreens.text(line, R.id.cart_product_color_val));
        assertEquals(size, OrderScreens.text(line, R.id.cart_product_size_val));
        assertEquals("2", OrderScreens.text(line, R.id.tv_count_val));
        // Two lines of product 1 at 4 800 each give 9 600.
        assertEquals("9 600 руб", OrderScreens.text(app, R.id.cart_total_sum_val));
    }

    @Test
    public void keepsTheLinesAndColourOfALineSavesAOneSizeProductAndMinusStopsAtOne() throws Exception {
        app = AppRunner.startOnMainScreen();
        // Size 0 stands for the product having no size choice; twenty lines are added.
        OrderScreens.addToCart(app, 15, 2, 0, 20);
        OrderScreens.openCart(app);
        View content = showOnFirstLine().requireView();
        // "20 линейки" is the plural form the dialog uses for twenty.
        assertEquals("20 линейки", OrderScreens.text(content, R.id.tv_update_cart_item_quantity));
        Spinner colours = content.findViewById(R.id.dialog_update_cart_item_color_spin);
        colours.setSelection(1);
        app.settle();
        String colour = ((ProductColor) colours.getSelectedItem()).getName();

        // The size spinner is left alone, and saving must still work for a product with no size
        // choice.
        OrderScreens.click(app, content.findViewById(R.id.dialog_update_cart_item_save_btn));
        assertNull(OrderScreens.dialog(app, UpdateCartItemDialogFragment.class));
        View line = OrderScreens.row(app, R.id.cart_recycler, 0);
        assertEquals(colour, OrderScreens.text(line, R.id.cart_product_color_val));
        assertEquals("20", OrderScreens.text(line, R.id.tv_count_val));

        // the line's colour stays when only the lines change, and minus stops at one line
        content = showOnFirstLine().requireView();
        OrderScreens.click(app, content.findViewById(R.id.quantity_container));
        View sheet = OrderScreens.dialog(app, UpdateQuantityBottomSheet.class).requireView();
        OrderScreens.click(app, sheet.findViewById(R.id.plus_container));
        OrderScreens.click(app, sheet.findViewById(R.id.minus_container));
        // Plus then minus from the sheet's starting value end at one line; minus does not go below
        // one.
        OrderScreens.click(app, sheet.findViewById(R.id.ready));
        assertEquals("1 линейка", OrderScreens.text(content, R.id.tv_update_cart_item_quantity));
        OrderScreens.click(app, content.findViewById(R.id.dialog_update_cart_item_save_btn));
        line = OrderScreens.row(app, R.id.cart_recycler, 0);
        assertEquals(colour, OrderScreens.text(line, R.id.cart_product_color_val));
        assertEquals("1", OrderScreens.text(line, R.id.tv_count_val));
    }

    @Test
    public void theDialogAndItsSheetRebuiltWithoutTheirLineClose() throws Exception {
        UpdateCartItemDialogFragment dialog = openOnFirstLine();
        // Opens the quantity sheet too, so recreation has two fragments to drop.
        OrderScreens.click(app, dialog.requireView().findViewById(R.id.quantity_container));

        app.recreate();
        // Neither fragment has its line after recreation, so both must be gone rather than
        // restored.
        assertNull(OrderScreens.dialog(app, UpdateCartItemDialogFragment.class));
        assertNull(OrderScreens.dialog(app, UpdateQuantityBottomSheet.class));
    }

    @Test
    public void aFailedUpdateClosesTheDialog() throws Exception {
        UpdateCartItemDialogFragment dialog = openOnFirstLine();
        String elsewhere = OrderScreens.otherDevice(app);
        // The line is deleted on the server through another session, so the dialog's save targets
        // a line that no longer exists.
        OrderScreens.removeElsewhere(app, elsewhere, OrderScreens.cartLines(app, elsewhere).get(0));

        OrderScreens.click(app, dialog.requireView().findViewById(R.id.dialog_update_cart_item_save_btn));

        assertNull(OrderScreens.dialog(app, UpdateCartItemDialogFragment.class));
        // The failed save must remove the fragment, not just hide its dialog.
        assertFalse(dialog.isAdded());
    }
}
