/*
 * Robolectric test of an info page. It opens "Как заказать" from the profile tab and waits for the
 * HTML loaded into the WebView. It takes the first href in that HTML and hands the link to the
 * page's WebViewClient. It then waits until a page fragment shows the delivery article.
 */
package ru.cylalio.app.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.cylalio.app.AppRunner;
import ru.cylalio.app.R;
import ru.cylalio.app.fragment.PageFragment;

/** An info page of the shop: its HTML from the server, and a link to another article inside it. */
@RunWith(RobolectricTestRunner.class)
public class InfoPageTest {

    private AppRunner app;

    @Before
    public void signIn() throws Exception {
        app = AppRunner.startOnMainScreenWithDeviceSpinners();
    }

    @After
    public void stop() throws Exception {
        if (app != null) app.stop();
    }

    @Test
    public void showsThePageAndFollowsAnArticleLink() throws Exception {
        Screens.openProfileTab(app);
        Screens.openEntry(app, "Как заказать");
        Screens.reach(app, PageFragment.class);
        Screens.until(app, "the page loaded", () -> Screens.pageHtml(app).contains("<li>Добавьте в корзину</li>"));
        // Group 1 captures the first href value without its quotes.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(Screens.pageHtml(app));
        assertTrue(link.find());

        WebView page = app.view(R.id.pageContent);
        // The shadowed WebView does not follow links, so the test calls the page's client
        // directly. A true result means the app took the link over itself.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1)));

        // The instanceof check comes first because pageHtml reads the WebView from whichever
        // fragment is current.
        Screens.until(app, "the linked article loaded", () -> app.current() instanceof PageFragment
                && Screens.pageHtml(app).contains("Доставка транспортными компаниями."));
    }
}
