/*
 * Robolectric tests drive the wish-list sheet opened from the heart of the second card in the home
 * screen's new-items rail. Each test gets its own AppRunner, and openSheet checks both the card's
 * name and the sheet's button caption. The sheet reuses the cart sheet's view ids, such as
 * addToCartText, layoutCart and addToCartImage, so the caption is what shows that the wish variant
 * opened. The tests cover a successful add, recreation, an unreachable server and an error answer
 * from the wish path.
 */
package ru.cylalio.app.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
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
import ru.cylalio.app.core.db.WishListDao;
import ru.cylalio.app.core.model.wishlist.WishListProduct;
import ru.cylalio.app.dialog.AddToWishBottomSheet;

/** The add-to-wish-list sheet the heart of a home screen product card opens. */
@RunWith(RobolectricTestRunner.class)
public class AddToWishSheetTest {

    private AppRunner app;

    @Before
    public void signIn() throws Exception {
        app = AppRunner.startOnMainScreenWithDeviceSpinners();
    }

    @After
    public void stop() throws Exception {
        // app stays null if starting the app throws, and the guard keeps cleanup from adding a
        // NullPointerException to that failure.
        if (app != null) app.stop();
    }

    /** Opens the sheet from the heart of the second new item, a one-size bag. */
    private AddToWishBottomSheet openSheet() throws Exception {
        View card = ProductScreens.row(app, R.id.rvNewItems, 1);
        assertEquals("Сумка кожаная «Мила»", ((TextView) card.findViewById(R.id.product_item_name)).getText().toString());
        // btnFav is the heart of the card, not the cart icon the cart sheet test uses.
        ProductScreens.click(app, card.findViewById(R.id.btnFav));
        AddToWishBottomSheet sheet = ProductScreens.dialog(app, AddToWishBottomSheet.class);
        assertNotNull(sheet);
        // Because the ids are shared with the cart sheet, this caption is the only check that the
        // wish variant opened.
        assertEquals("Добавить в отложенные", sheet.requireView().<TextView>findViewById(R.id.addToCartText).getText().toString());
        return sheet;
    }

    @Test
    public void addsTheChosenColourMarksTheCardAndCloses() throws Exception {
        AddToWishBottomSheet sheet = openSheet();
        // Index 2 is the colour whose id, 8, is later expected in WishListDao.
        sheet.requireView().<Spinner>findViewById(R.id.colorSpinner).setSelection(2);
        app.settle();

        ProductScreens.click(app, sheet.requireView().findViewById(R.id.layoutCart));
        assertEquals(app.activity.getString(R.string.Product_added_to_wishlist), ProductScreens.toast(app));
        assertNull(ProductScreens.dialog(app, AddToWishBottomSheet.class));
        // The row is looked up again after the sheet closes, so the drawable is read from the card
        // as it is laid out now.
        ImageView heart = ProductScreens.row(app, R.id.rvNewItems, 1).findViewById(R.id.btnFav);
        assertEquals(R.drawable.ic_heart_selected, ProductScreens.image(heart));
        // Exactly one wish is stored: product 13, the bag, with colour id 8 from the spinner's
        // third entry.
        List<WishListProduct> wishes = WishListDao.getInstance().getWishListProducts();
        assertEquals(1, wishes.size());
        assertEquals(Long.valueOf(13), wishes.get(0).getProductId());
        assertEquals(Long.valueOf(8), wishes.get(0).getColorId());
    }

    @Test
    public void aSheetRebuiltWithoutItsProductCloses() throws Exception {
        openSheet();
        app.recreate();
        // Null means no AddToWishBottomSheet is showing after the activity is rebuilt.
        assertNull(ProductScreens.dialog(app, AddToWishBottomSheet.class));
    }

    @Test
    public void showsTheErrorAndStaysOpenWhenTheShopCannotBeReached() throws Exception {
        AddToWishBottomSheet sheet = openSheet();
        // With the server shut down the request fails, and the sheet must stay open with its image
        // shown and its progress indicator hidden again.
        app.server.shutdown();

        ProductScreens.click(app, sheet.requireView().findViewById(R.id.layoutCart));
        assertEquals("Ошибка при добавлении товара в отложенный список", ProductScreens.toast(app));
        assertNotNull(ProductScreens.dialog(app, AddToWishBottomSheet.class));
        assertEquals(View.VISIBLE, sheet.requireView().findViewById(R.id.addToCartImage).getVisibility());
        assertEquals(View.INVISIBLE, sheet.requireView().findViewById(R.id.addToCartProgress).getVisibility());
        // No local wish row is written when the send fails.
        assertTrue(WishListDao.getInstance().getWishListProducts().isEmpty());
    }

    @Test
    public void showsTheErrorWhenTheShopAnswersWithAnErrorStatus() throws Exception {
        AddToWishBottomSheet sheet = openSheet();
        // Only /api-wish is made to fail, so the request gets an error answer rather than no
        // connection.
        app.server.fail("/api-wish");

        ProductScreens.click(app, sheet.requireView().findViewById(R.id.layoutCart));
        assertEquals("Ошибка при добавлении товара в отложенный список", ProductScreens.toast(app));
        assertEquals(View.VISIBLE, sheet.requireView().findViewById(R.id.addToCartImage).getVisibility());
    }
}
