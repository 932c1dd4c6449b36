package ru.cylalio.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import java.io.IOException;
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
        app = Screens.signedIn();
    }

    @After
    public void stopServer() throws IOException {
        app.stop();
    }

    @Test
    public void showsThePageAndFollowsAnArticleLink() throws Exception {
        Screens.openProfileTab(app);
        Screens.scrollTo(app, R.id.recycler, 7);
        app.click("Как заказать");

        String html = shownHtml();
        assertTrue(html, html.contains("<li>Добавьте в корзину</li>"));
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(link.find());

        WebView page = app.view(R.id.pageContent);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1)));
        app.settle();

        assertTrue(Screens.current(app) instanceof PageFragment);
        assertEquals("Доставка", Screens.current(app).requireView().<Toolbar>findViewById(R.id.toolbar).getTitle().toString());
        assertTrue(shownHtml().contains("Доставка транспортными компаниями"));
    }

    private String shownHtml() {
        WebView page = Screens.current(app).requireView().findViewById(R.id.pageContent);
        return shadowOf(page).getLastLoadDataWithBaseURL().data;
    }
}
