/*
 * Robolectric tests of the profile tab on a tall screen. Setup opens the tab and waits until its
 * list holds every entry of Screens.MENU. The first test checks the user summary, then visits
 * orders, wishes, FAQ, account and chat, returning with back each time. The second test opens each
 * info entry in turn and waits for its page HTML to contain a known fragment.
 */
package ru.cylalio.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
@Config(qualifiers = "w360dp-h1280dp")
public class ProfileMenuTest {

    private AppRunner app;

    @Before
    public void openProfileTab() throws Exception {
        app = AppRunner.startOnMainScreenWithDeviceSpinners();
        Screens.openProfileTab(app);
    }

    @After
    public void stop() throws Exception {
        if (app != null) app.stop();
    }

    @Test
    public void showsTheUserAndLeadsToAccountOrdersWishesFaqAndChat() throws Exception {
        assertEquals("Анна Покупаева", app.<TextView>view(R.id.tv_name).getText().toString());
        assertEquals("500.0 баллов", app.<TextView>view(R.id.tv_sum_bonus).getText().toString());
        // The count is zero because no wish is added in this test.
        assertTrue(app.texts().contains("вы добавили 0 товаров в избранное"));

        Screens.openEntry(app, "История заказов");
        Screens.reach(app, OrdersHistoryFragment.class);
        Screens.back(app);
        // openEntry scrolls the list to the entry's index, so after each back the full list is
        // awaited again before the next entry is opened.
        Screens.profileShown(app);
        Screens.openEntry(app, "Избранные товары");
        Screens.reach(app, WishListFragment.class);
        Screens.back(app);
        Screens.profileShown(app);
        Screens.openEntry(app, "Вопросы и ответы");
        Screens.reach(app, FAQFragment.class);
        Screens.back(app);
        app.click(R.id.btn_account);
        Screens.reach(app, AccountFragment.class);
        Screens.back(app);
        app.click(R.id.img_chat);
        Screens.reach(app, JivoSiteFragment.class);
    }

    /** Each info entry opens its page of the shop, as the server has it. */
    @Test
    public void opensEachInfoPage() throws Exception {
        // Each pair is an entry title and a fragment of its page. Some fragments are markup
        // because pageHtml returns the raw HTML loaded into the WebView.
        String[][] entries = {
                {"Оплата", "Банковской картой, наложенным платежом или переводом."}, {"Документы", "Вся продукция сертифицирована."},
                {"Размерная сетка", "<th>Грудь</th>"}, {"Доставка", "Доставка транспортными компаниями."},
                {"Как заказать", "<li>Оформите заказ</li>"}, {"Обратная связь", "info@shop.example"}, {"О нас", "Оптовый магазин одежды"}};
        for (String[] entry : entries) {
            Screens.openEntry(app, entry[0]);
            Screens.reach(app, PageFragment.class);
            // The lambda can capture entry because the enhanced-for variable is effectively final
            // within each pass.
            Screens.until(app, entry[0] + " loaded", () -> Screens.pageHtml(app).contains(entry[1]));
            Screens.back(app);
            // Waiting for the tab's entries before the next pass lets openEntry find the next
            // title in the list.
            Screens.profileShown(app);
        }
    }
}
