/*
 * Robolectric tests of the wish list. Wishes are added through the stub server's API by a second
 * session of the same buyer, so the app learns of them only when it loads the list. Each test
 * opens the list from the profile tab or the toolbar. It then checks the rows, opens a product,
 * moves a wish to the cart, removes one, or rebinds one row holder to see how it shows discounts.
 * Server state is read back with the same key.
 */
package ru.cylalio.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.cylalio.app.AppRunner;
import ru.cylalio.app.R;
import ru.cylalio.app.fragment.ProductDetailsHolderFragment;
import ru.cylalio.app.fragment.WishListFragment;
import ru.cylalio.stubserver.ShopServer;

/** The wish list the shop keeps for the user: shown, opened, put in the cart, and pruned. */
@RunWith(RobolectricTestRunner.class)
public class WishListTest {

    private AppRunner app;
    /** The same user on the shop's site, where the wishes are made. */
    private String site;

    @Before
    public void signIn() throws Exception {
        app = AppRunner.startOnMainScreenWithDeviceSpinners();
        site = Screens.otherDevice(app, ShopServer.BUYER_EMAIL, ShopServer.BUYER_PASSWORD);
    }

    @After
    public void stop() throws Exception {
        if (app != null) app.stop();
    }

    @Test
    public void listsTheWishesAndOpensOne() throws Exception {
        // Product ids 1 and 3 are the two dresses the later checks look for by name.
        Screens.wishElsewhere(app, site, 1);
        Screens.wishElsewhere(app, site, 3);
        Screens.openProfileTab(app);
        Screens.openEntry(app, "Избранные товары");
        Screens.reach(app, WishListFragment.class);
        Screens.showing(app, "Платье летнее «Ромашка»");
        Screens.showing(app, "Платье вечернее «Аврора»");

        app.click("Платье вечернее «Аврора»");
        // Tapping a row's title leads to that product's details screen.
        Screens.reach(app, ProductDetailsHolderFragment.class);
    }

    /** A row recycled between a discounted wish (Ромашка) and one without (Аврора) shows a discount only with its own. */
    @Test
    public void recycledRowShowsOnlyItsOwnDiscount() throws Exception {
        Screens.wishElsewhere(app, site, 1);
        Screens.wishElsewhere(app, site, 3);
        Screens.openProfileTab(app);
        Screens.openEntry(app, "Избранные товары");
        Screens.showing(app, "Платье летнее «Ромашка»");
        Screens.showing(app, "Платье вечернее «Аврора»");
        RecyclerView list = app.view(R.id.wishlist_recycler);
        // The holder is created straight from the adapter rather than taken from the list, so the
        // same holder can be bound to different positions in turn.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        // Binding positions 0, 1 and then 0 again means a discount left over from one binding
        // would show up on the next.
        for (int position : new int[] {0, 1, 0}) {
            list.getAdapter().bindViewHolder(row, position);
            boolean discounted = row.itemView.findViewById(R.id.wishlist_product_total_price).getVisibility() == View.VISIBLE;
            // A visible total-price view marks a discounted row, and the percent text must be
            // non-empty in exactly that case.
            assertEquals(discounted, ((TextView) row.itemView.findViewById(R.id.wishlist_product_old_price_percent)).length() > 0);
        }
    }

    @Test
    public void putsAWishInTheCart() throws Exception {
        Screens.wishElsewhere(app, site, 1);
        Screens.openProfileTab(app);
        Screens.openEntry(app, "Избранные товары");
        Screens.showing(app, "Платье летнее «Ромашка»");

        // Only one wish is listed, so the only "В корзину" button belongs to it.
        app.click("В корзину");

        Screens.showing(app, "В корзине");
        // The cart is read through the other session, so the check needs the click to have reached
        // the server, not just a changed button label.
        JSONArray cart = ((JSONObject) Screens.get(app, site, "api-cart")).getJSONArray("Cart");
        assertEquals(1, cart.length());
        assertEquals(1, cart.getJSONObject(0).getLong("product_id"));
    }

    /** The wishes come from the site, so the app knows them only from the shop's list; the toolbar badge follows. */
    @Test
    public void removesAWishMadeOnTheSite() throws Exception {
        Screens.wishElsewhere(app, site, 1);
        Screens.wishElsewhere(app, site, 3);
        Screens.openProfileTab(app);
        // The toolbar badge is read before the list is opened, so a count of 2 shows the app has
        // fetched both wishes.
        Screens.until(app, "the badge counts 2", () -> "2".equals(badge()));
        app.click(R.id.wish_list_action);
        Screens.reach(app, WishListFragment.class);
        Screens.showing(app, "Платье летнее «Ромашка»");

        // Every row has a remove control with the same id, so it is found inside the row that
        // shows this title.
        Screens.inRow(app, R.id.wishlist_recycler, "Платье летнее «Ромашка»", R.id.remove_from_wishlist_holder).performClick();

        // wishes() makes an HTTP call each time the condition is checked.
        Screens.until(app, "one wish left on the server", () -> wishes().length() == 1);
        assertEquals(3, wishes().getJSONObject(0).getLong("product_id"));
        app.settle();
        assertTrue(app.texts().contains("Платье вечернее «Аврора»"));
        // The removed wish must be gone from the screen and the other one still listed.
        assertTrue(!app.texts().contains("Платье летнее «Ромашка»"));
        Screens.back(app);
        // The badge is checked again after leaving the list, because it must also drop to the new
        // count.
        Screens.until(app, "the badge counts 1", () -> "1".equals(badge()));
    }

    private String badge() {
        View count = app.activity.findViewById(R.id.wish_list_count);
        // Returns null unless the badge exists and is shown, so a hidden badge never matches a
        // count.
        return count != null && count.isShown() ? ((TextView) count).getText().toString() : null;
    }

    private JSONArray wishes() {
        try {
            // Checked exceptions are rethrown as AssertionError because a BooleanSupplier lambda
            // cannot throw them.
            return ((JSONObject) Screens.get(app, site, "api-wish")).getJSONArray("Wish");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
