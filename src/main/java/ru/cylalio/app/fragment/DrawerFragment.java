/*
 * Builds and runs the app's navigation drawer: a main list of fixed entries, server categories and
 * info pages, plus a sliding submenu for categories that have children. The host must call setUp
 * with its DrawerLayout, Toolbar and listener; until then, the open and close helpers do nothing.
 * onCreateView calls showProgress(false), which shows the spinner or the no-connection view but
 * sends no request. The private OttoHandler registered with Observer fills the list when the
 * category list event arrives and updates the user and chat badge from later events. Taps either
 * set a new AppState, which leaves the drawer closed, or go to the host through
 * FragmentDrawerListener.
 */
package ru.cylalio.app.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.cylalio.app.AppState;
import ru.cylalio.app.FragmentState;
import ru.cylalio.app.R;
import ru.cylalio.app.activity.SplashActivity;
import ru.cylalio.app.activity.main.MainActivity;
import ru.cylalio.app.adapter.DrawerRecyclerAdapter;
import ru.cylalio.app.adapter.DrawerSubmenuRecyclerAdapter;
import ru.cylalio.app.core.MessageType;
import ru.cylalio.app.core.Observer;
import ru.cylalio.app.core.model.Collection;
import ru.cylalio.app.core.model.MenuItem;
import ru.cylalio.app.core.model.MenuPage;
import ru.cylalio.app.core.model.auth.User;
import ru.cylalio.app.core.model.category.Category;
import ru.cylalio.app.core.otto.AbstractOttoHandler;
import ru.cylalio.app.core.otto.Subscribe;
import ru.cylalio.app.core.service.AuthService;
import ru.cylalio.app.core.service.CategoryService;
import ru.cylalio.app.core.util.StorageUtils;
import ru.cylalio.app.core.util.Utils;
import ru.cylalio.app.listener.OnSingleClickListener;

public class DrawerFragment extends Fragment {

    public static final String NULL_DRAWER_LISTENER_WTF = "Null drawer listener. WTF.";

    /**
     * Category id that openCategory routes to onDrawerBannersSelected instead of
     * onCategorySelected, when that category has no children.
     */
    private static final int BANNERS_ID = -123;

    private View layout;
    private View parentView;
    private View noConnectionView;
    private Button retryBtn;

    private ProgressBar drawerProgress;
    /**
     * True from the moment showProgress shows the spinner while online until a category, profile
     * or error event or onPause clears it. The profile and network-error handlers read it to tell
     * whether a category load is still pending.
     */
    private boolean drawerLoading = false;

    private RecyclerView drawerRecycler;
    private DrawerRecyclerAdapter drawerRecyclerAdapter;

    private LinearLayout drawerSubmenuLayout;
    private TextView drawerSubmenuTitle;
    private DrawerSubmenuRecyclerAdapter drawerSubmenuRecyclerAdapter;

    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;

    private FragmentDrawerListener drawerListener;

    /**
     * Category whose children the submenu shows; animateSubListShow sets it and reads it to find
     * the parent for the back button.
     */
    private Category currentCategory;

    /**
     * Created with the fragment so the same instance can be passed to both register and
     * unregister.
     */
    private OttoHandler ottoHandler = new OttoHandler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every view field below is looked up here, so none of them can be used before
        // onCreateView has run.
        layout = inflater.inflate(R.layout.fragment_drawer, container, false);
        drawerSubmenuLayout = layout.findViewById(R.id.drawer_submenu_layout);
        drawerSubmenuTitle = layout.findViewById(R.id.drawer_submenu_title);
        drawerProgress = layout.findViewById(R.id.drawerProgress);
        parentView = layout.findViewById(R.id.parentView);
        noConnectionView = layout.findViewById(R.id.noConnectionView);
        retryBtn = layout.findViewById(R.id.drawer_retry_btn);
        prepareDrawerRecycler(layout);
        // false only shows the spinner or the no-connection view; no request goes out, so the
        // category list arrives only through an event triggered elsewhere.
        showProgress(false);
        return layout;
    }

    private void prepareDrawerRecycler(View view) {
        drawerRecycler = view.findViewById(R.id.drawer_recycler);
        drawerRecyclerAdapter = new DrawerRecyclerAdapter(getActivity(),
                new DrawerRecyclerAdapter.DrawerRecyclerInterface() {

                    @Override
                    public void onMainScreenSelected(View view) {
                        // Each selection sets the activity title itself before changing state,
                        // because the new fragment does not receive a title here.
                        getActivity().setTitle("STORE.EXAMPLE");
                        AppState.me().setState(new AppState.AppStateEvent(getActivity(),
                                FragmentState.DASHBOARD_OVERVIEW));
                        closeDrawerMenu();
                    }

                    @Override
                    public void onNewItemsSelected(View view) {
                        getActivity().setTitle("Новинки");
                        // Reuses the PRODUCT_CATEGORY screen with an empty Category and
                        // Collection; only the string arguments tell it which product set to show.
                        // The large-sizes and sale handlers below differ only in which string slot
                        // they fill.
                        AppState.me().setState(new AppState.AppStateEvent(getActivity(),
                                FragmentState.PRODUCT_CATEGORY,
                                new Category(),
                                "",
                                "newProducts",
                                "",
                                new Collection()));
                        closeDrawerMenu();
                    }

                    @Override
                    public void onLargeSizesSelected(View view) {
                        getActivity().setTitle("Большие размеры");
                        AppState.me().setState(new AppState.AppStateEvent(getActivity(),
                                FragmentState.PRODUCT_CATEGORY,
                                new Category(),
                                "",
                                "",
                                "filter-size-50-70",
                                new Collection()));
                        closeDrawerMenu();
                    }


                    @Override
                    public void onSaleSelected(View view) {
                        getActivity().setTitle("Распродажа");
                        AppState.me().setState(new AppState.AppStateEvent(getActivity(),
                                FragmentState.PRODUCT_CATEGORY,
                                new Category(),
                                "",
                                "selloutProducts",
                                "",
                                new Collection()));
                        closeDrawerMenu();
                    }

                    @Override
                    public void onActionsSelected(View view) {
                        // Skips the state change if ActionsFragment is already showing, so the
                        // same screen is not pushed again; the drawer still closes. The cast
                        // assumes the host is MainActivity.
                        if (!(((MainActivity) getActivity()).getCurrentFragment() instanceof ActionsFragment)) {
                            AppState.me().setState(new AppState.AppStateEvent(getActivity(),
                                    FragmentState.ACTIONS));
                        }
                        closeDrawerMenu();
                    }

                    @Override
                    public void onCollectionsSelected(View view) {
                        if (!(((MainActivity) getActivity()).getCurrentFragment() instanceof CollectionsFragment)) {
                            AppState.me().setState(new AppState.AppStateEvent(getActivity(),
                                    FragmentState.COLLECTIONS));
                        }
                        closeDrawerMenu();
                    }

                    @Override
                    public void onCategorySelected(View view, Category category) {
                        openCategory(category);
                    }

                    @Override
                    public void onPageSelected(View view, MenuPage page) {
                        // With no listener, nothing happens and the drawer stays open; the same
                        // guard appears in the header, chat and subcategory handlers.
                        if (drawerListener != null) {
                            drawerListener.onDrawerItemPageSelected(page);
                            closeDrawerMenu();
                        }
                    }

                    @Override
                    public void onHeaderSelected() {
                        if (drawerListener != null) {
                            // Re-selecting the account header while already on ACCOUNT_DETAILS
                            // only closes the drawer.
                            if (AppState.me().getCurrentFragmentState() != FragmentState.ACCOUNT_DETAILS) {
                                drawerListener.onAccountSelected();
                            }
                            closeDrawerMenu();
                        }
                    }

                    @Override
                    public void onChatSelected() {
                        if (drawerListener != null) {
                            // The chat state is set through AppState and not through the listener,
                            // yet it is still gated on the listener being set.
                            if (AppState.me().getCurrentFragmentState() != FragmentState.CHAT) {
                                AppState.me().setState(new AppState.AppStateEvent(getActivity(),
                                        FragmentState.CHAT));
                            }
                            closeDrawerMenu();
                        }
                    }

                    @Override
                    public void onLogoutSelected() {
                        // Logout asks for confirmation first. Yes clears the stored user and
                        // starts SplashActivity; no has a null listener, so the dialog just
                        // dismisses.
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.Account_logout)
                                .setMessage(R.string.Account_logout_message)
                                .setIcon(R.drawable.question_icon)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        StorageUtils.me().clearCurrentUser(getActivity());
                                        startActivity(new Intent(getActivity(), SplashActivity.class));
                                    }
                                })
                                .setNegativeButton(android.R.string.no, null)
                                .show();
                    }
                });
        drawerRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Both recyclers declare a fixed size, so changes to the adapter contents do not resize
        // the RecyclerView itself.
        drawerRecycler.setHasFixedSize(true);
        drawerRecycler.setAdapter(drawerRecyclerAdapter);

        RecyclerView drawerSubmenuRecycler = view.findViewById(R.id.drawer_submenu_recycler);
        // The submenu's own category row is routed through openCategory, so a child that has
        // children opens a deeper submenu. A subcategory row goes straight to the listener.
        drawerSubmenuRecyclerAdapter = new DrawerSubmenuRecyclerAdapter(new DrawerSubmenuRecyclerAdapter.DrawerSubmenuRecyclerInterface() {
            @Override
            public void onCategorySelected(View view, Category category) {
                openCategory(category);
            }

            @Override
            public void onSubCategorySelected(View view, Category category) {
                if (drawerListener != null) {
                    drawerListener.onCategorySelected(category);
                    closeDrawerMenu();
                }
            }
        });
        drawerSubmenuRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        drawerSubmenuRecycler.setItemAnimator(new DefaultItemAnimator());
        drawerSubmenuRecycler.setHasFixedSize(true);
        drawerSubmenuRecycler.setAdapter(drawerSubmenuRecyclerAdapter);

        // Retry is the only path here that calls showProgress(true), which asks CategoryService to
        // reload all categories and AuthService to load the profile. Their replies come back as
        // OttoHandler events.
        retryBtn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                showProgress(true);
            }
        });
    }

    /**
     * A null result from getChildren marks a leaf: the tap leaves the drawer. Any non-null list,
     * even an empty one, opens the submenu. Example: a leaf with id -123 calls
     * onDrawerBannersSelected, while a leaf with any other id calls onCategorySelected.
     */
    private void openCategory(Category category) {
        List<Category> childs = CategoryService.me(getActivity()).getChildren(category);
        if (childs == null) {
            if (drawerListener != null) {
                if (category.getId() == BANNERS_ID) {
                    drawerListener.onDrawerBannersSelected();
                } else {
                    drawerListener.onCategorySelected(category);
                }
                closeDrawerMenu();
            }
        } else {
            animateSubListShow(category);
        }
    }

    /**
     * Must be called after the fragment's view exists and before toggleDrawerMenu or
     * closeDrawerMenu can have any effect. onDestroy also uses the layout and toggle stored here.
     */
    public void setUp(DrawerLayout drawerLayout, final Toolbar toolbar,
                      FragmentDrawerListener drawerListener) {
        mDrawerLayout = drawerLayout;
        this.drawerListener = drawerListener;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.content_description_open_navigation_drawer,
                R.string.content_description_close_navigation_drawer) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Rebuilds the options menu on each open and close so the activity can change its
                // toolbar actions to match the drawer state.
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };
        // A click anywhere on the toolbar opens or closes the drawer, not only a click on the
        // toggle icon.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDrawerMenu();
            }
        });
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // syncState is posted so that it runs after the DrawerLayout has been laid out. The toggle
        // icon then matches whether the drawer is already open.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
    }

    public void toggleDrawerMenu() {
        if (mDrawerLayout != null) {
            // isDrawerVisible is also true while the drawer is partly slid out, so a toggle during
            // a drag closes it.
            if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            } else {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
        }
    }

    public void closeDrawerMenu() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Meant for the host's back handling: true means the press was used here. With the submenu
     * showing, back returns straight to the main list rather than to the parent category, and the
     * drawer stays open. Otherwise it closes the drawer.
     */
    public boolean onBackHide() {
        if (mDrawerLayout != null && mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
            if (drawerSubmenuLayout.getVisibility() == View.VISIBLE) {
                animateSubListHide();
            } else
                mDrawerLayout.closeDrawer(GravityCompat.START);
            return true;
        }
        return false;
    }

    /**
     * Redraws only adapter position 0, the row tied to the header callback, without rebuilding the
     * rest of the list.
     */
    public void invalidateHeader() {
        if (drawerRecyclerAdapter != null) {
            drawerRecyclerAdapter.notifyItemChanged(0);
        }
    }

    /**
     * Offline, the list is swapped for the no-connection view and drawerLoading is left unchanged.
     * Online, it always sets drawerLoading and shows the spinner, so each caller that passes false
     * must clear both itself afterwards.
     */
    private void showProgress(boolean forceLoad) {
        if (!Utils.isConnectedToInternet(getActivity())) {
            parentView.setVisibility(View.GONE);
            noConnectionView.setVisibility(View.VISIBLE);
        } else {
            parentView.setVisibility(View.VISIBLE);
            noConnectionView.setVisibility(View.GONE);
            drawerLoading = true;
            drawerProgress.setVisibility(View.VISIBLE);
            if (forceLoad) {
                CategoryService.me(getActivity()).getAll(true);
                AuthService.me().getProfileDetails(getActivity());
            }
        }
    }

    /**
     * The main list is made visible and slides in at the start of the submenu's hide animation, so
     * the two run together. The submenu becomes GONE only when its animation ends.
     */
    private void animateSubListHide() {
        Animation animationHide = AnimationUtils.loadAnimation(getActivity(),
                R.anim.slide_away_disappear);
        final Animation animationShow = AnimationUtils.loadAnimation(getActivity(),
                R.anim.slide_away_appear);
        animationHide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                drawerRecycler.setVisibility(View.VISIBLE);
                drawerRecycler.startAnimation(animationShow);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                drawerSubmenuLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        drawerSubmenuLayout.startAnimation(animationHide);
    }

    private void animateSubListShow(Category category) {
        // Builds the submenu rows: first a "view all" entry carrying the category's own id with
        // the flag set to true, then the children. A category with three children therefore gives
        // four rows.
        if (category == null) return;
        currentCategory = category;
        drawerSubmenuTitle.setText(category.getTitle());
        List<Category> categories = new ArrayList<>();
        categories.add(new Category(category.getId(), "Смотреть все товары", true));
        // Relies on getChildren returning a list here; openCategory only gets to this method after
        // checking that the result is not null.
        categories.addAll(CategoryService.me(getActivity()).getChildren(category));
        drawerSubmenuRecyclerAdapter.changeDrawerItems(categories);
        Animation animationHide = AnimationUtils.loadAnimation(getActivity(),
                R.anim.slide_away_disappear);
        final Animation animationShow = AnimationUtils.loadAnimation(getActivity(),
                R.anim.slide_away_appear);
        animationHide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                drawerSubmenuLayout.setVisibility(View.VISIBLE);
                drawerSubmenuLayout.startAnimation(animationShow);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                drawerRecycler.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Mirror of animateSubListHide: the main list slides out while the submenu slides in, and
        // the main list is hidden when its animation ends.
        drawerRecycler.startAnimation(animationHide);
        // Computed once per opening and captured by the back listener, so the back button always
        // leads to the parent of the category shown at that time.
        final Category currentParent = CategoryService.me(getActivity()).getParent(currentCategory);
        Button goBackBtn = layout.findViewById(R.id.drawer_submenu_back_btn);
        goBackBtn.setText(currentParent != null ? currentParent.getTitle() : "Все категории");
        // A new listener replaces the old one on every opening, so the click timer starts again
        // from zero for each submenu level.
        goBackBtn.setOnClickListener(new View.OnClickListener() {
            private long mLastClickTime = 0;

            @Override
            public void onClick(View v) {
                // Ignores clicks that come within 1000 ms of the last accepted one. Example: an
                // accepted click at 5000 ms elapsed followed by one at 5600 ms gives a gap of 600,
                // so the second click is dropped.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // With a parent, the submenu is rebuilt one level up. At the top level it slides
                // back to the main list.
                if (currentParent != null) {
                    animateSubListShow(currentParent);
                } else {
                    animateSubListHide();
                }
            }
        });
    }

    /**
     * Kept as its own list because the adapter takes the main entry through
     * addMainStaticMenuItemList, apart from the other fixed entries.
     */
    private List<MenuItem> formMainMenuItem() {
        List<MenuItem> menuItems = new ArrayList<>();
        MenuItem main = new MenuItem();
        main.setName("Главная");
        main.setType(MenuItem.Type.MAIN);
        menuItems.add(main);
        return menuItems;
    }

    /**
     * The order of this list sets the display order. The types chosen here decide which callback
     * the adapter calls: new items, large sizes, sale, actions or collections.
     */
    private List<MenuItem> formDrawerMenuItems() {
        List<MenuItem> items = new ArrayList<>();
        MenuItem menuItem1 = new MenuItem();
        menuItem1.setName("Новинки");
        menuItem1.setType(MenuItem.Type.NEW_ITEMS);
        items.add(menuItem1);
        MenuItem menuItem2 = new MenuItem();
        menuItem2.setName("Большие размеры");
        menuItem2.setType(MenuItem.Type.LARGE_SIZE);
        items.add(menuItem2);
        MenuItem menuItem3 = new MenuItem();
        menuItem3.setName("Распродажа");
        menuItem3.setType(MenuItem.Type.SALE);
        items.add(menuItem3);
        MenuItem menuItem4 = new MenuItem();
        menuItem4.setName("Акции");
        menuItem4.setType(MenuItem.Type.ACTIONS);
        items.add(menuItem4);
        MenuItem menuItem5 = new MenuItem();
        menuItem5.setName("Коллекции");
        menuItem5.setType(MenuItem.Type.COLLECTIONS);
        items.add(menuItem5);
        return items;
    }

    /**
     * Info pages are passed to the listener as MenuPage objects through onPageSelected; their
     * type, not their name, says which page the host should open.
     */
    private List<MenuPage> formDrawerMenuPages() {
        List<MenuPage> items = new ArrayList<>();
        MenuPage menuItem1 = new MenuPage();
        menuItem1.setName("Вопросы и ответы");
        menuItem1.setType(MenuPage.Type.FAQ);
        items.add(menuItem1);
        MenuPage menuItem2 = new MenuPage();
        menuItem2.setName("Сертификаты ТР ТС");
        menuItem2.setType(MenuPage.Type.CERTIFICATES);
        items.add(menuItem2);
        MenuPage menuItem3 = new MenuPage();
        menuItem3.setName("Размерная сетка");
        menuItem3.setType(MenuPage.Type.DIMENSIONAL_GRID);
        items.add(menuItem3);
        MenuPage menuItem4 = new MenuPage();
        menuItem4.setName("Оплата");
        menuItem4.setType(MenuPage.Type.PAYMENT);
        items.add(menuItem4);
        MenuPage menuItem5 = new MenuPage();
        menuItem5.setName("Доставка");
        menuItem5.setType(MenuPage.Type.SHIPPING);
        items.add(menuItem5);
        MenuPage menuItem6 = new MenuPage();
        menuItem6.setName("Как заказать");
        menuItem6.setType(MenuPage.Type.PLACE_ORDER);
        items.add(menuItem6);
        MenuPage menuItem7 = new MenuPage();
        menuItem7.setName("Контакты");
        menuItem7.setType(MenuPage.Type.FEEDBACK);
        items.add(menuItem7);
        MenuPage menuItem8 = new MenuPage();
        menuItem8.setName("О нас");
        menuItem8.setType(MenuPage.Type.ABOUT);
        items.add(menuItem8);
        return items;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events are received from the first onResume until onDestroy unregisters the handler, so
        // they can still arrive while the fragment is paused.
        Observer.getInstance().register(ottoHandler);
    }

    @Override
    public void onPause() {
        // Hides a spinner left running by an unfinished load. The next showProgress call shows it
        // again.
        if (drawerLoading) {
            if(drawerProgress != null) {
                drawerProgress.setVisibility(View.GONE);
            }
            drawerLoading = false;
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mDrawerLayout.removeDrawerListener(mDrawerToggle);
        super.onDestroy();
        Observer.getInstance().unregister(ottoHandler);
    }

    /**
     * Implemented by the host and passed to setUp. Handlers that check for null here do nothing,
     * and leave the drawer open, if it is missing.
     */
    public interface FragmentDrawerListener {
        void onDrawerItemPageSelected(MenuPage menuPage);

        void onAccountSelected();

        void onCategorySelected(Category category);

        void onDrawerBannersSelected();

        void prepareSearchSuggestions(List<Category> categories);
    }

    private class OttoHandler extends AbstractOttoHandler {

        /**
         * Adds the main entry, the fixed entries, the categories and the pages to the adapter in
         * that order, then refreshes the whole list. The same category list is also handed to the
         * host for search suggestions.
         */
        @Subscribe(MessageType.CATEGORY_SUCCESS)
        public void getCategoriesSuccess(ArrayList<Category> categories) {
            // Called only to pick between the list and the no-connection view; the spinner it may
            // turn on is turned off again below.
            showProgress(false);
            drawerRecyclerAdapter.addMainStaticMenuItemList(formMainMenuItem());
            drawerRecyclerAdapter.addStaticMenuItemList(formDrawerMenuItems());
            drawerRecyclerAdapter.addDrawerItemList(categories);
            drawerRecyclerAdapter.addPageItemList(formDrawerMenuPages());
            drawerRecyclerAdapter.notifyDataSetChanged();
            if (drawerListener != null) {
                drawerListener.prepareSearchSuggestions(categories);
            }
            drawerLoading = false;
            if (drawerRecycler != null) {
                drawerRecycler.setVisibility(View.VISIBLE);
            }
            if (drawerProgress != null) {
                drawerProgress.setVisibility(View.GONE);
            }
        }

        @Subscribe(MessageType.CATEGORY_ERROR)
        public void getCategoriesError(String errorMessage) {
            // Shows the error text from the event as a short toast, then hides the spinner.
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
            showProgress(false);
            drawerLoading = false;
            if (drawerProgress != null) {
                drawerProgress.setVisibility(View.GONE);
            }
        }

        @Subscribe(MessageType.PROFILE_DETAILS_SUCCESS)
        public void getProfileDetailsSuccess(User user) {
            // showProgress turns the spinner on; it stays on only if categories were still loading.
            final boolean categoriesLoading = drawerLoading;
            // If a category load was already pending, the spinner stays on until that load's own
            // success or error event clears it.
            showProgress(false);
            // Refreshes every row, not only the header, after the adapter takes the new user.
            drawerRecyclerAdapter.updateUser(user);
            drawerRecyclerAdapter.notifyDataSetChanged();
            if (!categoriesLoading) {
                drawerLoading = false;
                if (drawerProgress != null) {
                    drawerProgress.setVisibility(View.GONE);
                }
            }
        }

        @Subscribe(MessageType.CHAT_NOTIFICATION_UPDATE)
        public void updateChatNotificationCount(Integer notificationCount) {
            // While the chat fragment is showing, the badge is reset to 0 whatever count the event
            // carries. The cast assumes the host is MainActivity.
            if (((MainActivity) getActivity()).getCurrentFragment() instanceof JivoSiteFragment) {
                drawerRecyclerAdapter.updateChatNotificationCount(0);
            } else {
                drawerRecyclerAdapter.updateChatNotificationCount(notificationCount);
            }
        }

        @Subscribe(MessageType.RETROFIT_ERROR)
        public void retrofitError(Throwable error) {
            // Captured before showProgress sets the flag, so a network error clears the spinner
            // only if no category load was pending. Example: flag false before the call means the
            // spinner is hidden; flag true means it is left for the category events.
            final boolean categoriesLoading = drawerLoading;
            showProgress(false);
            if (!categoriesLoading) {
                drawerLoading = false;
                if (drawerProgress != null) {
                    drawerProgress.setVisibility(View.GONE);
                }
            }
        }
    }
}
