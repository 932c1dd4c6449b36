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
        rv = app.view(R.id.cart_recycler);
        System.out.println("RV2 h=" + rv.getHeight() + " count=" + rv.getAdapter().getItemCount() + " children=" + rv.getChildCount() + " pending=" + rv.hasPendingAdapterUpdates() + " req=" + rv.isLayoutRequested() + " vh=" + rv.findViewHolderForAdapterPosition(0) + " child0=" + (rv.getChildCount() > 0 ? rv.getChildViewHolder(rv.getChildAt(0)) : null));
        OrderScreens.click(app, rv.getChildAt(0).findViewById(R.id.cart_product_delete));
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
        System.out.println("POPUP " + city.isPopupShowing());
        city.setListSelection(0);
        city.performCompletion();
        app.settle();
        System.out.println("CITY2 " + city.getText() + " " + app.texts());
        app.click(R.id.order_create_finish);
        System.out.println("FINISH " + ShadowToast.getTextOfLatestToast() + " " + OrderScreens.current(app) + " " + app.texts());
        ru.cylalio.app.fragment.OrderCreateSuccessDialogFragment sd = OrderScreens.dialog(app, ru.cylalio.app.fragment.OrderCreateSuccessDialogFragment.class);
        System.out.println("DIALOG " + sd + " " + (sd == null ? "" : OrderScreens.text(sd.getView(), R.id.order_create_success_description)));
        System.out.println("HOME " + OrderScreens.current(app) + " stack=" + OrderScreens.main(app).getFragmentStackCount() + " state=" + AppState.me().getCurrentFragmentState());
        System.out.println("BADGE " + ((BottomNavigationView) app.view(R.id.bottom_navigation)).getBadge(R.id.navigation_cart));
        if (sd != null) OrderScreens.click(app, sd.getView().findViewById(R.id.order_create_success_ok));
        AppState.me().setState(new AppState.AppStateEvent(app.activity, ru.cylalio.app.FragmentState.USER_ORDERS));
        app.settle();
        System.out.println("ORDERS " + OrderScreens.current(app) + " " + app.texts());
        OrderScreens.click(app, OrderScreens.row(app, R.id.orders_history_recycler, 0));
        System.out.println("DETAILS " + OrderScreens.current(app) + " " + app.texts());
        OrderScreens.click(app, app.view(R.id.tvOrderPaymentRequired));
        System.out.println("PAY " + OrderScreens.current(app) + " " + app.texts());
        android.webkit.WebView web = app.view(R.id.webViewPayment);
        System.out.println("WEB " + org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl() + " client=" + web.getWebViewClient());
        } catch (Throwable t) { t.printStackTrace(System.out); }
        app.stop();
    }
}
