/*
 * Checks the promotions tab: its actions list with a countdown holder per row, and the collection
 * an action opens. It also checks the empty view and its catalogue link, shown when actions cannot
 * be loaded because the server is shut down or answers with an error status. One test drives
 * ActionsRecyclerAdapter and TopBannerAdapter directly with actions parsed by Jackson. It checks
 * that a cleared list leaves no rows after layout, and that a created banner page keeps its action
 * when the list changes.
 */
package ru.cylalio.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import ru.cylalio.app.AppRunner;
import ru.cylalio.app.AppState;
import ru.cylalio.app.FragmentState;
import ru.cylalio.app.R;
import ru.cylalio.app.adapter.ActionsRecyclerAdapter;
import ru.cylalio.app.adapter.TopBannerAdapter;
import ru.cylalio.app.core.model.Action;
import ru.cylalio.app.fragment.ActionsFragment;
import ru.cylalio.app.fragment.CatalogFragment;
import ru.cylalio.app.fragment.CategoryFragment;

/** Promotions: the shop's actions with their countdowns, each leading to its category or collection. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PromotionsTest {

    private AppRunner app;

    @After
    public void stop() throws Exception {
        if (app != null) app.stop();
    }

    @Test
    public void promotionsTabListsActionsWithCountdownsAndOpensOne() throws Exception {
        app = Home.signedIn();
        // Tab index 1 is the promotions tab; selecting it starts the action load that the wait
        // below counts.
        app.<TabLayout>view(R.id.tab_layout).getTabAt(1).select();
        Home.until(app, () -> Home.count(app, R.id.banners_recycler) == 3);
        RecyclerView list = app.view(R.id.banners_recycler);
        // two actions end on a date, the accessories sale never ends
        assertEquals(View.VISIBLE, Home.row(list, 0).findViewById(R.id.timer_holder).getVisibility());
        assertEquals(View.VISIBLE, Home.row(list, 1).findViewById(R.id.timer_holder).getVisibility());
        assertEquals(View.GONE, Home.row(list, 2).findViewById(R.id.timer_holder).getVisibility());

        // "Осенняя коллекция" is the collection "Тёплая осень" (id 2)
        Home.clickRow(app, R.id.banners_recycler, 1);
        Home.reach(app, CategoryFragment.class);
        // Waits for a known product of the collection, since the screen appears before its
        // products arrive.
        Home.until(app, () -> Home.products(app).contains("Ветер"));
        // The toolbar shows the action's own title, not the collection's name.
        assertEquals("Осенняя коллекция", Home.title(app));
        assertEquals(FragmentState.PRODUCT_CATEGORY, AppState.me().getCurrentFragmentState());
    }

    @Test
    public void withNoActionsToShowPromotionsOfferTheCatalogue() throws Exception {
        app = Home.signedIn();
        // The server stops after sign-in, so the home tab has loaded but the actions request
        // fails.
        app.server.shutdown();
        // Opens the actions screen through the state holder instead of the tab.
        AppState.me().setState(new AppState.AppStateEvent(app.activity, FragmentState.ACTIONS));
        Home.reach(app, ActionsFragment.class);
        Home.until(app, () -> app.activity.findViewById(R.id.banners_empty).isShown());
        assertTrue(!app.activity.findViewById(R.id.banners_recycler).isShown());

        // The empty view's button leads to the catalogue.
        app.view(R.id.banners_empty_action).performClick();
        Home.reach(app, CatalogFragment.class);
    }

    /** A cleared action list leaves the rows at once; a banner page opens the action it shows after the banners change. */
    @Test
    public void clearedActionsAndChangedBannersKeepToWhatIsShown() throws Exception {
        app = AppRunner.start();
        Action[] actions = new ObjectMapper().readValue(
                "[{\"title\":\"a\",\"endless\":1},{\"title\":\"b\",\"endless\":1},{\"title\":\"c\",\"endless\":1}]", Action[].class);
        // The click handler does nothing; only the rows are checked.
        ActionsRecyclerAdapter adapter = new ActionsRecyclerAdapter(app.activity, action -> { });
        RecyclerView list = new RecyclerView(app.activity);
        list.setLayoutManager(new LinearLayoutManager(app.activity));
        list.setAdapter(adapter);
        adapter.addActions(Arrays.asList(actions));
        // The exact 360 by 200 measure and layout give the list a size, so it lays out rows before
        // the clear.
        list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 360, 200);
        // Cleared after layout, then scrolled: the scroll makes the list lay out again, and no
        // child may come back.
        adapter.clear();
        list.scrollBy(0, 1000);
        assertEquals(0, list.getChildCount());

        List<Action> opened = new ArrayList<>();
        TopBannerAdapter banners = new TopBannerAdapter(app.activity, action -> {
            opened.add(action);
            return Unit.INSTANCE;
        });
        banners.setList(new ArrayList<>(Arrays.asList(actions)));
        // The page for position 2 is made while all three actions are in the list.
        View third = (View) banners.instantiateItem(new FrameLayout(app.activity), 2);
        // The list is cut to the first action; the page made before must still open the third.
        banners.setList(new ArrayList<>(Arrays.asList(actions[0])));
        third.performClick();
        assertEquals(Arrays.asList(actions[2]), opened);
    }

    @Test
    public void anErrorStatusForTheActionsShowsTheEmptyView() throws Exception {
        app = Home.signedIn();
        // Only the actions path fails, while the home tab's other requests still succeed.
        app.server.fail("/api/action");
        AppState.me().setState(new AppState.AppStateEvent(app.activity, FragmentState.ACTIONS));
        Home.reach(app, ActionsFragment.class);
        Home.until(app, () -> app.activity.findViewById(R.id.banners_empty).isShown());
        // The error also shows this toast, in addition to the empty view.
        assertEquals("Не удалось получить акции", ShadowToast.getTextOfLatestToast());
    }
}
