/*
 * Robolectric tests drive the add-to-cart sheet opened from the cart icon of the first card in the
 * home screen's new-items rail. Each test gets its own AppRunner on the signed-in main screen and
 * stops it afterwards. openSheet checks the card's name before clicking, so later checks of
 * product id and colour apply to a known product. One test follows a successful add through the
 * toast, the closed sheet, the cart badge and CartDao; the others cover recreation and two server
 * failures.
 */
package ru.cylalio.app.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.cylalio.app.AppRunner;
import ru.cylalio.app.R;
import ru.cylalio.app.core.db.CartDao;
import ru.cylalio.app.core.model.cart.CartProduct;
import ru.cylalio.app.dialog.AddToCartBottomSheet;

/** The add-to-cart sheet a product card of the home screen opens. */
@RunWith(RobolectricTestRunner.class)
public class AddToCartSheetTest {

    private AppRunner app;

    @Before
    public void signIn() throws Exception {
        app = AppRunner.startOnMainScreenWithDeviceSpinners();
    }

    @After
    public void stop() throws Exception {
        // app stays null if startOnMainScreenWithDeviceSpinners throws, and the guard keeps
        // cleanup from adding a NullPointerException to that failure.
        if (app != null) app.stop();
    }

    /** Opens the sheet from the cart icon of the first new item, a one-size scarf. */
    private AddToCartBottomSheet openSheet() throws Exception {
        View card = ProductScreens.row(app, R.id.rvNewItems, 0);
        assertEquals("Шарф вязаный «Уют»", ((TextView) card.findViewById(R.id.product_item_name)).getText().toString());
        ProductScreens.click(app, card.findViewById(R.id.btnCart));
        // dialog returns a sheet only while its dialog is showing, so a non-null result shows the
        // click really opened it.
        AddToCartBottomSheet sheet = ProductScreens.dialog(app, AddToCartBottomSheet.class);
        assertNotNull(sheet);
        return sheet;
    }

    @Test
    public void addsTheChosenColourClosesAndTheCartBadgeCounts() throws Exception {
        AddToCartBottomSheet sheet = openSheet();
        sheet.requireView().<Spinner>findViewById(R.id.colorSpinner).setSelection(1);
        app.settle();
        Spinner size = sheet.requireView().findViewById(R.id.sizeSpinner);
        // The product has the single size Единый, selected without the test choosing it.
        assertEquals("Единый", ((TextView) size.getSelectedView().findViewById(R.id.size_spinner_text)).getText().toString());

        ProductScreens.click(app, sheet.requireView().findViewById(R.id.layoutCart));
        assertEquals(app.activity.getString(R.string.added_to_cart), ProductScreens.toast(app));
        // Null means no AddToCartBottomSheet is still showing, so a successful add closes the
        // sheet.
        assertNull(ProductScreens.dialog(app, AddToCartBottomSheet.class));
        assertEquals("1", ((TextView) app.activity.findViewById(R.id.badgetext)).getText().toString());
        // Colour index 1 of the spinner is stored as Бежевый on the only cart row, for product 15.
        List<CartProduct> cart = CartDao.getInstance().getCartProducts();
        assertEquals(1, cart.size());
        assertEquals(Long.valueOf(15), cart.get(0).getProductId());
        assertEquals("Бежевый", cart.get(0).getColorName());
        assertEquals("Единый", cart.get(0).getSizeName());
    }

    @Test
    public void aSheetRebuiltWithoutItsProductCloses() throws Exception {
        openSheet();
        app.recreate();
        assertNull(ProductScreens.dialog(app, AddToCartBottomSheet.class));
    }

    @Test
    public void showsTheErrorAndStaysOpenWhenTheShopCannotBeReached() throws Exception {
        AddToCartBottomSheet sheet = openSheet();
        // With the server down the send fails. The sheet must stay open, show its cart image again
        // instead of the progress indicator, and leave CartDao empty.
        app.server.shutdown();

        ProductScreens.click(app, sheet.requireView().findViewById(R.id.layoutCart));
        assertEquals("Ошибка при отправке корзины", ProductScreens.toast(app));
        assertNotNull(ProductScreens.dialog(app, AddToCartBottomSheet.class));
        assertEquals(View.VISIBLE, sheet.requireView().findViewById(R.id.addToCartImage).getVisibility());
        assertEquals(View.INVISIBLE, sheet.requireView().findViewById(R.id.addToCartProgress).getVisibility());
        assertTrue(CartDao.getInstance().getCartProducts().isEmpty());
    }

    @Test
    public void showsTheErrorWhenTheShopAnswersWithAnErrorStatus() throws Exception {
        AddToCartBottomSheet sheet = openSheet();
        // Only the /api-cart path fails here, so the request gets an answer rather than no
        // connection, yet the same toast and restored image are expected.
        app.server.fail("/api-cart");

        ProductScreens.click(app, sheet.requireView().findViewById(R.id.layoutCart));
        assertEquals("Ошибка при отправке корзины", ProductScreens.toast(app));
        assertEquals(View.VISIBLE, sheet.requireView().findViewById(R.id.addToCartImage).getVisibility());
    }
}
