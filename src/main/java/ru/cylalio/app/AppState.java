/*
 * Keeps a process-wide stack of FragmentState values that mirrors the fragments pushed on a
 * ListFragmentStackActivity. setState turns a state into a new fragment through createFragment,
 * hands the event's params to that fragment by reflection, records the state and then pushes the
 * fragment. The remove methods touch only this stack, so a caller that pops fragments must remove
 * the same number of states to keep the two in step. AppStateEvent carries the activity, the
 * target state and its arguments into setState.
 */
package ru.cylalio.app;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Method;
import java.util.LinkedList;

import ru.cylalio.app.activity.ListFragmentStackActivity;
import ru.cylalio.app.annotation.AppStateParam;
import ru.cylalio.app.fragment.AccountEditFragment;
import ru.cylalio.app.fragment.AccountFragment;
import ru.cylalio.app.fragment.ActionsFragment;
import ru.cylalio.app.fragment.CartFragment;
import ru.cylalio.app.fragment.CategoryFragment;
import ru.cylalio.app.fragment.CollectionsFragment;
import ru.cylalio.app.fragment.DashboardFragment;
import ru.cylalio.app.fragment.FAQFragment;
import ru.cylalio.app.fragment.JivoSiteFragment;
import ru.cylalio.app.fragment.NewsDetailFragment;
import ru.cylalio.app.fragment.OrderCreateFragment;
import ru.cylalio.app.fragment.OrderDetailsFragment;
import ru.cylalio.app.fragment.OrdersHistoryFragment;
import ru.cylalio.app.fragment.PageFragment;
import ru.cylalio.app.fragment.PaymentFragment;
import ru.cylalio.app.fragment.PaymentResultFragment;
import ru.cylalio.app.fragment.ProductDetailsHolderFragment;
import ru.cylalio.app.fragment.RestorePasswordFragment;
import ru.cylalio.app.fragment.SearchFragment;
import ru.cylalio.app.fragment.SettingsFragment;
import ru.cylalio.app.fragment.SignInFragment;
import ru.cylalio.app.fragment.SignUpFragment;
import ru.cylalio.app.fragment.WishListFragment;

/**
 * Singleton stack of the opened fragment states. setState pushes a state together with its
 * fragment on the event's ListFragmentStackActivity, whose pop methods remove the state again.
 */
public class AppState {

    /**
     * Created on the first call to me() and then kept for the life of the process.
     */
    private static AppState me;

    /**
     * The head of the list is the top of the stack: push adds there, and peek and poll read or
     * remove from there.
     */
    private final LinkedList<FragmentState> states = new LinkedList<>();

    public static AppState me() {
        if (me == null) {
            me = new AppState();
        }
        return me;
    }

    /**
     * The event's params go to the fragment's @AppStateParam method before the fragment is shown.
     * A fragment without such a method gets none.
     */
    public void setState(AppStateEvent event) {
        Fragment fragment = createFragment(event.state);
        // getMethods lists public methods only, inherited ones included, so a non-public
        // @AppStateParam method is never called, and every annotated public method gets the same
        // params.
        for (Method method : fragment.getClass().getMethods()) {
            if (method.isAnnotationPresent(AppStateParam.class)) {
                try {
                    // The array is spread as the method's arguments, so a count or type mismatch
                    // throws, and so does the method itself; both end up in the RuntimeException
                    // below. An event built without params carries an empty array, which matches a
                    // no-argument method.
                    method.invoke(fragment, event.params);
                } catch (Exception e) {
                    throw new RuntimeException("Cannot pass params to " + event.state, e);
                }
            }
        }
        // The state is recorded only after the fragment was built and given its params, so a
        // failure in either step leaves the stack unchanged.
        states.push(event.state);
        ((ListFragmentStackActivity) event.activity).pushFragment(fragment);
    }

    /**
     * Null when no state is open.
     */
    public FragmentState getCurrentFragmentState() {
        return states.peek();
    }

    public void removeCurrentFragmentState() {
        // poll on an empty list returns null instead of throwing, so removing with no open state
        // does nothing.
        states.poll();
    }

    public void removeCurrentFragmentState(int count) {
        // One state is popped per pass. A count above the stack size just empties it, for example
        // 3 on a two-state stack, and zero or a negative count removes nothing.
        for (int i = 0; i < count; i++) {
            states.poll();
        }
    }

    private Fragment createFragment(FragmentState state) {
        // PRODUCT_CATEGORY and LEADERS_CATEGORY both open CategoryFragment and differ only in the
        // state recorded and the params passed. A null state throws NullPointerException at the
        // switch.
        switch (state) {
            case AUTH_SIGN_IN:
                return new SignInFragment();
            case AUTH_SIGN_UP:
                return new SignUpFragment();
            case AUTH_RESTORE_PASSWORD:
                return new RestorePasswordFragment();
            case DASHBOARD_OVERVIEW:
                return new DashboardFragment();
            case PRODUCT_CATEGORY:
            case LEADERS_CATEGORY:
                return new CategoryFragment();
            case SEARCH_DASHBOARD:
                return new SearchFragment();
            case PRODUCT_DETAILS:
                return new ProductDetailsHolderFragment();
            case CART_DETAILS:
                return new CartFragment();
            case ORDER_CREATE:
                return new OrderCreateFragment();
            case PAYMENT_PAGE:
                return new PaymentFragment();
            case PAYMENT_RESULT:
                return new PaymentResultFragment();
            case USER_ORDERS:
                return new OrdersHistoryFragment();
            case ORDER_DETAILS:
                return new OrderDetailsFragment();
            case WISH_DETAILS:
                return new WishListFragment();
            case ACCOUNT_DETAILS:
                return new AccountFragment();
            case ACCOUNT_SETTINGS:
                return new AccountEditFragment();
            case USER_SETTINGS:
                return new SettingsFragment();
            case COLLECTIONS:
                return new CollectionsFragment();
            case ACTIONS:
                return new ActionsFragment();
            case FAQ:
                return new FAQFragment();
            case INFO_PAGE:
                return new PageFragment();
            case NEWS_DETAILS:
                return new NewsDetailFragment();
            case CHAT:
                return new JivoSiteFragment();
            // Every constant FragmentState declares has a case above, so this is reached only by a
            // constant added there without one here.
            default:
                throw new IllegalArgumentException("No fragment for " + state);
        }
    }

    /**
     * activity must be a ListFragmentStackActivity. params are the arguments of the target
     * fragment's @AppStateParam method, in its order.
     */
    public static class AppStateEvent {
        /**
         * setState reads these private fields directly, which the enclosing class is allowed to
         * do.
         */
        private final Activity activity;
        private final FragmentState state;
        private final Object[] params;

        public AppStateEvent(Activity activity, FragmentState state, Object... params) {
            this.activity = activity;
            this.state = state;
            this.params = params;
        }
    }
}
