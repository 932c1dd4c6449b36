/*
 * Robolectric tests cover the product details screen: the fields it shows, the rails of other
 * products, the pages, chat, dialogs and sheets it leads to, and adding to the cart and the wish
 * list. Each test opens products by id through ProductScreens.openDetails on a fresh signed-in
 * AppRunner, then checks views and the CartDao and WishListDao stores. titles and railCard read
 * product rails, and shownPage finds the pager page on screen so a click lands on it. Tests that
 * open a product again, or recreate the activity, do so after earlier checks, so the order of
 * steps inside a test matters.
 */
package ru.cylalio.app.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.cylalio.app.AppRunner;
import ru.cylalio.app.R;
import ru.cylalio.app.core.db.CartDao;
import ru.cylalio.app.core.db.WishListDao;
import ru.cylalio.app.core.model.cart.CartProduct;
import ru.cylalio.app.dialog.ProductImagesDialogFragment;
import ru.cylalio.app.dialog.ShowVideoDialog;
import ru.cylalio.app.dialog.SizeChartDialogFragment;
import ru.cylalio.app.fragment.CartFragment;
import ru.cylalio.app.fragment.PageFragment;
import ru.cylalio.app.fragment.ProductDetailsHolderFragment;
import ru.cylalio.app.fragment.chat.detail.ChatDetailActivity;

/** The product screen: what it shows, where it leads, adding to the cart and the wish list. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailsTest {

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

    private String text(int id) {
        return ProductScreens.text(app, id);
    }

    /** The product names of every card of a rail, in order, each card bound off screen. */
    private static List<String> titles(RecyclerView rail) {
        List<String> titles = new ArrayList<>();
        RecyclerView.Adapter adapter = rail.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A new holder is created and bound for each adapter position, so cards the
            // RecyclerView has not laid out still count. Reading the rail's children instead would
            // miss them.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rail, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            titles.add(((TextView) holder.itemView.findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    /**
     * Only cards the rail has laid out can be returned, because clicking needs a real child view.
     * On a miss the error lists every title, bound off screen, to show what the rail held.
     */
    private View railCard(int railId, String title) {
        RecyclerView rail = app.view(railId);
        for (int i = 0; i < rail.getChildCount(); i++) {
            if (title.contentEquals(((TextView) rail.getChildAt(i).findViewById(R.id.title)).getText())) return rail.getChildAt(i);
        }
        throw new AssertionError("no " + title + " in " + titles(rail));
    }

    @Test
    public void showsTheProductAndLeadsToOtherProductsPagesAndTheSeller() throws Exception {
        ProductScreens.openDetails(app, 1L);

        assertEquals("Ромашка", text(R.id.product_name));
        Toolbar toolbar = app.current().requireView().findViewById(R.id.toolbar);
        assertEquals("Ромашка", toolbar.getTitle().toString());
        // Price 1 500 with discounted price 1 200: 1200 / 1500 is 80 %, which gives the -20% label
        // checked below.
        assertEquals("1 200 руб", text(R.id.product_price_discount));
        assertEquals("1 500 руб", text(R.id.product_price));
        // The old price counts as crossed out only if STRIKE_THRU_TEXT_FLAG is set among its paint
        // flags.
        assertTrue((app.<TextView>view(R.id.product_price).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("-20%", text(R.id.product_price_discount_percent));
        assertEquals("Лёгкое хлопковое платье с цветочным принтом.", text(R.id.description));
        // Options arrive as one text, one "name: value" pair per line.
        assertEquals("Материал: Хлопок\nСезон: Лето", text(R.id.options));
        assertEquals("Пояс", text(R.id.accessories));
        assertEquals("Россия", text(R.id.orign));
        assertEquals("1200.0 гр.", text(R.id.weight));
        // Product 1 has no discount end date, so no countdown is shown.
        assertEquals(View.GONE, app.activity.findViewById(R.id.countdownHolder).getVisibility());
        // The rails fill after the fields, so the test gates on all three rails having at least
        // one card before checking their contents.
        app.until("rails filled", () -> titles(app.view(R.id.product_recommended_images_recycler)).size() > 0
                && titles(app.view(R.id.product_same_images_recycler)).size() > 0 && titles(app.view(R.id.product_seen_recycler)).size() > 0);
        assertTrue(titles(app.view(R.id.product_recommended_images_recycler)).contains("Сарафан «Бриз»"));
        assertTrue(titles(app.view(R.id.product_same_images_recycler)).contains("Сарафан «Бриз»"));
        assertTrue(titles(app.view(R.id.product_seen_recycler)).contains("Платье летнее «Ромашка»"));

        // A recommended card opens another details screen for Бриз, whose seen rail must then list
        // the product viewed before.
        ProductScreens.click(app, railCard(R.id.product_recommended_images_recycler, "Сарафан «Бриз»"));
        assertTrue(app.current() instanceof ProductDetailsHolderFragment);
        assertEquals("Бриз", text(R.id.product_name));
        app.until("seen rail filled", () -> titles(app.view(R.id.product_seen_recycler)).size() > 0);
        assertTrue(titles(app.view(R.id.product_seen_recycler)).contains("Платье летнее «Ромашка»"));

        app.click(R.id.product_bonus_popup);
        assertTrue(app.current() instanceof PageFragment);
        assertTrue(app.texts().contains("Бонусная программа"));
        // Going back and settling returns to the details screen, so the next click finds
        // free_delivery.
        app.activity.onBackPressed();
        app.settle();
        app.click(R.id.free_delivery);
        assertTrue(app.current() instanceof PageFragment);
        assertTrue(app.texts().contains("Доставка"));
        app.activity.onBackPressed();
        app.settle();

        // The click calls performClick directly, and the ChatDetailActivity intent is then read
        // from the Robolectric application. userId 2 is the seller of product 1.
        app.view(R.id.product_go_to_chat).performClick();
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatDetailActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(2L, chat.getExtras().getLong("userId"));

        // a discount with an end date counts down to it
        ProductScreens.openDetails(app, 16L);
        assertEquals("Мегаполис", text(R.id.product_name));
        assertEquals(View.VISIBLE, app.view(R.id.countdownHolder).getVisibility());
        assertTrue(text(R.id.countdown_timer), text(R.id.countdown_timer).contains(" д. "));
    }

    @Test
    public void addsTheChosenColourAndSizeToTheCartOnce() throws Exception {
        ProductScreens.openDetails(app, 1L);
        // Colour index 1 and size index 2 become Белый and 46 on the stored cart row.
        app.<Spinner>view(R.id.product_color_spinner).setSelection(1);
        app.<Spinner>view(R.id.product_size_spinner).setSelection(2);
        app.settle();

        app.click(R.id.product_add_to_cart_layout);
        // Success here shows in the screen's texts rather than as a toast, so the test checks the
        // shown texts for added_to_cart.
        app.until("snackbar", () -> app.texts().contains(app.activity.getString(R.string.added_to_cart)));
        assertEquals("1", ((TextView) app.activity.findViewById(R.id.badgetext)).getText().toString());
        List<CartProduct> cart = CartDao.getInstance().getCartProducts();
        assertEquals(1, cart.size());
        assertEquals(Long.valueOf(1), cart.get(0).getProductId());
        assertEquals("Белый", cart.get(0).getColorName());
        assertEquals("46", cart.get(0).getSizeName());

        // The action is found by its Go_to_cart text and leads to CartFragment.
        app.click(app.activity.getString(R.string.Go_to_cart));
        assertTrue(app.current() instanceof CartFragment);

        // already in the cart: the button is greyed and adds nothing more
        ProductScreens.openDetails(app, 1L);
        // Once the product is in the cart the button reads В корзине. Clicking it leaves the
        // quantity at 1 rather than 2.
        app.until("in the cart", () -> "В корзине".equals(text(R.id.product_add_to_cart_text)));
        app.click(R.id.product_add_to_cart_layout);
        assertEquals(Integer.valueOf(1), CartDao.getInstance().getCartProducts().get(0).getQuantity());
    }

    @Test
    public void refusesToAddWithoutAChosenSize() throws Exception {
        ProductScreens.openDetails(app, 1L);
        Spinner size = app.view(R.id.product_size_spinner);
        // The size spinner must first hold a selection, or the call below could run before the
        // listener has any size to clear.
        app.until("a size chosen", () -> size.getSelectedItem() != null);
        // onNothingSelected is called directly to clear the chosen size. The screen's add check
        // then shows the toast and stores nothing.
        size.getOnItemSelectedListener().onNothingSelected(size);

        app.click(R.id.product_add_to_cart_layout);
        assertEquals("Не выбран цвет или размер", ProductScreens.toast(app));
        assertTrue(CartDao.getInstance().getCartProducts().isEmpty());
    }

    @Test
    public void heartsAddToAndRemoveFromTheWishList() throws Exception {
        ProductScreens.openDetails(app, 2L);
        ImageView heart = app.view(R.id.ivFavourite);
        // Product 2 starts unwished, so its heart shows the border drawable.
        assertEquals(R.drawable.ic_favorite_border_white_24dp, ProductScreens.image(heart));

        // The wish button gets its click listener only after the wish list is read, so clicking
        // earlier would do nothing.
        app.until("wish list read", () -> app.view(R.id.product_add_to_wish_list).hasOnClickListeners());
        app.click(R.id.product_add_to_wish_list);
        app.until("snackbar", () -> app.texts().contains(app.activity.getString(R.string.Product_added_to_wishlist)));
        assertEquals(R.drawable.ic_heart_selected, ProductScreens.image(heart));
        assertEquals(Long.valueOf(2), WishListDao.getInstance().getWishListProducts().get(0).getProductId());

        app.click(R.id.ivFavourite);
        // The expected toast text starts with a space and must match exactly.
        assertEquals(" Удалено из Избранного", ProductScreens.toast(app));
        assertEquals(R.drawable.ic_favorite_border_white_24dp, ProductScreens.image(heart));
        assertTrue(WishListDao.getInstance().getWishListProducts().isEmpty());

        // the wish list the server keeps decides the heart when the product is opened again
        app.click(R.id.ivFavourite);
        app.until("wished again", () -> ProductScreens.image(heart) == R.drawable.ic_heart_selected);
        ProductScreens.openDetails(app, 2L);
        app.until("shown as wished", () -> ProductScreens.image(app.view(R.id.ivFavourite)) == R.drawable.ic_heart_selected);

        // a bag has no sizes: it is wished all the same
        ProductScreens.openDetails(app, 13L);
        app.until("wish list read", () -> app.view(R.id.product_add_to_wish_list).hasOnClickListeners());
        app.click(R.id.product_add_to_wish_list);
        app.until("bag wished", () -> app.texts().contains(app.activity.getString(R.string.Product_added_to_wishlist)));
        // Two wishes: product 2 from earlier in this test and the bag, product 13, which has no
        // sizes.
        assertEquals(2, WishListDao.getInstance().getWishListProducts().size());
    }

    @Test
    public void photosVideoAndSizeChartOpenTheirDialogs() throws Exception {
        ProductScreens.openDetails(app, 3L);
        ViewPager pager = app.view(R.id.product_images_view_pager);
        // Product 3 has three pages: the video page first, then two photos.
        assertEquals(3, pager.getAdapter().getCount());

        app.click(R.id.iv_play);
        assertNotNull(ProductScreens.dialog(app, ShowVideoDialog.class));
        ProductScreens.dialog(app, ShowVideoDialog.class).dismiss();
        app.settle();

        // the first photo follows the video page, and opens full screen on itself
        pager.setCurrentItem(1, false);
        app.settle();
        ProductScreens.click(app, shownPage(pager));
        ProductImagesDialogFragment photos = ProductScreens.dialog(app, ProductImagesDialogFragment.class);
        assertNotNull(photos);
        ViewPager full = photos.requireView().findViewById(R.id.dialog_product_detail_images_pager);
        // The full-screen pager holds only the two photos, so outer page 1 opens at photo 0, and
        // the right arrow moves it to photo 1.
        assertEquals(2, full.getAdapter().getCount());
        assertEquals(0, full.getCurrentItem());
        ProductScreens.click(app, photos.requireView().findViewById(R.id.dialog_product_detail_images_right));
        assertEquals(1, full.getCurrentItem());
        ProductScreens.click(app, photos.requireView().findViewById(R.id.pager_close));
        assertNull(ProductScreens.dialog(app, ProductImagesDialogFragment.class));

        app.click(R.id.size_chart);
        SizeChartDialogFragment chart = ProductScreens.dialog(app, SizeChartDialogFragment.class);
        assertNotNull(chart);
        ProductScreens.click(app, chart.requireView().findViewById(R.id.payment_dialog_close));
        assertNull(ProductScreens.dialog(app, SizeChartDialogFragment.class));

        // a bag's category has no size chart
        ProductScreens.openDetails(app, 13L);
        app.click(R.id.size_chart);
        // The bag's category has no size chart, so a toast is shown instead of
        // SizeChartDialogFragment.
        assertEquals("Размерная сетка отсутствует", ProductScreens.toast(app));
        assertNull(ProductScreens.dialog(app, SizeChartDialogFragment.class));
    }

    @Test
    public void videoPhotosAndSizeChartRebuiltWithoutTheirDataClose() throws Exception {
        // The product is opened again before each dialog, because recreate rebuilds the screen.
        // Each dialog must be gone after its recreate.
        ProductScreens.openDetails(app, 3L);
        app.click(R.id.iv_play);
        assertNotNull(ProductScreens.dialog(app, ShowVideoDialog.class));
        app.recreate();
        assertNull(ProductScreens.dialog(app, ShowVideoDialog.class));

        ProductScreens.openDetails(app, 3L);
        ViewPager pager = app.view(R.id.product_images_view_pager);
        pager.setCurrentItem(1, false);
        app.settle();
        ProductScreens.click(app, shownPage(pager));
        assertNotNull(ProductScreens.dialog(app, ProductImagesDialogFragment.class));
        app.recreate();
        assertNull(ProductScreens.dialog(app, ProductImagesDialogFragment.class));

        ProductScreens.openDetails(app, 3L);
        app.click(R.id.size_chart);
        assertNotNull(ProductScreens.dialog(app, SizeChartDialogFragment.class));
        app.recreate();
        assertNull(ProductScreens.dialog(app, SizeChartDialogFragment.class));
    }

    /** The page the pager shows now. */
    private static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        throw new AssertionError("no page at " + pager.getScrollX());
    }
}
