package ru.cylalio.app.order;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.cylalio.app.AppRunner;
import ru.cylalio.app.AppState;
import ru.cylalio.app.R;
import ru.cylalio.app.activity.main.MainActivity;
import ru.cylalio.app.dialog.DiscountDialogFragment;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h780dp")
public class ScratchOrderTest {
    @Test
    public void run() throws Exception {
        AppRunner app = OrderScreens.signedIn();
        System.out.println("S1 " + app.activity + " " + app.texts());
        OrderScreens.addToCart(app, 1, 1, 42, 1);
        OrderScreens.addToCart(app, 2, 4, 44, 2);
        app.click(R.id.navigation_cart);
        System.out.println("FRAG " + OrderScreens.current(app));
        System.out.println("CART " + app.texts());
        try {
        RecyclerView rv = app.view(R.id.cart_recycler);
        System.out.println("RV h=" + rv.getHeight() + " w=" + rv.getWidth() + " count=" + rv.getAdapter().getItemCount() + " children=" + rv.getChildCount() + " root h=" + app.activity.getWindow().getDecorView().getHeight());
        OrderScreens.click(app, OrderScreens.row(app, R.id.cart_recycler, 0).findViewById(R.id.tv_count_plus));
        System.out.println("PLUS " + app.texts());
        OrderScreens.click(app, OrderScreens.row(app, R.id.cart_recycler, 0).findViewById(R.id.tv_count_minus));
        System.out.println("MINUS " + app.texts());
        OrderScreens.click(app, OrderScreens.row(app, R.id.cart_recycler, 0).findViewById(R.id.tv_count_minus));
        System.out.println("MINUS2 " + app.texts());
        OrderScreens.click(app, OrderScreens.row(app, R.id.cart_recycler, 0).findViewById(R.id.cart_product_delete));
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("DLG " + d);
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        System.out.println("DEL " + app.texts());
        app.click(R.id.cart_footer_action);
        DiscountDialogFragment dd = OrderScreens.dialog(app, DiscountDialogFragment.class);
        System.out.println("DISC " + dd);
        ((com.google.android.material.textfield.TextInputLayout) dd.getView().findViewById(R.id.discount_code_input_wrapper)).getEditText().setText("SALE10");
        OrderScreens.click(app, dd.getView().findViewById(R.id.discount_code_confirm));
        System.out.println("DISC2 " + ShadowToast.getTextOfLatestToast() + " " + app.texts());
        app.click(R.id.cart_order);
        System.out.println("ORDER " + OrderScreens.current(app) + " " + app.texts());
        app.<TextView>view(R.id.order_create_city).setText("");
        app.<TextView>view(R.id.order_create_city).setText("Каз");
        app.settle();
        android.widget.AutoCompleteTextView city = app.view(R.id.order_create_city);
        System.out.println("CITY " + city.getAdapter().getCount() + " popup=" + city.isPopupShowing());
        city.showDropDown();
        city.performCompletion();
        app.settle();
        System.out.println("CITY2 " + city.getText() + " " + app.texts());
        app.click(R.id.order_create_finish);
        System.out.println("FINISH " + ShadowToast.getTextOfLatestToast() + " " + OrderScreens.current(app) + " " + app.texts());
        System.out.println("DIALOG " + OrderScreens.dialog(app, ru.cylalio.app.fragment.OrderCreateSuccessDialogFragment.class));
        } catch (Throwable t) { t.printStackTrace(System.out); }
        app.stop();
    }
}
