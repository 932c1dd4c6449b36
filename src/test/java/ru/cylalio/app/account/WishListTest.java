package ru.cylalio.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.TextView;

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
        app = Screens.signedIn();
        site = Screens.otherDevice(app, ShopServer.BUYER_EMAIL, ShopServer.BUYER_PASSWORD);
    }

    @After
    public void stopServer() throws IOException {
        app.stop();
    }

    @Test
    public void listsTheWishesAndOpensOne() throws Exception {
        Screens.wishElsewhere(app, site, 1);
        Screens.wishElsewhere(app, site, 3);
        Screens.openProfileTab(app);
        app.click("Избранные товары");

        assertTrue(Screens.current(app) instanceof WishListFragment);
        assertTrue(app.texts().containsAll(Arrays.asList("Платье летнее «Ромашка»", "Платье вечернее «Аврора»")));

        app.click("Платье вечернее «Аврора»");
        assertTrue(Screens.current(app) instanceof ProductDetailsHolderFragment);
    }

    @Test
    public void putsAWishInTheCart() throws Exception {
        Screens.wishElsewhere(app, site, 1);
        Screens.openProfileTab(app);
        app.click("Избранные товары");
        app.click("Добавить в корзину");

        assertTrue(app.texts().contains("В корзине"));
        JSONArray cart = ((JSONObject) Screens.get(app, site, "api-cart")).getJSONArray("Cart");
        assertEquals(1, cart.length());
        assertEquals(1, cart.getJSONObject(0).getLong("product_id"));
    }

    /** The entries come from the site, so the app knows them only from the shop's list; the toolbar badge follows. */
    @Test
    public void removesAWishMadeOnTheSite() throws Exception {
        Screens.wishElsewhere(app, site, 1);
        Screens.wishElsewhere(app, site, 3);
        Screens.openProfileTab(app);
        assertEquals("2", app.<TextView>view(R.id.wish_list_count).getText().toString());
        app.click(R.id.wish_list_action);

        Screens.inRow(app, R.id.wishlist_recycler, "Платье летнее «Ромашка»", R.id.remove_from_wishlist_holder).performClick();
        app.settle();

        assertFalse(app.texts().contains("Платье летнее «Ромашка»"));
        assertTrue(app.texts().contains("Платье вечернее «Аврора»"));
        JSONArray wishes = ((JSONObject) Screens.get(app, site, "api-wish")).getJSONArray("Wish");
        assertEquals(1, wishes.length());
        assertEquals(3, wishes.getJSONObject(0).getLong("product_id"));
        Screens.back(app);
        assertEquals("1", app.<TextView>view(R.id.wish_list_count).getText().toString());
    }
}
