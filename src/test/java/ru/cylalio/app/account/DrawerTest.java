package ru.cylalio.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.cylalio.app.AppRunner;
import ru.cylalio.app.R;
import ru.cylalio.app.fragment.AccountFragment;
import ru.cylalio.app.fragment.CategoryFragment;
import ru.cylalio.app.fragment.JivoSiteFragment;
import ru.cylalio.app.fragment.PageFragment;

/** The navigation drawer of the main screen: the user in its header, the shop's sections, its categories and its info pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class DrawerTest {

    private AppRunner app;

    @Before
    public void openDrawer() throws Exception {
        app = AppRunner.startOnMainScreenWithDeviceSpinners();
        // the home tab's countdowns keep changing, so a screen over it never settles early
        Screens.openProfileTab(app);
        Screens.openDrawer(app);
    }

    @After
    public void stop() throws Exception {
        if (app != null) app.stop();
    }

    @Test
    public void showsTheUserSectionsAndCategories() throws Exception {
        assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("Анна Покупаева", "buyer@shop.example",
                "Главная", "Женская одежда", "Мужская одежда", "Детская одежда", "Аксессуары")));
        // the user's details came with the categories: nothing is loading any more
        assertTrue(!app.activity.findViewById(R.id.drawerProgress).isShown());
        Screens.scrollTo(app, R.id.drawer_recycler, 18);
        assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("Новинки", "Большие размеры", "Распродажа",
                "Акции", "Коллекции", "Вопросы и ответы", "Сертификаты ТР ТС", "Контакты", "О нас")));
    }

    @Test
    public void opensCategoriesPagesAccountAndChat() throws Exception {
        app.click("Женская одежда");
        app.click("Платья");
        app.click("Летние платья");
        Screens.reach(app, CategoryFragment.class);
        Screens.showing(app, "Ромашка");

        // the drawer opens where it was left, in the submenu: back leads to its main list
        app.<DrawerLayout>view(R.id.drawer_layout).openDrawer(GravityCompat.START, false);
        app.activity.onBackPressed();
        Screens.openDrawer(app);
        Screens.scrollTo(app, R.id.drawer_recycler, 18);
        app.click("Доставка");
        Screens.reach(app, PageFragment.class);
        Screens.until(app, "the page loaded", () -> Screens.pageHtml(app).contains("Доставка транспортными компаниями."));

        Screens.openDrawer(app);
        Screens.scrollTo(app, R.id.drawer_recycler, 0);
        app.click(R.id.account_holder);
        Screens.reach(app, AccountFragment.class);

        Screens.openDrawer(app);
        app.click(R.id.chatHolder);
        Screens.reach(app, JivoSiteFragment.class);
    }

    /** The catalog tab loads the categories again: the drawer still lists each of its rows once. */
    @Test
    public void listsEachRowOnceAfterTheCatalogReloads() throws Exception {
        app.<DrawerLayout>view(R.id.drawer_layout).closeDrawer(GravityCompat.START, false);
        app.<BottomNavigationView>view(R.id.bottom_navigation).setSelectedItemId(R.id.navigation_catalog);
        Screens.showing(app, "Женская одежда");
        Screens.openDrawer(app);

        // the header, the main screen, 4 categories, 5 sections and 8 info pages
        assertEquals(19, app.<RecyclerView>view(R.id.drawer_recycler).getAdapter().getItemCount());
    }
}
