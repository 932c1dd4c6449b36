/*
 * Tests the news pager on the home tab. Tapping the visible page opens a detail screen whose title
 * and web views show the story. Paging to the end requests further pages without hiding other
 * sections. When its list is replaced, the pager adapter keeps each page it already created bound
 * to its own item. The last test drives the adapter directly, with items parsed by Jackson and a
 * Kotlin callback that records what was opened.
 */
package ru.cylalio.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.cylalio.app.AppRunner;
import ru.cylalio.app.R;
import ru.cylalio.app.adapter.NewsViewPagerAdapter;
import ru.cylalio.app.core.model.NewsResponse;
import ru.cylalio.app.fragment.NewsDetailFragment;

/** News: a news page of the overview opens its story. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class NewsTest {

    /**
     * Null when start fails; stop checks for that.
     */
    private AppRunner app;

    @After
    public void stop() throws Exception {
        if (app != null) app.stop();
    }

    @Test
    public void aNewsPageOpensItsStory() throws Exception {
        app = Home.signedIn();
        ViewPager news = app.view(R.id.rvNews);
        View first = null;
        // The pager keeps neighbouring pages as children too; the one on screen is the child whose
        // left edge equals the current scroll offset.
        for (int i = 0; i < news.getChildCount(); i++) {
            if (news.getChildAt(i).getLeft() == news.getScrollX()) first = news.getChildAt(i);
        }
        first.performClick();
        Home.reach(app, NewsDetailFragment.class);
        View story = app.current().requireView();
        // The story is fetched after the fragment appears, so this waits for a non-empty title.
        Home.until(app, () -> ((TextView) story.findViewById(R.id.tvTitle)).getText().length() > 0);
        assertEquals("Открытие склада", ((TextView) story.findViewById(R.id.tvTitle)).getText().toString());
        // The shadow records the last loadData call, so these read what the app passed to each web
        // view, not rendered text.
        assertEquals("<b>Новый склад в Москве</b>", shadowOf((WebView) story.findViewById(R.id.webviewTitle)).getLastLoadData().data);
        // the Cyrillic HTML is read as UTF-8
        assertEquals("text/html; charset=utf-8", shadowOf((WebView) story.findViewById(R.id.webviewContent)).getLastLoadData().mimeType);
        assertTrue(shadowOf((WebView) story.findViewById(R.id.webviewContent)).getLastLoadData().data.contains("Мы открыли новый склад"));
    }

    /** Reaching the last news asks for the next page; that it is empty hides nothing shown. */
    @Test
    public void theEndOfTheNewsHidesNoSection() throws Exception {
        app = Home.signedIn();
        ViewPager news = app.view(R.id.rvNews);
        // Two rounds, for news pages 2 and 3; each moves to the last item of the adapter as it now
        // stands, so the end of the list triggers a request.
        for (int page = 2; page <= 3; page++) {
            // The request count before the move; the wait passes once the server has seen at least
            // one more request.
            int requests = app.server.requests();
            news.setCurrentItem(news.getAdapter().getCount() - 1);
            Home.until(app, () -> app.server.requests() > requests);
            // Runs before the next round reads the adapter count again.
            app.settle();
        }
        // After the last, empty page, the bottom banners below the news are still shown.
        assertTrue(app.activity.findViewById(R.id.bottomBannerSlider).isShown());
    }

    /** A news page opens the news it shows, also after the list has changed. */
    @Test
    public void aNewsPageKeepsItsStoryWhenTheListChanges() throws Exception {
        app = AppRunner.start();
        NewsResponse[] news = new ObjectMapper().readValue("[{\"id\":\"1\"},{\"id\":\"2\"}]", NewsResponse[].class);
        List<NewsResponse> opened = new ArrayList<>();
        // A Kotlin function type written in Java must return Unit.INSTANCE; this one records every
        // item it is called with.
        NewsViewPagerAdapter pages = new NewsViewPagerAdapter(app.activity, new ArrayList<>(), false, item -> {
            opened.add(item);
            return Unit.INSTANCE;
        });
        pages.setList(new ArrayList<>(Arrays.asList(news)));
        // The page for position 1 is created while the list still holds both items.
        View second = (View) pages.instantiateItem(new FrameLayout(app.activity), 1);
        // The list is cut to the first item afterwards; the page created earlier must still open
        // the second.
        pages.setList(new ArrayList<>(Arrays.asList(news[0])));
        second.performClick();
        assertEquals(Arrays.asList(news[1]), opened);
    }
}
