/*
 * Builds ProductActivity under Robolectric from an intent carrying one extra and checks what it
 * shows: the new or popular products list, a query's results, a category's products or one
 * product's details. Each open sets up a new activity, hands it to the AppRunner started before
 * every test and lets the app settle before the Screens helpers read its title and rows.
 */
package ru.cylalio.app.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.cylalio.app.AppRunner;
import ru.cylalio.app.R;
import ru.cylalio.app.activity.ProductActivity;
import ru.cylalio.app.core.model.category.Category;
import ru.cylalio.app.fragment.CategoryFragment;
import ru.cylalio.app.fragment.ProductDetailsHolderFragment;

/** ProductActivity opens the list or the product its intent names. */
@RunWith(RobolectricTestRunner.class)
public class ProductActivityTest {

    private AppRunner app;

    @Before
    public void start() throws Exception {
        app = AppRunner.start();
    }

    @After
    public void stop() throws Exception {
        app.stop();
    }

    private void open(Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume; storing it in app.activity
        // points the runner and the Screens helpers at this new screen instead of the previous
        // one.
        app.activity = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
        app.settle();
    }

    private static Intent intent() {
        // A fresh explicit intent for each open, so an extra put for one case never reaches the
        // next.
        return new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class);
    }

    @Test
    public void extrasOpenTheListOrTheProduct() throws Exception {
        open(intent().putExtra("newProducts", true));
        assertEquals(app.activity.getString(R.string.label_new_products), Screens.title(app));
        assertEquals("Уют", Screens.names(Screens.products(app)).get(0));

        open(intent().putExtra("popularProducts", true));
        assertEquals(app.activity.getString(R.string.label_popular_products), Screens.title(app));
        assertEquals("Аврора", Screens.names(Screens.products(app)).get(0));

        open(intent().putExtra("search_query", "джинсы"));
        assertEquals("джинсы", Screens.title(app));
        assertEquals(Arrays.asList("Денвер", "Сити"), Screens.names(Screens.products(app)));

        // The category's own title becomes the toolbar title, and its rows match those of the
        // query above.
        open(intent().putExtra("category", new Category(221L, "Джинсы", false)));
        assertEquals("Джинсы", Screens.title(app));
        assertEquals(Arrays.asList("Денвер", "Сити"), Screens.names(Screens.products(app)));

        open(intent().putExtra("product_id", 9L));
        assertTrue(app.current() instanceof ProductDetailsHolderFragment);
        // The failure message carries every text on screen, to show what opened instead.
        assertTrue(app.texts().toString(), app.texts().contains("Джинсы прямые «Денвер»"));
    }
}
