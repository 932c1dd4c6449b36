package ru.cylalio.app.order;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import java.lang.reflect.Field;

import ru.cylalio.app.AppRunner;
import ru.cylalio.app.R;
import ru.cylalio.app.activity.main.MainActivity;
import ru.cylalio.app.core.Observer;
import ru.cylalio.app.core.model.cart.CartProduct;
import ru.cylalio.app.core.network.RestApiStorage;
import ru.cylalio.app.core.service.CartService;
import ru.cylalio.stubserver.ShopServer;

/** What the cart and order tests share: the signed-in main screen, a filled cart, list rows, dialogs. */
final class OrderScreens {

    private OrderScreens() {
    }

    /**
     * Signs in as the buyer on the sign-in screen and waits for the main screen. Retrofit and the bus are made anew
     * for this test's server; the finished sign-in screen is destroyed, as the system does once it has finished.
     */
    static AppRunner signedIn() throws Exception {
        RestApiStorage.destroy();
        Field bus = Observer.class.getDeclaredField("observer");
        bus.setAccessible(true);
        bus.set(null, null);
        AppRunner app = AppRunner.start();
        Activity signIn = app.activity;
        app.type(R.id.input_email, ShopServer.BUYER_EMAIL);
        app.type(R.id.input_password, ShopServer.BUYER_PASSWORD);
        app.click(R.id.btn_login);
        for (int i = 0; i < 10 && !(app.activity instanceof MainActivity); i++) app.settle();
        assertTrue(app.activity instanceof MainActivity);
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.runOnMainSync(() -> {
            system.callActivityOnPause(signIn);
            system.callActivityOnStop(signIn);
            system.callActivityOnDestroy(signIn);
        });
        return app;
    }

    /** Puts a product line into the buyer's cart, as the product screen's "add to cart" does. */
    static void addToCart(AppRunner app, long productId, long colorId, long sizeId, int quantity) throws Exception {
        CartService.me().addProduct(new CartProduct(productId, colorId, sizeId, quantity, 0d, ""));
        app.settle();
    }

    static MainActivity main(AppRunner app) {
        return (MainActivity) app.activity;
    }

    static Fragment current(AppRunner app) {
        return main(app).getCurrentFragment();
    }

    /** The row of this position as laid out on screen. */
    static View row(AppRunner app, int recyclerId, int position) {
        RecyclerView list = app.view(recyclerId);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(AppRunner app, int id) {
        return app.<TextView>view(id).getText().toString();
    }

    static void click(AppRunner app, View view) throws Exception {
        view.performClick();
        app.settle();
    }

    @SuppressWarnings("unchecked")
    static <T extends DialogFragment> T dialog(AppRunner app, Class<T> type) {
        for (Fragment fragment : ((FragmentActivity) app.activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                return (T) fragment;
            }
        }
        return null;
    }
}
