/*
 * Drives the signed-in app to the collections screen through the app-wide state holder and waits
 * for its grid to load three collections in two columns. It then taps the first collection and
 * checks the title and products of the category screen that opens. The after hook stops the runner
 * even when a wait times out.
 */
package ru.cylalio.app.home;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.cylalio.app.AppRunner;
import ru.cylalio.app.AppState;
import ru.cylalio.app.FragmentState;
import ru.cylalio.app.R;
import ru.cylalio.app.fragment.CategoryFragment;
import ru.cylalio.app.fragment.CollectionsFragment;

/** Collections: the shop's collections in a two-column grid, each leading to its products. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CollectionsTest {

    /**
     * Null until the test starts the app; stop checks for that so a failed start does not throw
     * again.
     */
    private AppRunner app;

    @After
    public void stop() throws Exception {
        if (app != null) app.stop();
    }

    @Test
    public void collectionsGridOpensTheProductsOfACollection() throws Exception {
        app = Home.signedIn();
        // as the catalogue's "collections" item does
        AppState.me().setState(new AppState.AppStateEvent(app.activity, FragmentState.COLLECTIONS));
        // Waits for the fragment's view as well as the fragment, since the recycler is looked up
        // inside that view.
        Home.reach(app, CollectionsFragment.class);
        // Polled because the collections come from the stub server on other threads; Home.count
        // returns 0 until the recycler is shown.
        Home.until(app, () -> Home.count(app, R.id.collection_recycler) == 3);
        // A span count of 2 is what makes the list a two-column grid; the cast throws if the
        // layout manager is of another kind.
        assertEquals(2, ((GridLayoutManager) app.<RecyclerView>view(R.id.collection_recycler).getLayoutManager()).getSpanCount());

        // the first is "Лето в городе" (id 1)
        Home.clickRow(app, R.id.collection_recycler, 0);
        Home.reach(app, CategoryFragment.class);
        // The category screen appears before its products arrive, so this waits for at least one
        // bound product name.
        Home.until(app, () -> !Home.products(app).isEmpty());
        assertEquals("Лето в городе", Home.title(app));
        // Compared as sets, so the order the server sends the products in is not checked.
        assertEquals(Set.of("Ромашка", "Бриз", "Котик", "Пляж"),
                new HashSet<>(Home.products(app)));
    }
}
