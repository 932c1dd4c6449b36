/*
 * Opens the search screen from the catalogue's search bar in MainActivity, types into its field
 * and reads the result count, the result rows and the empty view. A handler registered on the
 * shared Observer collects every search success, count and error message, so the size of answers
 * tells whether typing started a search at all. The handler is registered only once the search
 * screen is open and unregistered before the app stops, so it never outlives its test.
 */
package ru.cylalio.app.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.cylalio.app.AppRunner;
import ru.cylalio.app.R;
import ru.cylalio.app.activity.main.MainActivity;
import ru.cylalio.app.adapter.SearchItemsAdapter;
import ru.cylalio.app.core.MessageType;
import ru.cylalio.app.core.Observer;
import ru.cylalio.app.core.model.product.Product;
import ru.cylalio.app.core.otto.AbstractOttoHandler;
import ru.cylalio.app.core.otto.Subscribe;
import ru.cylalio.app.fragment.ProductDetailsHolderFragment;
import ru.cylalio.app.fragment.SearchFragment;

/** The search screen, opened from the catalogue's search bar. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private AppRunner app;
    /**
     * Filled by the handler below in arrival order; each test starts with it empty, as JUnit makes
     * a new test instance for every test method.
     */
    private final List<Object> answers = new ArrayList<>();
    private final AbstractOttoHandler searchAnswers = new AbstractOttoHandler() {
        @Subscribe({MessageType.HOME_SEARCH_SUCCESS, MessageType.HOME_SEARCH_SUCCESS_COUNT, MessageType.HOME_SEARCH_ERROR})
        public void answer(Object answer) {
            answers.add(answer);
        }
    };

    @Before
    public void openSearch() throws Exception {
        app = AppRunner.startOnMainScreen();
        MainActivity main = (MainActivity) app.activity;
        main.openCatalog();
        app.settle();
        // ll_click is the catalogue's search bar; clicking it must replace the catalogue with
        // SearchFragment.
        app.click(R.id.ll_click);
        assertTrue(app.current() instanceof SearchFragment);
        Observer.getInstance().register(searchAnswers);
    }

    @After
    public void stop() throws Exception {
        Observer.getInstance().unregister(searchAnswers);
        app.stop();
    }

    private void type(String text) throws Exception {
        app.type(R.id.searchEditText, text);
        app.settle();
    }

    private String count() {
        return app.<android.widget.TextView>view(R.id.tv_search_count).getText().toString();
    }

    @Test
    public void searchesFromThreeLettersAndPagesOnScroll() throws Exception {
        // Two letters start no search, so nothing reaches answers.
        type("но");
        assertEquals(0, answers.size());

        type("носки");
        RecyclerView results = app.view(R.id.rvSearchResult);
        // The count shows all 36 matches while the list holds only the first page of 30.
        assertEquals("Результаты поиска (36)", count());
        assertEquals(30, Screens.names(results).size());

        // Scrolling to the last loaded row fetches the rest: 30 + 6 = 36, ending with №36.
        results.scrollToPosition(29);
        app.settle();
        List<String> all = Screens.names(results);
        assertEquals(36, all.size());
        assertEquals("Носки базовые №36", all.get(35));

        // Row 35 must be laid out before Screens.row can find and click it.
        results.scrollToPosition(35);
        app.settle();
        Screens.row(results, 35).performClick();
        app.settle();
        assertTrue(app.current() instanceof ProductDetailsHolderFragment);
    }

    @Test
    public void confirmSearchesShortTextAndNoMatchSaysSo() throws Exception {
        type("пл");
        assertEquals(0, answers.size());
        EditText field = app.view(R.id.searchEditText);
        // Confirming from the keyboard searches even below three letters, exactly once.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.settle();
        assertEquals(1, answers.size());
        assertTrue(Screens.names(app.view(R.id.rvSearchResult)).contains("Платье летнее «Ромашка»"));

        type("зонтик");
        assertEquals("Результаты поиска (0)", count());
        // No match: the count reads 0 and the empty view is shown.
        assertTrue(app.view(R.id.emptyContainer).isShown());
    }

    /** A result row recycled from an earlier search shows the new product's prices, badge and pictures. */
    @Test
    public void recycledResultShowsItsOwnProduct() throws Exception {
        type("пальто");
        RecyclerView results = app.view(R.id.rvSearchResult);
        // One holder is bound to two пальто results in turn, then kept across a new search, as a
        // row scrolled away would be.
        RecyclerView.ViewHolder row = Screens.rebound(results, Screens.position(results, "Мегаполис"), Screens.position(results, "Классика"));
        type("куртка");
        // Ветер's position is looked up in the куртка results, so the holder is rebound to a
        // product of the new list.
        results.getAdapter().bindViewHolder(row, Screens.position(results, "Ветер"));
        // Ветер is discounted: its old price is struck through beside the price now
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.product_item_discount).getVisibility());
        assertTrue(Screens.width(row.itemView.findViewById(R.id.product_price_discount_percent)) > 0);
        Screens.swipesThroughSevenPictures(row.itemView.findViewById(R.id.viewpager));

        // cleared results leave the list at once, so a scroll binds none of them
        type("носки");
        ((SearchItemsAdapter) results.getAdapter()).clear();
        results.scrollBy(0, 3000);
        assertEquals(0, results.getChildCount());

        // the same list given again keeps its products
        SearchItemsAdapter adapter = new SearchItemsAdapter((FragmentActivity) app.activity, null);
        List<Product> found = new ArrayList<>(Arrays.asList(new Product(), new Product()));
        adapter.updateData(found);
        adapter.updateData(found);
        assertEquals(2, adapter.getItemCount());
    }
}
