package ru.cylalio.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.cylalio.app.AppRunner;
import ru.cylalio.app.R;
import ru.cylalio.app.adapter.NewsAdapter;
import ru.cylalio.app.core.model.Action;
import ru.cylalio.app.fragment.CategoryFragment;

/** The rules the overview rests on: a section the shop cannot fill hides itself; a banner opens its category or collection. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class OverviewRulesTest {

    private AppRunner app;

    @After
    public void stop() throws Exception {
        if (app != null) app.stop();
    }

    @Test
    public void aSectionTheShopCannotFillHidesItself() throws Exception {
        app = AppRunner.start();
        // the shop has no top banners
        Home.takeDownBanners(app.server, 2);
        Home.signIn(app);
        Home.until(app, () -> Home.count(app, R.id.rvHotBanners) == 3
                && app.activity.findViewById(R.id.viewPager2).getVisibility() == View.GONE);

        // the shop cannot be reached: the banner slots hide, the rails that hear of it show their placeholder
        app.server.shutdown();
        Home.pullToRefresh(app);
        Home.until(app, () -> app.activity.findViewById(R.id.rvInStockItemsPlaceholder).isShown()
                && app.activity.findViewById(R.id.rvPopularItemsPlaceholder).isShown()
                && !app.activity.findViewById(R.id.rvHotBanners).isShown()
                && !app.activity.findViewById(R.id.limitedBannerSlider).isShown()
                && !app.activity.findViewById(R.id.bottomBannerSlider).isShown());
        assertFalse(app.activity.findViewById(R.id.rvPopularItems).isShown());
        assertEquals("Товары появятся позже!", ((TextView) app.activity.findViewById(R.id.rvPopularItemsPlaceholder)).getText().toString());
    }

    @Test
    public void aBannerOpensItsCategoryOrItsCollection() throws Exception {
        app = Home.signedIn();
        // the limited slot holds the collection "Тёплая осень" (id 2) and the category "Шарфы" (id 42), in random order
        for (String type : new String[] {"collection", "category"}) {
            NewsAdapter slot = (NewsAdapter) app.<RecyclerView>view(R.id.limitedBannerSlider).getAdapter();
            int position = type.equals(slot.getItem(0).getType()) ? 0 : 1;
            Action banner = slot.getItem(position);
            assertEquals(type, banner.getType());
            Home.clickRow(app, R.id.limitedBannerSlider, position);
            Home.reach(app, CategoryFragment.class);
            Home.until(app, () -> Home.products(app).contains("Уют"));
            assertEquals(banner.getTitle(), Home.title(app));
            // the collection holds coats and a jacket besides the scarf "Уют"; the scarf category only the scarf
            assertEquals(type.equals("collection"), Home.products(app).contains("Ветер"));
            Home.backHome(app);
        }
    }
}
