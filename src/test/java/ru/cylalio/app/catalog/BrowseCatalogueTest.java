/*
 * Starts signed in on the main screen, opens the catalogue and clicks category names by their
 * visible text. It checks the texts on screen and the fragment that app.current() reports. Back
 * presses go through MainActivity.onBackPressed followed by a settle, so the change has taken
 * effect before the next check. The last test fills the grid's adapter directly with ten
 * categories and nine colours. It then checks that the tenth row still binds and that
 * RecyclerDividerDecorator leaves room under it.
 */
package ru.cylalio.app.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.cylalio.app.AppRunner;
import ru.cylalio.app.R;
import ru.cylalio.app.activity.main.MainActivity;
import ru.cylalio.app.adapter.CatalogRecyclerAdapter;
import ru.cylalio.app.core.model.category.Category;
import ru.cylalio.app.fragment.ActionsFragment;
import ru.cylalio.app.fragment.CatalogFragment;
import ru.cylalio.app.fragment.CategoryFragment;
import ru.cylalio.app.fragment.CollectionsFragment;
import ru.cylalio.app.util.RecyclerDividerDecorator;

/** The catalogue tab: root categories and the fixed items, the category tree, back up the tree. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class BrowseCatalogueTest {

    private AppRunner app;
    private MainActivity main;

    @Before
    public void openCatalogue() throws Exception {
        app = AppRunner.startOnMainScreen();
        main = (MainActivity) app.activity;
        main.openCatalog();
        app.settle();
    }

    @After
    public void stop() throws Exception {
        app.stop();
    }

    @Test
    public void categoryOpensItsChildrenLeafOpensItsProductsBackStepsUp() throws Exception {
        assertTrue(app.current() instanceof CatalogFragment);
        assertTrue(app.texts().containsAll(Arrays.asList("Женская одежда", "Мужская одежда", "Детская одежда", "Аксессуары",
                "Новинки", "Большие размеры", "Распродажа", "Акции", "Коллекции")));

        app.click("Женская одежда");
        assertTrue(app.texts().containsAll(Arrays.asList("Платья", "Верхняя одежда")));
        // The fixed items disappear once a category opens, so the grid has given way to that
        // category's children.
        assertFalse(app.texts().contains("Новинки"));
        app.click("Платья");
        assertTrue(app.texts().containsAll(Arrays.asList("Летние платья", "Вечерние платья")));
        // The sibling Верхняя одежда is gone too, so only one level of the tree is listed at a
        // time.
        assertFalse(app.texts().contains("Верхняя одежда"));

        // back goes up one level, then to the grid
        main.onBackPressed();
        app.settle();
        assertTrue(app.texts().containsAll(Arrays.asList("Платья", "Верхняя одежда")));
        main.onBackPressed();
        app.settle();
        assertTrue(app.texts().contains("Новинки"));

        app.click("Аксессуары");
        app.click("Шарфы");
        // Opening Шарфы gives a CategoryFragment with its products instead of another level; its
        // only product is Уют.
        assertTrue(app.current() instanceof CategoryFragment);
        assertEquals("Шарфы", Screens.title(app));
        assertEquals(Arrays.asList("Уют"), Screens.names(Screens.products(app)));

        main.onBackPressed();
        app.settle();
        // Back from the product list lands on a CatalogFragment again.
        assertTrue(app.current() instanceof CatalogFragment);
    }

    @Test
    public void fixedItemsOpenTheirLists() throws Exception {
        app.click("Новинки");
        assertEquals(main.getString(R.string.label_new_products), Screens.title(app));
        // newest first, one page of 50
        assertEquals("Уют", Screens.names(Screens.products(app)).get(0));
        assertEquals(50, Screens.products(app).getAdapter().getItemCount());
        main.onBackPressed();
        app.settle();

        app.click("Распродажа");
        // Compared as sets, since the order of these products is not what is tested.
        assertEquals(new HashSet<>(Arrays.asList("Бриз", "Лесоруб", "Сити", "Радуга", "Пляж")),
                new HashSet<>(Screens.names(Screens.products(app))));
        main.onBackPressed();
        app.settle();

        app.click("Большие размеры");
        assertEquals("Большие размеры", Screens.title(app));
        assertEquals(new HashSet<>(Arrays.asList("Ветер", "Оксфорд", "Лесоруб")), new HashSet<>(Screens.names(Screens.products(app))));
        main.onBackPressed();
        app.settle();

        app.click("Акции");
        // Акции and Коллекции open fragments of their own rather than a product list.
        assertTrue(app.current() instanceof ActionsFragment);
        main.onBackPressed();
        app.settle();

        app.click("Коллекции");
        assertTrue(app.current() instanceof CollectionsFragment);
    }

    /** The grid shows categories past the nine it has colours and pictures for; a divided list keeps room for its divider. */
    @Test
    public void moreCategoriesThanColoursAreShown() throws Exception {
        RecyclerView grid = app.current().requireView().findViewById(R.id.recycler);
        // The grid and its adapter are those of the current catalogue fragment, so the rows
        // checked below are real views laid out on this screen.
        CatalogRecyclerAdapter adapter = (CatalogRecyclerAdapter) grid.getAdapter();
        List<Category> ten = new ArrayList<>();
        // Ten categories with ids 1 to 10, named Раздел 1 to Раздел 10.
        for (long id = 1; id <= 10; id++) ten.add(new Category(id, "Раздел " + id, true));
        // Only nine colours, all the same resource, so the tenth category (position 9) has no
        // colour entry of its own.
        Integer[] nineColours = new Integer[9];
        Arrays.fill(nineColours, R.color.news);
        adapter.addCategoryList(ten, nineColours);
        // notifyDataSetChanged makes the grid rebind to the new list before the settle lays it
        // out.
        adapter.notifyDataSetChanged();
        app.settle();
        // The holder for position 9 is the tenth category; its text shows that binding went on
        // past the nine colours.
        RecyclerView.ViewHolder tenth = Screens.rebound(grid, 9);
        assertEquals("Раздел 10", ((TextView) tenth.itemView.findViewById(R.id.drawer_list_item_text)).getText().toString());

        Rect room = new Rect();
        // A new decorator with a platform divider drawable gives the tenth row's offsets; a
        // positive bottom means room is kept for the divider below it.
        new RecyclerDividerDecorator(main, android.R.drawable.divider_horizontal_dark).getItemOffsets(room, tenth.itemView, grid, new RecyclerView.State());
        assertTrue(room.bottom > 0);
    }
}
