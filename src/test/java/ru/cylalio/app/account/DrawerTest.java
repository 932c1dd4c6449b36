package ru.cylalio.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.IOException;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.cylalio.app.AppRunner;
import ru.cylalio.app.R;
import ru.cylalio.app.fragment.AccountFragment;
import ru.cylalio.app.fragment.CategoryFragment;
import ru.cylalio.app.fragment.JivoSiteFragment;
import ru.cylalio.app.fragment.PageFragment;

/** The navigation drawer of the main screen: the user in its header, the shop's sections, its categories and its info pages. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private AppRunner app;

    @Before
    public void openDrawer() throws Exception {
        app = Screens.signedIn();
        // the home tab's countdowns never let the screen settle
        Screens.openProfileTab(app);
        open();
    }

    @After
    public void stopServer() throws IOException {
        app.stop();
    }

    @Test
    public void showsTheUserSectionsAndCategories() throws Exception {
        assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("Анна Покупаева", "buyer@shop.example",
                "Главная", "Женская одежда", "Мужская одежда", "Детская одежда", "Аксессуары")));
        Screens.scrollTo(app, R.id.drawer_recycler, 19);
        assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("Новинки", "Большие размеры", "Распродажа",
                "Акции", "Коллекции", "Вопросы и ответы", "Сертификаты ТР ТС", "Контакты", "О нас")));
    }

    @Test
    public void opensSectionsCategoriesPagesAccountAndChat() throws Exception {
        app.click("Женская одежда");
        app.click("Платья");
        app.click("Летние платья");
        app.click("Смотреть все товары");
        assertTrue(Screens.current(app) instanceof CategoryFragment);
        assertTrue(app.texts().contains("Платье летнее «Ромашка»"));

        open();
        Screens.scrollTo(app, R.id.drawer_recycler, 19);
        app.click("Доставка");
        assertTrue(Screens.current(app) instanceof PageFragment);
        assertEquals("Доставка", Screens.current(app).requireView().<Toolbar>findViewById(R.id.toolbar).getTitle().toString());

        open();
        Screens.scrollTo(app, R.id.drawer_recycler, 0);
        app.click(R.id.account_holder);
        assertTrue(Screens.current(app) instanceof AccountFragment);

        open();
        app.click(R.id.chatHolder);
        assertTrue(Screens.current(app) instanceof JivoSiteFragment);
    }

    /** The catalog tab loads the categories again: the drawer still lists each of its rows once. */
    @Test
    public void listsEachRowOnceAfterTheCatalogReloads() throws Exception {
        app.<BottomNavigationView>view(R.id.bottom_navigation).setSelectedItemId(R.id.navigation_catalog);
        app.settle();
        open();

        // the header, the main screen, 4 categories, 5 sections and 8 info pages
        assertEquals(19, app.<RecyclerView>view(R.id.drawer_recycler).getAdapter().getItemCount());
    }

    private void open() throws Exception {
        app.<DrawerLayout>view(R.id.drawer_layout).openDrawer(GravityCompat.START);
        app.settle();
    }
}
