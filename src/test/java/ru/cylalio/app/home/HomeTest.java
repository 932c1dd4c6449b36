/*
 * Checks the home tab end to end against the stub server. It checks the counts each banner slot,
 * rail and news pager shows. It checks where the show-all links, rail cards, social icons and
 * search bar lead. It also checks how pull-to-refresh and the retry view reload the sections, and
 * that a failed banner request hides the top slider. Each test starts the app itself, and the
 * after hook stops it.
 */
package ru.cylalio.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.cylalio.app.AppRunner;
import ru.cylalio.app.AppState;
import ru.cylalio.app.FragmentState;
import ru.cylalio.app.R;
import ru.cylalio.app.activity.main.MainActivity;
import ru.cylalio.app.fragment.CategoryFragment;
import ru.cylalio.app.fragment.ProductDetailsHolderFragment;
import ru.cylalio.app.fragment.SearchFragment;

/** The home tab: its overview of banners, product rails and news, and where each of them leads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class HomeTest {

    /**
     * Null until a test starts the app; stop skips it then.
     */
    private AppRunner app;

    @After
    public void stop() throws Exception {
        if (app != null) app.stop();
    }

    /** The shop answers the banners with an error status: the top banner slider is hidden, not left empty. */
    @Test
    public void anErrorStatusForTheBannersHidesTheirSlider() throws Exception {
        app = AppRunner.start();
        // The failure is set before signing in, so the very first banner request already gets the
        // error status.
        app.server.fail("/api/banner");
        Home.signIn(app);
        Home.until(app, () -> app.activity.findViewById(R.id.viewPager2).getVisibility() == View.GONE);
    }

    @Test
    public void overviewFillsItsSectionsAndLeadsToTheirProducts() throws Exception {
        app = Home.signedIn();
        // the shop's banner slots (hot 3, limited 2, bottom 2), the first news page (3) and six items per rail
        assertEquals(3, Home.count(app, R.id.rvHotBanners));
        assertEquals(2, Home.count(app, R.id.limitedBannerSlider));
        assertEquals(2, Home.count(app, R.id.bottomBannerSlider));
        assertEquals(3, Home.count(app, R.id.rvNews));
        // Six products plus the trailing show-all card, which is clicked below at position 6.
        assertEquals(6 + 1, Home.count(app, R.id.rvPopularItems));
        // Only checked as non-empty, since the number of top banners is not pinned here.
        assertTrue(Home.count(app, R.id.viewPager2) > 0);
        // the top banners move on by themselves
        ViewPager top = app.view(R.id.viewPager2);
        // Captured once; the wait passes as soon as auto-advance moves the pager, with the looper
        // idled in 100 ms steps by Home.until.
        int shown = top.getCurrentItem();
        Home.until(app, () -> top.getCurrentItem() != shown);

        app.view(R.id.tvNewItemsShowAll).performClick();
        assertList(R.string.label_new_products);
        // backHome waits for the new-items rail to hold more than one row again, so the next click
        // finds the home tab's views.
        Home.backHome(app);
        app.view(R.id.tvInStockItemsShowAll).performClick();
        assertList(R.string.label_in_stock_products);
        Home.backHome(app);
        // the "show all" card at the end of a rail
        Home.clickRow(app, R.id.rvPopularItems, 6);
        assertList(R.string.label_popular_products);
        Home.backHome(app);

        Home.clickRow(app, R.id.rvNewItems, 0);
        Home.reach(app, ProductDetailsHolderFragment.class);
        // The state holder must also report product details, not only show the fragment.
        assertEquals(FragmentState.PRODUCT_DETAILS, AppState.me().getCurrentFragmentState());
    }

    @Test
    public void socialIconsOpenTheShopsPagesAndTheSearchBarTheSearchScreen() throws Exception {
        app = Home.signedIn();
        List<String> pages = new ArrayList<>();
        // Hosts are collected in click order and compared as a list, so the order of this array
        // matters.
        for (int icon : new int[] {R.id.icVk, R.id.icFb, R.id.icYoutube, R.id.icGPlus}) {
            app.view(icon).performClick();
            // Robolectric records started activities instead of launching them; each click is
            // expected to queue one VIEW intent, taken here in turn.
            Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            pages.add(page.getData().getHost());
        }
        assertEquals(List.of("vk.com", "m.facebook.com", "www.youtube.com", "plus.google.com"), pages);

        app.view(R.id.ll_click).performClick();
        Home.reach(app, SearchFragment.class);
        assertEquals(FragmentState.SEARCH_DASHBOARD, AppState.me().getCurrentFragmentState());
    }

    @Test
    public void pullToRefreshAndRetryReloadTheOverview() throws Exception {
        app = Home.signedIn();
        // the third news page shown asks for the next news page
        app.<ViewPager>view(R.id.rvNews).setCurrentItem(2);
        Home.until(app, () -> Home.count(app, R.id.rvNews) == 5);
        // pullToRefresh sets the spinner and calls the listener directly, since no real gesture is
        // dispatched.
        Home.pullToRefresh(app);
        // the news start anew from their first page
        Home.until(app, () -> Home.count(app, R.id.rvNews) == 3
                && !app.<SwipeRefreshLayout>view(R.id.swipeRefreshLayout).isRefreshing());

        // The online network info is kept so it can be restored; setting null makes the app see no
        // active network.
        ConnectivityManager connectivity = (ConnectivityManager) app.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ((MainActivity) app.activity).openHome();
        // The null check comes first because the no-connection view may not be in the hierarchy
        // until the app adds it.
        Home.until(app, () -> app.activity.findViewById(R.id.noConnectionView) != null
                && app.activity.findViewById(R.id.noConnectionView).isShown());
        assertEquals(View.GONE, app.activity.findViewById(R.id.parentView).getVisibility());

        // Connectivity is restored before retry, so the retry's reload can reach the server.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        app.view(R.id.drawer_retry_btn).performClick();
        // Both must reload; news back at 3 shows the list started again from its first page.
        Home.until(app, () -> Home.count(app, R.id.rvNewItems) > 1 && Home.count(app, R.id.rvNews) == 3);
        assertEquals(View.GONE, app.activity.findViewById(R.id.noConnectionView).getVisibility());
    }

    /**
     * Takes a string resource id and compares its text with the toolbar title; the state check
     * ties the screen to the category state, not just to the fragment class.
     */
    private void assertList(int title) throws Exception {
        Home.reach(app, CategoryFragment.class);
        assertEquals(FragmentState.PRODUCT_CATEGORY, AppState.me().getCurrentFragmentState());
        Toolbar toolbar = app.current().requireView().findViewById(R.id.toolbar);
        assertEquals(app.activity.getString(title), String.valueOf(toolbar.getTitle()));
    }
}
