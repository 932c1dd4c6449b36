package ru.cylalio.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.cylalio.app.AppRunner;
import ru.cylalio.app.R;
import ru.cylalio.app.fragment.AccountFragment;
import ru.cylalio.app.fragment.FAQFragment;
import ru.cylalio.app.fragment.JivoSiteFragment;
import ru.cylalio.app.fragment.OrdersHistoryFragment;
import ru.cylalio.app.fragment.PageFragment;
import ru.cylalio.app.fragment.WishListFragment;

/** The profile tab: the user's summary and the entries it leads to. */
@RunWith(RobolectricTestRunner.class)
public class ProfileMenuTest {

    private AppRunner app;

    @Before
    public void openProfileTab() throws Exception {
        app = Screens.signedIn();
        Screens.openProfileTab(app);
    }

    @After
    public void stopServer() throws IOException {
        app.stop();
    }

    @Test
    public void showsTheUserAndOpensAccountOrdersWishesFaqAndChat() throws Exception {
        assertEquals("Анна Покупаева", app.<TextView>view(R.id.tv_name).getText().toString());
        assertEquals("500.0 баллов", app.<TextView>view(R.id.tv_sum_bonus).getText().toString());
        assertTrue(app.texts().contains("вы добавили 0 товаров в избранное"));

        app.click("История заказов");
        assertTrue(Screens.current(app) instanceof OrdersHistoryFragment);
        Screens.back(app);
        app.click("Избранные товары");
        assertTrue(Screens.current(app) instanceof WishListFragment);
        Screens.back(app);
        app.click("Вопросы и ответы");
        assertTrue(Screens.current(app) instanceof FAQFragment);
        Screens.back(app);
        app.click(R.id.btn_account);
        assertTrue(Screens.current(app) instanceof AccountFragment);
        Screens.back(app);
        app.click(R.id.img_chat);
        assertTrue(Screens.current(app) instanceof JivoSiteFragment);
    }

    /** Each info entry opens its page of the shop, whose title comes from the server. */
    @Test
    public void opensEachInfoPage() throws Exception {
        String[][] entries = {
                {"Оплата", "Оплата"}, {"Документы", "Сертификаты"}, {"Размерная сетка", "Размерная сетка"},
                {"Доставка", "Доставка"}, {"Как заказать", "Как заказать"}, {"Обратная связь", "Контакты"}, {"О нас", "О нас"}};
        for (int i = 0; i < entries.length; i++) {
            Screens.scrollTo(app, R.id.recycler, 3 + i);
            app.click(entries[i][0]);
            assertTrue(Screens.current(app) instanceof PageFragment);
            Toolbar toolbar = Screens.current(app).requireView().findViewById(R.id.toolbar);
            assertEquals(entries[i][1], toolbar.getTitle().toString());
            Screens.back(app);
        }
    }
}
