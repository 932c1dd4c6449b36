package ru.cylalio.app.catalog;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import ru.cylalio.app.AppRunner;
import ru.cylalio.app.AppState;
import ru.cylalio.app.FragmentState;
import ru.cylalio.app.R;
import ru.cylalio.app.core.model.Collection;
import ru.cylalio.app.core.model.category.Category;

/** What the catalogue tests read off the screens: the shown fragment, list rows, dialogs. */
final class Screens {

    private Screens() {
    }

    /** Opens the product list as the app's screens do: PRODUCT_CATEGORY with its five arguments. */
    static void openList(AppRunner app, Category category, String query, String productType, Collection collection) throws Exception {
        AppState.me().setState(new AppState.AppStateEvent(app.activity, FragmentState.PRODUCT_CATEGORY,
                category, query, productType, "", collection));
        app.settle();
    }

    /** The list the product list shows now. */
    static RecyclerView products(AppRunner app) {
        return app.current().requireView().findViewById(R.id.category_products_recycler);
    }

    /** The product names of every row of a list, in order, each row bound off screen. */
    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView name = holder.itemView.findViewById(R.id.product_item_name);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    /** The position of the first row whose product name holds this text. */
    static int position(RecyclerView list, String name) {
        List<String> names = names(list);
        for (int i = 0; i < names.size(); i++) if (names.get(i).contains(name)) return i;
        throw new AssertionError("no row " + name + " in " + names);
    }

    /** One holder of the list's adapter bound to the rows at these positions in turn, as scrolling recycles a row. */
    static RecyclerView.ViewHolder rebound(RecyclerView list, int... positions) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(positions[0]));
        for (int position : positions) adapter.bindViewHolder(holder, position);
        return holder;
    }

    /** A user's swipe: a drag from the shown picture that settles on page to; the page the pager then rests on. */
    static int swipe(ViewPager pager, int to) throws Exception {
        Method state = ViewPager.class.getDeclaredMethod("setScrollState", int.class);
        state.setAccessible(true);
        state.invoke(pager, ViewPager.SCROLL_STATE_DRAGGING);
        pager.setCurrentItem(to, false);
        state.invoke(pager, ViewPager.SCROLL_STATE_IDLE);
        return pager.getCurrentItem();
    }

    /**
     * The pictures of a card bound to a seven-picture product after five-picture ones: each picture can be reached,
     * and only a drag past the last one wraps to the first.
     */
    static void swipesThroughSevenPictures(ViewPager pager) throws Exception {
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals("the last picture stays", 6, swipe(pager, 6));
        pager.setCurrentItem(4, false);
        assertEquals("no earlier product's listener moves the pager", 4, swipe(pager, 4));
        assertEquals(6, swipe(pager, 6));
        assertEquals("a drag past the last picture wraps", 0, swipe(pager, 6));
    }

    /** The width a badge takes when laid out as it wants. */
    static int width(View badge) {
        badge.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return badge.getMeasuredWidth();
    }

    /** The row of this position as laid out on screen. */
    static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String title(AppRunner app) {
        return String.valueOf(((androidx.appcompat.widget.Toolbar) app.current().requireView().findViewById(R.id.toolbar)).getTitle());
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T shown(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && (!(fragment instanceof DialogFragment) || ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing())) {
                return (T) fragment;
            }
        }
        return null;
    }

    static <T extends Fragment> T shown(AppRunner app, Class<T> type) {
        return shown(((FragmentActivity) app.activity).getSupportFragmentManager(), type);
    }

    /** Clicks a view of a dialog, then lets the app settle. */
    static void click(AppRunner app, View view) throws Exception {
        view.performClick();
        app.settle();
    }

    /** Clicks the shown view with this text inside root (or its nearest clickable parent), then lets the app settle. */
    static void click(AppRunner app, View root, String text) throws Exception {
        View view = withText(root, text);
        if (view == null) throw new AssertionError("no shown text " + text);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        click(app, view);
    }

    /** The first shown view with this text inside root, or null. */
    static View withText(View root, String text) {
        if (!root.isShown()) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
