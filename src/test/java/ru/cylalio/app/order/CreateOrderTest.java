/*
 * Places an order through the order form: it checks the form prefilled from the buyer's profile,
 * picks a city from the server's suggestions, spends a bonus and finishes. After finishing it
 * checks the thanks dialog, the dashboard, the emptied cart and the stored order as another
 * session sees them. One test drives ServicesItemAdapter directly with a single reused view holder
 * to check that rebinding takes each commission's state. Another checks that the thanks dialog
 * does not come back after the activity is recreated.
 */
package ru.cylalio.app.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.cylalio.app.AppRunner;
import ru.cylalio.app.R;
import ru.cylalio.app.adapter.ServicesItemAdapter;
import ru.cylalio.app.core.model.commision.Commission;
import ru.cylalio.app.fragment.DashboardFragment;
import ru.cylalio.app.fragment.OrderCreateFragment;
import ru.cylalio.app.fragment.OrderCreateSuccessDialogFragment;

/** Checkout: from the cart to the order form, a city found on the server, a bonus, and the placed order. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class CreateOrderTest {

    private AppRunner app;

    @After
    public void stop() throws Exception {
        if (app != null) app.stop();
    }

    @Test
    public void placesTheOrderFromTheCart() throws Exception {
        app = AppRunner.startOnMainScreen();
        OrderScreens.addToCart(app, 1, 1, 42, 1);
        OrderScreens.openOrderForm(app);

        assertTrue(app.current() instanceof OrderCreateFragment);
        // Name, phone and email come prefilled from the signed-in buyer's profile.
        assertEquals("Покупаева Анна Сергеевна", field(R.id.order_create_name_wrapper));
        assertEquals("+79990000001", field(R.id.order_create_phone_wrapper));
        assertEquals("buyer@shop.example", field(R.id.order_create_email_wrapper));
        assertEquals("Москва", OrderScreens.text(app, R.id.order_create_city));
        assertEquals("5 100руб", OrderScreens.text(app, R.id.tv_total_price));

        // "Санкт" is typed and the first suggestion the server returns is picked.
        OrderScreens.pickCity(app, "Санкт", 0);
        assertEquals("Санкт-Петербург", OrderScreens.text(app, R.id.order_create_city));
        app.type(R.id.etBonus, "100");
        app.click(R.id.btnBonus);
        // The bonus is only shown as spent here; the order sum below shows it taken off.
        assertEquals("Будет списано 100 бонусов", OrderScreens.text(app, R.id.tvUsedBonus));

        app.click(R.id.order_create_finish);

        OrderCreateSuccessDialogFragment done = OrderScreens.dialog(app, OrderCreateSuccessDialogFragment.class);
        // The thanks text ends with the order code the server assigned, also checked on the stored
        // order below.
        assertTrue(OrderScreens.text(done.requireView(), R.id.order_create_success_description).endsWith(" A-1001"));
        assertTrue(app.current() instanceof DashboardFragment);
        assertEquals(0, OrderScreens.cartBadge(app));
        String elsewhere = OrderScreens.otherDevice(app);
        assertEquals(0, OrderScreens.cartLines(app, elsewhere).size());
        JSONObject order = OrderScreens.orders(app, elsewhere).getJSONObject(0);
        assertEquals("A-1001", order.getString("code"));
        // The stored sum is 4 800 for the cart line plus 400, minus the 100 bonus, which is 5 100.
        assertEquals(4800 + 400 - 100, order.getDouble("sum"), 0.001);
    }

    /** A services row rebound to another commission takes that one's checked and locked state, and reports no change. */
    @Test
    public void recycledServiceRowTakesItsCommissionsState() throws Exception {
        // Only the activity is needed here, not the main screen, since the adapter is driven by
        // hand.
        app = AppRunner.start();
        List<String> reported = new ArrayList<>();
        // Each change the adapter reports is recorded as "position state" so the test can prove
        // nothing was reported.
        ServicesItemAdapter adapter = new ServicesItemAdapter(app.activity, (position, on) -> reported.add(position + " " + on));
        adapter.refreshItems(Arrays.asList(new Commission("0", "0", "1", "Страхование груза", "2", "1", "1"),
                new Commission("1", "0", "2", "Проверка на брак", "1.5", "2", "1"),
                new Commission("0", "1", "4", "Фотоотчёт", "0.5", "4", "0")));
        // One holder is bound to several positions in turn, as a RecyclerView does when it
        // recycles a row.
        ServicesItemAdapter.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(app.activity), 0);
        CheckBox box = row.itemView.findViewById(R.id.chb);
        adapter.onBindViewHolder(row, 0);
        // Moving the holder from position 0 to the checked position 1 checks the box without
        // firing the listener.
        adapter.onBindViewHolder(row, 1);
        assertTrue(box.isChecked());
        assertTrue(reported.isEmpty());
        adapter.onBindViewHolder(row, 2);
        assertFalse(box.isChecked());
        // Position 2's commission comes unchecked and with its box disabled.
        assertFalse(box.isEnabled());
        adapter.onBindViewHolder(row, 1);
        // Binding back to position 1 enables the box again, so a disabled state does not carry
        // over to the next binding.
        assertTrue(box.isEnabled());
    }

    @Test
    public void theThanksRebuiltWithoutItsOrderCloses() throws Exception {
        app = AppRunner.startOnMainScreen();
        OrderScreens.addToCart(app, 1, 1, 42, 1);
        OrderScreens.openOrderForm(app);
        app.click(R.id.order_create_finish);
        assertNotNull(OrderScreens.dialog(app, OrderCreateSuccessDialogFragment.class));

        // After recreation the restored thanks dialog has no order to show and must not stay on
        // screen.
        app.recreate();
        assertNull(OrderScreens.dialog(app, OrderCreateSuccessDialogFragment.class));
    }

    private String field(int wrapper) {
        // Reads the text typed in the edit field inside a TextInputLayout.
        return app.<TextInputLayout>view(wrapper).getEditText().getText().toString();
    }
}
