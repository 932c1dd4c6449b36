package ru.cylalio.app.activity.main;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.List;

import ru.cylalio.app.AppState;
import ru.cylalio.app.FragmentState;
import ru.cylalio.app.R;
import ru.cylalio.app.activity.ListFragmentStackActivity;
import ru.cylalio.app.core.MessageType;
import ru.cylalio.app.core.Observer;
import ru.cylalio.app.core.model.Collection;
import ru.cylalio.app.core.model.MenuPage;
import ru.cylalio.app.core.model.Page;
import ru.cylalio.app.core.model.cart.CartProduct;
import ru.cylalio.app.core.model.category.Category;
import ru.cylalio.app.core.otto.AbstractOttoHandler;
import ru.cylalio.app.core.otto.Subscribe;
import ru.cylalio.app.core.service.AuthService;
import ru.cylalio.app.core.service.CartService;
import ru.cylalio.app.core.service.CategoryService;
import ru.cylalio.app.fragment.CartFragment;
import ru.cylalio.app.fragment.CatalogFragment;
import ru.cylalio.app.fragment.DashboardFragment;
import ru.cylalio.app.fragment.DrawerFragment;
import ru.cylalio.app.fragment.MenuFragment;
import ru.cylalio.app.fragment.chat.ChatFragment;
import ru.cylalio.app.util.BottomNavigationUtil;

/**
 * Main screen: a bottom navigation whose tabs each start a fresh fragment stack, and the navigation
 * drawer. A tab's root fragment is pushed without a fragment state; every fragment above it comes
 * from AppState with one.
 */
public class MainActivity extends ListFragmentStackActivity implements DrawerFragment.FragmentDrawerListener {

    private BottomNavigationView bottomNavigationView;
    private View progressLayout;
    private DrawerFragment drawerFragment;

    private OttoHandler ottoHandler = new OttoHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        progressLayout = findViewById(R.id.progress_layout);

        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerFragment = (DrawerFragment) getFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setUp(drawerLayout, toolbar, this);
        // The drawer lists the categories and shows the user in its header. They are asked for when
        // it first opens: a category answer that reaches a sign-in screen not yet destroyed would
        // start its category-currency chain again, and with it this screen.
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                drawerLayout.removeDrawerListener(this);
                CategoryService.me(MainActivity.this).getAll(true);
                AuthService.me().getProfileDetails(MainActivity.this);
            }
        });

        bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnItemSelectedListener(this::onNavigationItemSelected);

        Observer.getInstance().register(ottoHandler);

        updateCartCountNotification(true);

        openHome();
    }

    @Override
    protected void onDestroy() {
        Observer.getInstance().unregister(ottoHandler);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (drawerFragment.onBackHide()) {
            return;
        }
        super.onBackPressed();
    }

    private boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.navigation_home) {
            openTab(new DashboardFragment());
            return true;
        }
        // Only the home tab fills the start-up progress in.
        hideProgress();
        if (id == R.id.navigation_catalog) {
            openTab(new CatalogFragment());
        } else if (id == R.id.navigation_cart) {
            openTab(new CartFragment());
        } else if (id == R.id.navigation_chats) {
            openTab(new ChatFragment());
        } else if (id == R.id.navigation_profile) {
            openTab(new MenuFragment());
        }
        return true;
    }

    private void openTab(Fragment fragment) {
        if (getFragmentStackCount() > 0) {
            clearFragments();
        }
        pushFragment(fragment);
    }

    /**
     * Also drops the fragment states of everything above the tab's root, so AppState stays in step.
     */
    @Override
    public void clearFragments() {
        if (getFragmentStackCount() > 1) {
            AppState.me().removeCurrentFragmentState(getFragmentStackCount() - 1);
        }
        super.clearFragments();
    }

    public void openHome() {
        bottomNavigationView.setSelectedItemId(R.id.navigation_home);
    }

    public void openCatalog() {
        bottomNavigationView.setSelectedItemId(R.id.navigation_catalog);
    }

    public void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * The count arrives as CART_PRODUCT_COUNT and becomes the cart badge. With fromLocalDatabase
     * true only the stored cart is counted, without asking the server.
     */
    public static void updateCartCountNotification(boolean fromLocalDatabase) {
        CartService.me().getUserCart(fromLocalDatabase);
    }

    public void showCartNotifyCount(int count) {
        BottomNavigationUtil.showBadge(bottomNavigationView, R.id.navigation_cart, count);
    }

    //region drawer
    @Override
    public void onDrawerItemPageSelected(MenuPage menuPage) {
        if (menuPage.getType() == MenuPage.Type.FAQ) {
            AppState.me().setState(new AppState.AppStateEvent(this, FragmentState.FAQ));
            return;
        }
        Page page = new Page();
        page.setTitle(menuPage.getName());
        // The same page ids as the profile menu.
        switch (menuPage.getType()) {
            case ABOUT:
                page.setId(172L);
                break;
            case FEEDBACK:
                page.setId(173L);
                break;
            case PLACE_ORDER:
                page.setId(174L);
                break;
            case SHIPPING:
                page.setId(175L);
                break;
            case PAYMENT:
                page.setId(176L);
                break;
            case DIMENSIONAL_GRID:
                page.setId(177L);
                break;
            case CERTIFICATES:
                page.setId(178L);
                break;
        }
        AppState.me().setState(new AppState.AppStateEvent(this, FragmentState.INFO_PAGE, page));
    }

    @Override
    public void onAccountSelected() {
        AppState.me().setState(new AppState.AppStateEvent(this, FragmentState.ACCOUNT_DETAILS));
    }

    @Override
    public void onCategorySelected(Category category) {
        AppState.me().setState(new AppState.AppStateEvent(this, FragmentState.PRODUCT_CATEGORY,
                category, "", "", "", new Collection()));
    }

    @Override
    public void onDrawerBannersSelected() {
        AppState.me().setState(new AppState.AppStateEvent(this, FragmentState.ACTIONS));
    }

    @Override
    public void prepareSearchSuggestions(List<Category> categories) {
        // No view of this screen offers search suggestions.
    }
    //endregion

    private class OttoHandler extends AbstractOttoHandler {

        @Subscribe(MessageType.CART_PRODUCT_COUNT)
        public void cartProductCount(List<CartProduct> cartProducts) {
            showCartNotifyCount(cartProducts.size());
        }
    }
}
