/*
 * Opens a product list through Screens.openList, for category 1 or for a search, then drives the
 * sort spinner and the filter dialog and checks the product names listed. A sort sets the spinner
 * position and settles. A filter is opened from the list's filter button and set through its views
 * and its nested SelectColorDialogFragment with Screens.click, then applied or cancelled. Before
 * each test the dialog's static choices are reset and the app starts signed in on the main screen.
 * The app is stopped after each test.
 */
package ru.cylalio.app.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.cylalio.app.AppRunner;
import ru.cylalio.app.R;
import ru.cylalio.app.activity.main.MainActivity;
import ru.cylalio.app.core.model.Collection;
import ru.cylalio.app.core.model.category.Category;
import ru.cylalio.app.core.util.StorageUtils;
import ru.cylalio.app.dialog.FilterDialogFragment;
import ru.cylalio.app.fragment.CategoryFragment;
import ru.cylalio.app.dialog.SelectColorDialogFragment;
import ru.cylalio.app.view.RangeSeekBar;

/** Sorting and filtering the products of "Женская одежда" (7 products, 950 to 7800 руб). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class FilterSortTest {

    /**
     * Id 1 and the name of the category whose seven products the assertions list; the third
     * argument is passed as false, as given.
     */
    private static final Category WOMEN = new Category(1L, "Женская одежда", false);

    private AppRunner app;
    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        // the dialog keeps its choices in static fields, which outlive a test in this JVM
        FilterDialogFragment.selectedColor = -1;
        FilterDialogFragment.selectedPrice = "";
        FilterDialogFragment.selectedSize = "";
        FilterDialogFragment.filterParams.clear();
        app = AppRunner.startOnMainScreen();
        main = (MainActivity) app.activity;
    }

    @After
    public void stop() throws Exception {
        app.stop();
    }

    /**
     * Positions 3 and 4 give opposite orders: Бриз comes first under 3 and Классика first under 4.
     */
    private void sortBy(int position) throws Exception {
        ((Spinner) app.view(R.id.category_sort_spinner)).setSelection(position);
        app.settle();
    }

    private FilterDialogFragment openFilter() throws Exception {
        app.click(R.id.category_filter_button);
        // Screens.shown gives the dialog after the click, or null when none is shown.
        return Screens.shown(app, FilterDialogFragment.class);
    }

    @Test
    public void sortReloadsTheListInTheChosenOrder() throws Exception {
        Screens.openList(app, WOMEN, "", "", new Collection());
        // All seven products of the category are listed before any sort.
        assertEquals(7, Screens.names(Screens.products(app)).size());

        sortBy(3);
        assertEquals(Arrays.asList("Бриз", "Ромашка", "Офис", "Аврора", "Ветер", "Мегаполис", "Классика"),
                Screens.names(Screens.products(app)));
        sortBy(4);
        assertEquals(Arrays.asList("Классика", "Мегаполис", "Ветер", "Аврора", "Офис", "Ромашка", "Бриз"),
                Screens.names(Screens.products(app)));
    }

    @Test
    public void aNewSortClearsTheTwoColumnList() throws Exception {
        // With view type 2 saved, Screens.names gives the full titles, as the expected list shows.
        // That list has sort 3's order with seven entries, so the old list was cleared and not
        // added to.
        StorageUtils.me(main).saveViewType(2, main);
        Screens.openList(app, WOMEN, "", "", new Collection());
        sortBy(3);
        assertEquals(Arrays.asList("Сарафан «Бриз»", "Платье летнее «Ромашка»", "Платье-футляр «Офис»", "Платье вечернее «Аврора»",
                "Куртка демисезонная «Ветер»", "Пальто оверсайз «Мегаполис»", "Пальто шерстяное «Классика»"),
                Screens.names(Screens.products(app)));
    }

    @Test
    public void aNewSortDuringASearchStartsFromItsFirstPage() throws Exception {
        // An empty Category together with the text носки makes the list a search; its first page
        // holds 20 names.
        Screens.openList(app, new Category(), "носки", "", new Collection());
        RecyclerView list = Screens.products(app);
        assertEquals(20, Screens.names(list).size());
        list.scrollToPosition(19);
        app.settle();
        // Scrolling to the last of the first 20 loads the next page: 20 + 16 = 36 names.
        assertEquals(36, Screens.names(list).size());

        // the new order starts again from the first page, not from the second page's 16 socks
        sortBy(3);
        assertTrue(Screens.names(Screens.products(app)).size() > 16);
    }

    @Test
    public void theFilterOfAListGivenACategoryArgumentOpens() throws Exception {
        // Only a category_id is passed, with no category object, and the filter must still open
        // for a list built from that argument.
        Bundle args = new Bundle();
        args.putLong("category_id", 1L);
        // commitNow puts the fragment in the container at once, without going through openList.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, CategoryFragment.getInstance(args)).commitNow();
        app.settle();
        assertNotNull(openFilter());
    }

    @Test
    public void colourFilterNarrowsTheListAndResetBringsItBack() throws Exception {
        Screens.openList(app, WOMEN, "", "", new Collection());
        FilterDialogFragment filter = openFilter();
        Screens.click(app, filter.requireView().findViewById(R.id.first_color_container));
        // The first colour slot opens the colour dialog in the filter's child fragment manager,
        // which is where it is looked up.
        SelectColorDialogFragment colours = Screens.shown(filter.getChildFragmentManager(), SelectColorDialogFragment.class);
        // The colour is picked by its visible name, then the colour dialog and after it the filter
        // are applied.
        Screens.click(app, colours.requireView(), "Чёрный");
        Screens.click(app, colours.requireView().findViewById(R.id.apply_cont));
        Screens.click(app, filter.requireView().findViewById(R.id.filter_btn_apply));
        // Four of the seven products remain after the colour is applied.
        assertEquals(new HashSet<>(Arrays.asList("Аврора", "Офис", "Ветер", "Классика")), new HashSet<>(Screens.names(Screens.products(app))));

        filter = openFilter();
        // Cancel in the reopened dialog undoes the filter, and all seven products come back.
        Screens.click(app, filter.requireView().findViewById(R.id.filter_btn_cancel));
        assertEquals(7, Screens.names(Screens.products(app)).size());
    }

    @Test
    public void theFilterAndItsColoursRebuiltWithoutTheirListCloses() throws Exception {
        Screens.openList(app, WOMEN, "", "", new Collection());
        FilterDialogFragment filter = openFilter();
        Screens.click(app, filter.requireView().findViewById(R.id.first_color_container));
        assertNotNull(Screens.shown(filter.getChildFragmentManager(), SelectColorDialogFragment.class));

        // app.recreate rebuilds the activity while the filter and its colour dialog are open;
        // afterwards no FilterDialogFragment may be shown.
        app.recreate();
        assertNull(Screens.shown(app, FilterDialogFragment.class));
    }

    @Test
    public void priceRangeAloneKeepsEveryColour() throws Exception {
        Screens.openList(app, WOMEN, "", "", new Collection());
        FilterDialogFragment filter = openFilter();
        ViewGroup bar = filter.requireView().findViewById(R.id.price_filter_range_bar_layout);
        // The layout's first child is the range bar; a drag from 1 to 0.5 moves the thumb at the
        // right end to the middle of the price range.
        drag((RangeSeekBar<?>) bar.getChildAt(0), 1f, 0.5f);
        Screens.click(app, filter.requireView().findViewById(R.id.filter_btn_apply));
        // up to 950 + (7800 - 950) / 2 = 4375 руб
        assertEquals(new HashSet<>(Arrays.asList("Бриз", "Ромашка", "Офис", "Аврора")), new HashSet<>(Screens.names(Screens.products(app))));
    }

    /** Drags a thumb of the bar from one point to another, as fractions of its width. */
    private void drag(RangeSeekBar<?> bar, float from, float to) throws Exception {
        // The usable width is the bar's width minus a radius of half its height at each end.
        // Example: width 300 and height 40 give radius 20, so from 1 is x0 = 20 + 260 = 280 and to
        // 0.5 is x1 = 20 + 130 = 150.
        float y = bar.getHeight() / 2f, radius = bar.getHeight() / 2f;
        float x0 = radius + from * (bar.getWidth() - 2 * radius), x1 = radius + to * (bar.getWidth() - 2 * radius);
        // All three events share one down time; a move to the midpoint at +50 ms and the up at
        // +100 ms make a drag rather than a tap.
        long down = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x1, y, 0));
        app.settle();
    }
}
