package ru.cylalio.app.home;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ru.cylalio.app.AppRunner;
import ru.cylalio.app.R;
import ru.cylalio.stubserver.ShopServer;

/** What the home tests share: a signed-in start on the home tab, waiting on the app, and what its screens show. */
final class Home {

    private Home() {
    }

    /** Starts the app and signs in as the buyer, then waits until the home tab shows the shop's items. */
    static AppRunner signedIn() throws Exception {
        AppRunner app = AppRunner.start();
        signIn(app);
        return app;
    }

    /** Signs in on the sign-in screen, then waits until the main screen stays and its home tab shows the shop's items. */
    static void signIn(AppRunner app) throws Exception {
        app.signIn();
        app.stayOnMainScreen();
        until(app, () -> count(app, R.id.rvNewItems) > 1);
    }

    /** The shop takes down the banners of one slot (the "visible" value the app asks for): its data, as its staff would. */
    static void takeDownBanners(ShopServer server, int slot) throws Exception {
        Field shop = ShopServer.class.getDeclaredField("shop");
        shop.setAccessible(true);
        Field seed = shop.getType().getDeclaredField("seed");
        seed.setAccessible(true);
        ArrayNode banners = (ArrayNode) ((JsonNode) seed.get(shop.get(server))).get("banners");
        for (int i = banners.size() - 1; i >= 0; i--) {
            if (banners.get(i).get("visible").asInt() == slot) banners.remove(i);
        }
    }

    /** Runs the main looper until this holds (30 s at most): the app waits on the server on its own threads. */
    static void until(AppRunner app, BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out on " + app.texts());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Waits until the main screen shows a fragment of this type. */
    static void reach(AppRunner app, Class<? extends Fragment> screen) throws Exception {
        until(app, () -> screen.isInstance(app.current()) && app.current().getView() != null);
    }

    /** The rows (list) or pages (pager) of the shown view with this id; 0 while it is not shown. */
    static int count(AppRunner app, int id) {
        View view;
        try {
            view = app.view(id);
        } catch (AssertionError notShown) {
            return 0;
        }
        if (view instanceof RecyclerView) return ((RecyclerView) view).getAdapter().getItemCount();
        return ((ViewPager) view).getAdapter() == null ? 0 : ((ViewPager) view).getAdapter().getCount();
    }

    /** The names the shown product list gives its products (their short names), each row bound off screen. */
    static List<String> products(AppRunner app) {
        List<String> names = new ArrayList<>();
        RecyclerView list = app.current().requireView().findViewById(R.id.category_products_recycler);
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView name = holder.itemView.findViewById(R.id.product_item_name);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    static String title(AppRunner app) {
        return String.valueOf(((Toolbar) app.current().requireView().findViewById(R.id.toolbar)).getTitle());
    }

    /** The row of this position, bound off screen. */
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Clicks the laid-out row of this position. */
    static void clickRow(AppRunner app, int listId, int position) {
        app.<RecyclerView>view(listId).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The user pulls the overview down: the layout shows its spinner and calls its refresh listener. */
    static void pullToRefresh(AppRunner app) throws Exception {
        SwipeRefreshLayout layout = app.view(R.id.swipeRefreshLayout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Back, as the user presses it, and waits until the home tab has loaded again. */
    static void backHome(AppRunner app) throws Exception {
        app.activity.onBackPressed();
        until(app, () -> count(app, R.id.rvNewItems) > 1);
    }
}
