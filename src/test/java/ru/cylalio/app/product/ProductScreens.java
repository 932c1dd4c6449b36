package ru.cylalio.app.product;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowToast;

import ru.cylalio.app.AppRunner;
import ru.cylalio.app.AppState;
import ru.cylalio.app.FragmentState;
import ru.cylalio.app.R;

/** What the product tests share: the signed-in main screen, the product screen, list rows, dialogs and sheets. */
final class ProductScreens {

    private ProductScreens() {
    }

    /** Opens the product screen as the app's lists do: PRODUCT_DETAILS with the product's id. */
    static void openDetails(AppRunner app, long productId) throws Exception {
        AppState.me().setState(new AppState.AppStateEvent(app.activity, FragmentState.PRODUCT_DETAILS, productId));
        app.settle();
        app.until("product " + productId + " shown", () -> app.activity.findViewById(R.id.product_scroll_layout) != null
                && app.activity.findViewById(R.id.product_scroll_layout).isShown());
    }

    static String text(AppRunner app, int id) {
        return app.<TextView>view(id).getText().toString();
    }

    /** The drawable resource an image view shows now. */
    static int image(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The row of this position as laid out on screen. */
    static View row(AppRunner app, int recyclerId, int position) {
        RecyclerView list = app.view(recyclerId);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void click(AppRunner app, View view) throws Exception {
        view.performClick();
        app.settle();
    }

    /** The latest toast's text, once one has been shown: a toast changes nothing on the screen that settle watches. */
    static String toast(AppRunner app) throws Exception {
        for (int i = 0; i < 10 && ShadowToast.getTextOfLatestToast() == null; i++) app.settle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The shown dialog or sheet of this type, in any fragment of the current screen, or null. */
    static <T extends DialogFragment> T dialog(AppRunner app, Class<T> type) {
        return dialog(((FragmentActivity) app.activity).getSupportFragmentManager(), type);
    }

    @SuppressWarnings("unchecked")
    private static <T extends DialogFragment> T dialog(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                return (T) fragment;
            }
            if (fragment.isAdded()) {
                T found = dialog(fragment.getChildFragmentManager(), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts shown in a dialog's window. */
    static List<String> texts(DialogFragment dialog) {
        List<String> texts = new ArrayList<>();
        collect(dialog.getDialog().getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collect(((android.view.ViewGroup) view).getChildAt(i), texts);
        }
    }
}
