/*
 * Drives the product list inside MainActivity under Robolectric: each list is opened by posting a
 * state event through the AppState singleton, and the current fragment's recycler, toolbar and
 * child sheets are then read through Screens. The tests cover what each kind of list holds, the
 * cart and heart icons, the view mode picked in the filter dialog, recycled cards, paging by
 * scroll and pull-to-refresh. The view mode is saved in StorageUtils and read when a list is
 * built, so a mode set in one step shapes every later list in that test. The tall screen qualifier
 * lets many rows be laid out at once, which Screens.row needs.
 */
package ru.cylalio.app.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import ru.cylalio.app.AppRunner;
import ru.cylalio.app.AppState;
import ru.cylalio.app.FragmentState;
import ru.cylalio.app.R;
import ru.cylalio.app.activity.main.MainActivity;
import ru.cylalio.app.adapter.NewItemsAdapter;
import ru.cylalio.app.adapter.ProductsRecyclerAdapter2;
import ru.cylalio.app.core.model.Collection;
import ru.cylalio.app.core.model.category.Category;
import ru.cylalio.app.core.util.StorageUtils;
import ru.cylalio.app.dialog.AddToCartBottomSheet;
import ru.cylalio.app.dialog.AddToWishBottomSheet;
import ru.cylalio.app.dialog.FilterDialogFragment;
import ru.cylalio.app.fragment.ProductDetailsHolderFragment;

/** The product list of a category, a collection, a special list or a query: its rows, view modes and paging. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class ProductListTest {

    private AppRunner app;
    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        app = AppRunner.startOnMainScreen();
        main = (MainActivity) app.activity;
    }

    @After
    public void stop() throws Exception {
        app.stop();
    }

    /**
     * Only the id and title vary between the tests' categories; the third argument is false in
     * every one.
     */
    private static Category category(long id, String title) {
        return new Category(id, title, false);
    }

    @Test
    public void cardOpensDetailsCartAndHeartOpenTheirSheets() throws Exception {
        Screens.openList(app, category(111, "Летние платья"), "", "", new Collection());
        RecyclerView list = Screens.products(app);
        assertEquals(Arrays.asList("Ромашка", "Бриз"), Screens.names(list));
        // Kept before any click, because the sheets open in this fragment's child manager, and
        // once the details open app.current() no longer returns it.
        Fragment screen = app.current();

        // The cart icon opens the add-to-cart sheet without leaving the list.
        Screens.row(list, 0).findViewById(R.id.iv_cart).performClick();
        app.settle();
        AddToCartBottomSheet cart = Screens.shown(screen.getChildFragmentManager(), AddToCartBottomSheet.class);
        assertNotNull(cart);
        cart.dismiss();
        app.settle();

        // not yet wished: the sheet adds it; wished: the heart takes it off the wish list
        Screens.row(list, 0).findViewById(R.id.iv_heart).performClick();
        app.settle();
        AddToWishBottomSheet wish = Screens.shown(screen.getChildFragmentManager(), AddToWishBottomSheet.class);
        Screens.click(app, wish.requireView().findViewById(R.id.layoutCart));
        // The list is looked up again rather than reusing list, so the heart clicked is on the
        // list shown after the wish was saved.
        Screens.row(Screens.products(app), 0).findViewById(R.id.iv_heart).performClick();
        app.settle();
        // The expected toast text starts with a space, exactly as shown.
        assertEquals(" Удалено из Избранного", ShadowToast.getTextOfLatestToast());
        // No sheet this time: taking a product off the wish list happens straight from the heart.
        assertNull(Screens.shown(screen.getChildFragmentManager(), AddToWishBottomSheet.class));

        // Clicking the card itself, the second row Бриз, replaces the list with the product
        // details.
        Screens.row(Screens.products(app), 1).performClick();
        app.settle();
        assertTrue(app.current() instanceof ProductDetailsHolderFragment);
    }

    @Test
    public void collectionSpecialListsAndQueryShowTheirProducts() throws Exception {
        Collection autumn = new Collection();
        autumn.setId(2L);
        autumn.setName("Тёплая осень");
        // An empty category with no query or type, so the collection alone picks the rows and its
        // name becomes the title.
        Screens.openList(app, new Category(), "", "", autumn);
        assertEquals("Тёплая осень", Screens.title(app));
        assertEquals(Arrays.asList("Уют", "Классика", "Ветер", "Мегаполис"), Screens.names(Screens.products(app)));

        Screens.openList(app, new Category(), "", "popularProducts", new Collection());
        assertEquals(main.getString(R.string.label_popular_products), Screens.title(app));
        assertEquals(Arrays.asList("Аврора", "Денвер", "Ветер"), Screens.names(Screens.products(app)).subList(0, 3));

        // Leaders have their own state, LEADERS_CATEGORY, which openList cannot post since it
        // always sends PRODUCT_CATEGORY; the arguments sit in the same places it uses.
        AppState.me().setState(new AppState.AppStateEvent(main, FragmentState.LEADERS_CATEGORY,
                new Category(), "", "leadersProducts", "", new Collection()));
        app.settle();
        assertEquals(main.getString(R.string.label_leader_products), Screens.title(app));
        assertEquals(Arrays.asList("Аврора", "Денвер", "Ветер"), Screens.names(Screens.products(app)).subList(0, 3));

        Screens.openList(app, new Category(), "", "withVideoProducts", new Collection());
        // Compared as sets: which products appear matters here, not their order.
        assertEquals(new HashSet<>(Arrays.asList("Аврора", "Классика", "Денвер")), new HashSet<>(Screens.names(Screens.products(app))));

        Screens.openList(app, new Category(), "", "ratingProducts", new Collection());
        List<String> rated = Screens.names(Screens.products(app));
        assertEquals(Arrays.asList("Аврора", "Денвер", "Мила"), rated.subList(0, 3));
        // Besides the top three in order, the rated list must hold 14 rows in all, one more than
        // the 13 the in-stock list holds below.
        assertEquals(14, rated.size());

        Screens.openList(app, new Category(), "", "inStockProducts", new Collection());
        assertEquals(13, Screens.names(Screens.products(app)).size());

        Screens.openList(app, new Category(), "платье", "", new Collection());
        assertEquals("платье", Screens.title(app));
        assertEquals(new HashSet<>(Arrays.asList("Ромашка", "Аврора", "Офис")), new HashSet<>(Screens.names(Screens.products(app))));
    }

    @Test
    public void viewModeChosenInTheFilterIsKeptForTheNextList() throws Exception {
        Screens.openList(app, category(111, "Летние платья"), "", "", new Collection());
        // The filter dialog opens in the activity's own fragment manager, not the list's child
        // manager, hence Screens.shown(app, …).
        app.click(R.id.category_filter_button);
        FilterDialogFragment filter = Screens.shown(app, FilterDialogFragment.class);
        Screens.click(app, filter.requireView().findViewById(R.id.second_view_container));
        // Picking the second layout saves view type 1 and swaps the list's adapter to
        // ProductsRecyclerAdapter2 at once, while the dialog is still open.
        assertEquals(1, StorageUtils.me(main).getViewType());
        assertTrue(Screens.products(app).getAdapter() instanceof ProductsRecyclerAdapter2);
        filter.dismiss();
        app.settle();

        // A different category, opened after the dialog is gone, still gets the saved layout.
        Screens.openList(app, category(112, "Вечерние платья"), "", "", new Collection());
        assertTrue(Screens.products(app).getAdapter() instanceof ProductsRecyclerAdapter2);
        assertEquals(Arrays.asList("Аврора", "Офис"), Screens.names(Screens.products(app)));

        // two columns: the card opens the product, its cart icon the add-to-cart sheet
        app.click(R.id.category_filter_button);
        filter = Screens.shown(app, FilterDialogFragment.class);
        // The third layout is checked on the next list opened, which must get a NewItemsAdapter.
        Screens.click(app, filter.requireView().findViewById(R.id.third_view_container));
        filter.dismiss();
        app.settle();
        Screens.openList(app, category(111, "Летние платья"), "", "", new Collection());
        RecyclerView list = Screens.products(app);
        assertTrue(list.getAdapter() instanceof NewItemsAdapter);
        Fragment screen = app.current();
        // In this layout the cart button is btnCart, not the iv_cart of the first test.
        Screens.row(list, 0).findViewById(R.id.btnCart).performClick();
        app.settle();
        assertNotNull(Screens.shown(screen.getChildFragmentManager(), AddToCartBottomSheet.class));
        Screens.shown(screen.getChildFragmentManager(), AddToCartBottomSheet.class).dismiss();
        app.settle();
        Screens.row(list, 0).performClick();
        app.settle();
        assertTrue(app.current() instanceof ProductDetailsHolderFragment);
    }

    /** In each view mode a card recycled from other products shows the last one's badge, labels and pictures. */
    @Test
    public void recycledCardsShowTheirOwnProduct() throws Exception {
        // Collection 2 holds the four products named below; no name is set, since no title is
        // checked.
        Collection autumn = new Collection();
        autumn.setId(2L);
        for (int mode = 0; mode < 3; mode++) {
            // Saved before openList so that the list is built in this mode; modes 0, 1 and 2 are
            // each tried.
            StorageUtils.me(main).saveViewType(mode, main);
            Screens.openList(app, new Category(), "", "", autumn);
            RecyclerView list = Screens.products(app);
            int wind = Screens.position(list, "Ветер");
            // Мегаполис is out of stock, Классика has no discount, Ветер has both and seven pictures
            View card = Screens.rebound(list, Screens.position(list, "Мегаполис"), Screens.position(list, "Классика"), wind).itemView;
            // Measured with no size limit, so a positive width means the badge has content of its
            // own once Ветер is bound after Классика.
            assertTrue(Screens.width(card.findViewById(R.id.product_price_discount_percent)) > 0);
            View inStock = card.findViewById(R.id.product_is_in_stock);
            // Some layouts lack the in-stock view or the picture pager, hence the null checks;
            // where present, the view must be visible for Ветер even though the out-of-stock
            // Мегаполис was bound first.
            if (inStock != null) assertEquals(View.VISIBLE, inStock.getVisibility());
            ViewPager pager = card.findViewById(R.id.viewpager);
            if (pager != null) Screens.swipesThroughSevenPictures(pager);

            if (mode == 1) {
                ((ProductsRecyclerAdapter2) list.getAdapter()).setSpanCountTwo(true);
                View twoColumns = Screens.rebound(list, wind).itemView;
                assertEquals("Ветер", ((TextView) twoColumns.findViewById(R.id.product_item_name)).getText().toString());
                assertEquals(View.VISIBLE, twoColumns.findViewById(R.id.product_item_discount).getVisibility());
            }
        }
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPage() throws Exception {
        Screens.openList(app, new Category(), "", "newProducts", new Collection());
        RecyclerView list = Screens.products(app);
        List<String> firstPage = Screens.names(list);
        assertEquals(50, firstPage.size());

        // Scrolling to the last of the 50 loaded rows asks for the next page, which adds 2: 50 + 2
        // = 52 rows, the first 50 unchanged and no name twice.
        list.scrollToPosition(49);
        app.settle();
        List<String> both = Screens.names(list);
        assertEquals(52, both.size());
        assertEquals(firstPage, both.subList(0, 50));
        assertEquals(52, new HashSet<>(both).size());

        // the leaders list pages on through the popular products it shows
        Screens.openList(app, new Category(), "", "popularProducts", new Collection());
        Screens.products(app).scrollToPosition(49);
        app.settle();
        // The popular list after one page load, to compare with the leaders list after the same
        // scroll.
        List<String> popular = Screens.names(Screens.products(app));
        AppState.me().setState(new AppState.AppStateEvent(main, FragmentState.LEADERS_CATEGORY,
                new Category(), "", "leadersProducts", "", new Collection()));
        app.settle();
        Screens.products(app).scrollToPosition(49);
        app.settle();
        assertEquals(popular, Screens.names(Screens.products(app)));
    }

    @Test
    public void pullToRefreshStartsTheListModeOverFromTheFirstPage() throws Exception {
        StorageUtils.me(main).saveViewType(1, main);
        Screens.openList(app, new Category(), "", "", new Collection());
        RecyclerView list = Screens.products(app);
        // Paging first, so a refresh that kept the second page would leave 52 rows.
        list.scrollToPosition(49);
        app.settle();
        assertEquals(52, Screens.names(list).size());

        // SwipeRefreshLayout keeps its refresh listener in the private field mListener; reading it
        // by reflection lets onRefresh run as a pull would, with no touch gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(app.view(R.id.swipe_refresh_layout))).onRefresh();
        app.settle();
        // Back to 50 rows: only the first page is loaded again.
        assertEquals(50, Screens.names(Screens.products(app)).size());
    }

    @Test
    public void aWishAddedOnAListWithoutCategoryReloadsIt() throws Exception {
        // Opened with a null category; row 2, Классика, is the product wished below.
        Screens.openList(app, null, "", "", new Collection());
        RecyclerView list = Screens.products(app);
        assertEquals("Классика", Screens.names(list).get(2));
        Fragment screen = app.current();
        Screens.row(list, 2).findViewById(R.id.iv_heart).performClick();
        app.settle();
        AddToWishBottomSheet wish = Screens.shown(screen.getChildFragmentManager(), AddToWishBottomSheet.class);
        Screens.click(app, wish.requireView().findViewById(R.id.layoutCart));
        // The row is read from the list looked up again after the wish; its heart must show the
        // drawable made from ic_heart_selected.
        ImageView heart = Screens.row(Screens.products(app), 2).findViewById(R.id.iv_heart);
        assertEquals(R.drawable.ic_heart_selected, shadowOf(heart.getDrawable()).getCreatedFromResId());
    }
}
