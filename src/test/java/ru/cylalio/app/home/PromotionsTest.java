package ru.cylalio.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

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
        Home.until(app, () -> Home.products(app).contains("Ветер"));
        assertEquals("Осенняя коллекция", Home.title(app));
        assertEquals(FragmentState.PRODUCT_CATEGORY, AppState.me().getCurrentFragmentState());
    }

    @Test
    public void withNoActionsToShowPromotionsOfferTheCatalogue() throws Exception {
        app = Home.signedIn();
        app.server.shutdown();
        AppState.me().setState(new AppState.AppStateEvent(app.activity, FragmentState.ACTIONS));
        Home.reach(app, ActionsFragment.class);
        Home.until(app, () -> app.activity.findViewById(R.id.banners_empty).isShown());
        assertTrue(!app.activity.findViewById(R.id.banners_recycler).isShown());

        app.view(R.id.banners_empty_action).performClick();
        Home.reach(app, CatalogFragment.class);
    }

    @Test
    public void anErrorStatusForTheActionsShowsTheEmptyView() throws Exception {
        app = Home.signedIn();
        app.server.fail("/api/action");
        AppState.me().setState(new AppState.AppStateEvent(app.activity, FragmentState.ACTIONS));
        Home.reach(app, ActionsFragment.class);
        Home.until(app, () -> app.activity.findViewById(R.id.banners_empty).isShown());
        assertEquals("Не удалось получить акции", ShadowToast.getTextOfLatestToast());
    }
}
