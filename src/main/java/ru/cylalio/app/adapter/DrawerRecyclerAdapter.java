/*
 * Feeds the navigation drawer list, which is one flat sequence built from four lists plus a header
 * row. Position 0 is the header, followed by the main menu items, the categories, a second group
 * of menu items and finally the static pages. getItemViewType, getItemCount and the getDrawer*
 * lookups all depend on this order and on the current list sizes. Each row's click goes to the
 * DrawerRecyclerInterface passed in: menu items by their type, categories and pages with the bound
 * object, and header areas through separate callbacks. The header also shows login details, a
 * balance line from the current user and a chat badge count kept by the adapter.
 */
package ru.cylalio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.cylalio.app.R;
import ru.cylalio.app.core.model.MenuItem;
import ru.cylalio.app.core.model.MenuPage;
import ru.cylalio.app.core.model.auth.User;
import ru.cylalio.app.core.model.category.Category;
import ru.cylalio.app.core.service.CategoryService;
import ru.cylalio.app.core.storage.Configs;
import ru.cylalio.app.core.util.StorageUtils;
import ru.cylalio.app.listener.OnSingleClickListener;

public class DrawerRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Created lazily from the parent's context on the first onCreateViewHolder call.
     */
    private LayoutInflater layoutInflater;

    private Context context;

    private final DrawerRecyclerInterface drawerRecyclerInterface;

    /**
     * Values returned by getItemViewType and matched in onCreateViewHolder; TYPE_MAIN_PAGE covers
     * both the main items and the later menu items.
     */
    private static final int TYPE_HEADER = 0;  // Declaring Variable to Understand which View is being worked on (If the view at index 0, header or else item view.)
    private static final int TYPE_MAIN_PAGE = 1;  // Declaring Variable to Understand which View is being worked on (If the view at index 0, header or else item view.)
    private static final int TYPE_CATEGORY = 2;  // Declaring Variable to Understand which View is being worked on (If the view at index 0, header or else item view.)
    private static final int TYPE_STATIC_PAGE = 3;  // Declaring Variable to Understand which View is being worked on (If the view at index 0, header or else item view.)

    /**
     * These lists change only through the add* methods below, and none of those methods notify the
     * RecyclerView, so the caller must call notifyDataSetChanged after changing them.
     */
    private List<Category> categoryList = new ArrayList<>();
    private List<MenuItem> mainItems = new ArrayList<>();
    private List<MenuItem> menuItems = new ArrayList<>();
    private List<MenuPage> menuPages = new ArrayList<>();
    /**
     * Set by updateUser without a refresh; the header shows the new user only the next time it is
     * bound.
     */
    private User user;
    private int chatNotificationCount = 0;

    public DrawerRecyclerAdapter(Context context, DrawerRecyclerInterface drawerRecyclerInterface) {
        this.context = context;
        this.drawerRecyclerInterface = drawerRecyclerInterface;
    }

    public void updateUser(User user) {
        this.user = user;
    }

    public void updateChatNotificationCount(int count) {
        // Zero resets the badge; any other value is added to the running total, so updates of 2
        // then 3 show 5, and a following 0 hides it.
        this.chatNotificationCount = count == 0 ? 0 : this.chatNotificationCount + count;
        this.notifyDataSetChanged();
    }

    // Creates the view holder matching the given view type.
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating Layout

        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }

        // Main items and menu items share the category layout with categories but get a holder
        // without a category click. Any view type not listed, including TYPE_HEADER, becomes the
        // header.
        if (viewType == TYPE_MAIN_PAGE) {
            View layout = layoutInflater.inflate(R.layout.list_item_drawer_category, parent, false);
            return new ViewHolderItemCategoryRoot(layout, drawerRecyclerInterface); //Creating ViewHolder and passing the object of type view
        } else if (viewType == TYPE_CATEGORY) {
            View layout = layoutInflater.inflate(R.layout.list_item_drawer_category, parent, false);
            return new ViewHolderItemCategory(layout, drawerRecyclerInterface); //Creating ViewHolder and passing the object of type view
        } else if (viewType == TYPE_STATIC_PAGE) {
            View layout = layoutInflater.inflate(R.layout.list_item_drawer_page, parent, false);
            return new ViewHolderItemPage(layout, drawerRecyclerInterface); //Creating ViewHolder and passing the object of type view
        } else {
            View layout = layoutInflater.inflate(R.layout.list_item_drawer_header, parent, false);
            return new ViewHolderHeader(layout, drawerRecyclerInterface); // Creating ViewHolder and passing the object of type view
        }

    }

    // This Function is called whenever the card is bound with data. So RecyclerView calls this method to render each row.
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Rows are told apart by holder class, which follows from the view type chosen in
        // getItemViewType.
        if (holder instanceof ViewHolderItemCategoryRoot) {
            final MenuItem menuItem = getDrawerMenu(position);
            if(menuItem != null) {
                ViewHolderItemCategoryRoot vholder = (ViewHolderItemCategoryRoot) holder;

                vholder.itemText.setText(menuItem.getName());
                vholder.divider.setVisibility(View.GONE);

                // The click listener is set at each bind so it closes over the current menu item;
                // a type not in this chain does nothing.
                vholder.itemView.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        MenuItem.Type type = menuItem.getType();
                        if (type == MenuItem.Type.MAIN) {
                            drawerRecyclerInterface.onMainScreenSelected(v);
                        } else if (type == MenuItem.Type.NEW_ITEMS) {
                            drawerRecyclerInterface.onNewItemsSelected(v);
                        } else if (type == MenuItem.Type.LARGE_SIZE) {
                            drawerRecyclerInterface.onLargeSizesSelected(v);
                        } else if (type == MenuItem.Type.SALE) {
                            drawerRecyclerInterface.onSaleSelected(v);
                        } else if (type == MenuItem.Type.ACTIONS) {
                            drawerRecyclerInterface.onActionsSelected(v);
                        } else if (type == MenuItem.Type.COLLECTIONS) {
                            drawerRecyclerInterface.onCollectionsSelected(v);
                        }
                    }
                });
            }
        } else if (holder instanceof ViewHolderItemCategory) {
            ViewHolderItemCategory vholder = (ViewHolderItemCategory) holder;

            final Category category = getDrawerCategory(position);
            // bindContent must run on every bind, since the click listener made in the holder's
            // constructor reads the bound field.
            vholder.bindContent(category);
            vholder.itemText.setText(category.getTitle());
            // Position 1 is a category only when there are no main items, so the accent color,
            // star icon and divider appear only in that case; the else branch resets them for
            // recycled rows.
            if (position == 1) {
                vholder.itemText.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                vholder.itemText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.star), null, null, null);
                vholder.divider.setVisibility(View.VISIBLE);
            } else {
                vholder.itemText.setTextColor(ContextCompat.getColor(context, R.color.textPrimary));
                vholder.itemText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                vholder.divider.setVisibility(View.GONE);
            }

            // A null children result hides the submenu arrow while keeping its space; any non-null
            // result shows it.
            if (CategoryService.me(context).getChildren(category) == null) {
                vholder.subMenuIndicator.setVisibility(View.INVISIBLE);
            } else {
                vholder.subMenuIndicator.setVisibility(View.VISIBLE);
            }
        } else if (holder instanceof ViewHolderItemPage) {
            ViewHolderItemPage vholder = (ViewHolderItemPage) holder;
            final MenuPage menuPage = getDrawerPage(position);
            if (menuPage != null) {
                // As with categories, the page click listener reads the page bound here.
                vholder.bindContent(menuPage);
                vholder.itemText.setText(menuPage.getName());
            }
        } else if (holder instanceof ViewHolderHeader) {
            ViewHolderHeader vholder = (ViewHolderHeader) holder;

            // Name and email come from the stored config values, not from user; user only supplies
            // the balance line, which stays empty until a user with a profile is set.
            if (StorageUtils.me(context).isLoggedIn(context)) {
                vholder.userEmail.setVisibility(View.VISIBLE);
                vholder.userEmail.setText(Configs.me().getString(Configs.ConfigParameters.USER_EMAIL));
                vholder.userName.setText(String.format("%s %s", Configs.me().getString(Configs.ConfigParameters.USER_FIRST_NAME), Configs.me().getString(Configs.ConfigParameters.USER_LAST_NAME)));

                String balanceAndBonusText = "";
                if (user != null && user.getProfile() != null) {
                    User.UserDetails profile = user.getProfile();

                    // Fills a fixed label with balance, bonus, bonus sum and the stored currency
                    // name.
                    balanceAndBonusText = String.format("Баланс: %s, бонус: %s (%s %s)",
                            profile.getBalance(),
                            profile.getBonus(),
                            profile.getBonusSum(),
                            Configs.me().getString(Configs.ConfigParameters.CURRENCY_NAME));

                }

                vholder.balanceAndBonus.setText(balanceAndBonusText);

            } else {
                // A logged-out header hides the email and shows a fixed sign-in prompt in place of
                // the name.
                vholder.userEmail.setVisibility(View.GONE);
                vholder.userName.setText("Войти в аккаунт");
            }

            // A zero count hides the badge; any other count is shown as its number.
            if (chatNotificationCount == 0) {
                vholder.chatNotificationCount.setVisibility(View.GONE);
            } else {
                vholder.chatNotificationCount.setText(String.valueOf(chatNotificationCount));
                vholder.chatNotificationCount.setVisibility(View.VISIBLE);
            }

        }


    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder)
    {
        super.onViewDetachedFromWindow(holder);

        // Clears any animation still attached to the row layout so a detached row does not carry
        // it when reused.
        if (holder instanceof ViewHolderItemCategory) {
            ViewHolderItemCategory vholder = (ViewHolderItemCategory) holder;
            vholder.layout.clearAnimation();
        } else if (holder instanceof ViewHolderItemPage) {
            ViewHolderItemPage vholder = (ViewHolderItemPage) holder;
            vholder.layout.clearAnimation();
        }
    }

    private void setAnimation(View viewToAnimate)
    {
        Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
        viewToAnimate.startAnimation(animation);
    }

    // This method returns the number of items present in the list
    @Override
    public int getItemCount() {
        // One extra row for the header. With 3 main items, 5 categories, 2 menu items and 4 pages
        // the count is 15.
        return mainItems.size() + categoryList.size() + menuItems.size() + menuPages.size() + 1; // the number of items in the list will be +1 the titles including the header view.
    }

    // Witht the following method we check what type of view is being passed
    @Override
    public int getItemViewType(int position) {
        // The ranges follow the row order. With 3 main items, 5 categories and 2 menu items: 1–3
        // are main items, 4–8 categories, 9–10 menu items and 11 onward pages.
        if (position == 0) {
            return TYPE_HEADER;
        }

        if (position <= mainItems.size()) {
            return TYPE_MAIN_PAGE;
        }

        /* Category items */

        if (position > mainItems.size() && position <= mainItems.size() + categoryList.size()) {
            return TYPE_CATEGORY;
        }

        /* Static Menu items */

        if (position > mainItems.size() + categoryList.size() && position <= mainItems.size() + categoryList.size() + menuItems.size()) {
            return TYPE_MAIN_PAGE;
        }

        return TYPE_STATIC_PAGE;
    }

    private MenuItem getDrawerMenu(int position) {

        // Positions up to the main item count map to mainItems after skipping the header; any
        // later TYPE_MAIN_PAGE position maps into menuItems. With the sizes above, position 9
        // gives menuItems index 9 - 3 - 5 - 1 = 0.
        if (position <= mainItems.size()) {

            int mainItemPosition = position - 1;
            return mainItems.get(mainItemPosition);

        } else {

            int menuItemPosition = position - mainItems.size() - categoryList.size() - 1;
            return menuItems.get(menuItemPosition);

        }

    }

    private Category getDrawerCategory(int position) {
        // Subtracts the header and the main items: with 3 main items, position 4 gives category
        // index 0.
        int categoryPosition = position - mainItems.size() - 1;
        return categoryList.get(categoryPosition);
    }

    private MenuPage getDrawerPage(int position) {
        // Subtracts the header and all three earlier groups: with the sizes above, position 11
        // gives page index 0.
        int pagePosition = position - mainItems.size() - categoryList.size() - menuItems.size() - 1;
        return menuPages.get(pagePosition);
    }

    /**
     * A null argument keeps the current list; a non-null one replaces it entirely.
     */
    public void addMainStaticMenuItemList(List<MenuItem> mainItems) {
        if (mainItems != null) {
            this.mainItems.clear();
            this.mainItems.addAll(mainItems);
        }
    }

    public void addStaticMenuItemList(List<MenuItem> menuItems) {
        if (menuItems != null) {
            this.menuItems.clear();
            this.menuItems.addAll(menuItems);
        }
    }

    public void addDrawerItemList(List<Category> categoryList) {
        if (categoryList != null) {
            this.categoryList.clear();
            this.categoryList.addAll(categoryList);
        }
    }

    public void addPageItemList(List<MenuPage> menuPages) {
        if (menuPages != null) {
            this.menuPages.clear();
            this.menuPages.addAll(menuPages);
        }
    }

    /**
     * Appends one category after the existing ones, which moves every later menu item and page one
     * position down.
     */
    public void addDrawerItem(Category category) {
        this.categoryList.add(category);
    }

    /**
     * Callbacks the drawer makes on clicks; the header-area callbacks carry no view.
     */
    public interface DrawerRecyclerInterface {
        void onHeaderSelected();
        void onLogoutSelected();
        void onChatSelected();
        void onCategorySelected(View view, Category category);
        void onPageSelected(View view, MenuPage menuPage);
        void onNewItemsSelected(View view);
        void onLargeSizesSelected(View view);
        void onSaleSelected(View view);
        void onMainScreenSelected(View view);
        void onActionsSelected(View view);
        void onCollectionsSelected(View view);
    }

    /**
     * Holds a category row; its click sends the category last given to bindContent, which is null
     * before the first bind.
     */
    public static class ViewHolderItemCategory extends RecyclerView.ViewHolder {

        private Category category;
        public TextView itemText;
        public View layout;
        public ImageView subMenuIndicator;
        private View divider;

        public ViewHolderItemCategory(View itemView, final DrawerRecyclerInterface drawerRecyclerInterface) {

            super(itemView);

            itemText = itemView.findViewById(R.id.drawer_list_item_text);
            layout = itemView.findViewById(R.id.drawer_list_item_layout);
            divider = itemView.findViewById(R.id.drawer_list_item_divider);
            subMenuIndicator = itemView.findViewById(R.id.item_indicator);

            itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    drawerRecyclerInterface.onCategorySelected(v, category);
                }
            });

        }

        public void bindContent(Category category) {
            this.category = category;
        }

    }

    /**
     * Holds main and menu item rows; it sets no click of its own because onBindViewHolder installs
     * one at each bind.
     */
    public static class ViewHolderItemCategoryRoot extends RecyclerView.ViewHolder {

        public TextView itemText;
        public View layout;
        public ImageView subMenuIndicator;
        private View divider;

        public ViewHolderItemCategoryRoot(View itemView, final DrawerRecyclerInterface drawerRecyclerInterface) {

            super(itemView); // Creating ViewHolder and passing the object of type view

            itemText = itemView.findViewById(R.id.drawer_list_item_text);
            layout = itemView.findViewById(R.id.drawer_list_item_layout);
            divider = itemView.findViewById(R.id.drawer_list_item_divider);

        }

    }

    /**
     * Holds a static page row; its click uses a plain View.OnClickListener rather than
     * OnSingleClickListener and sends the page last given to bindContent.
     */
    public static class ViewHolderItemPage extends RecyclerView.ViewHolder {

        private MenuPage menuPage;
        public TextView itemText;
        public View layout;

        public ViewHolderItemPage(View itemView, final DrawerRecyclerInterface drawerRecyclerInterface) {
            super(itemView);

            itemText = itemView.findViewById(R.id.drawer_list_item_text);
            layout = itemView.findViewById(R.id.drawer_list_item_layout);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawerRecyclerInterface.onPageSelected(v, menuPage);
                }
            });
        }

        public void bindContent(MenuPage menuPage) {
            this.menuPage = menuPage;
        }

    }

    /**
     * Holds the header; the whole row and the account area both report onHeaderSelected, while the
     * chat and logout areas have their own callbacks.
     */
    public static class ViewHolderHeader extends RecyclerView.ViewHolder {

        public TextView userName;
        public TextView userEmail;
        public TextView balanceAndBonus;
        public View accountHolder;
        public View chatHolder;
        public View logoutHolder;
        public TextView chatNotificationCount;

        public ViewHolderHeader(View itemView, final DrawerRecyclerInterface drawerRecyclerInterface) {

            super(itemView); // Creating ViewHolder and passing the object of type view

            userEmail = itemView.findViewById(R.id.navigation_drawer_email);
            userName = itemView.findViewById(R.id.navigation_drawer_name);
            balanceAndBonus = itemView.findViewById(R.id.navigation_drawer_balance_and_bonus);
            accountHolder = itemView.findViewById(R.id.account_holder);
            chatHolder = itemView.findViewById(R.id.chatHolder);
            chatNotificationCount = itemView.findViewById(R.id.tv_chatCount);
            logoutHolder = itemView.findViewById(R.id.logoutHolder);

            itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    drawerRecyclerInterface.onHeaderSelected();
                }
            });
            accountHolder.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    drawerRecyclerInterface.onHeaderSelected();
                }
            });

            chatHolder.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    drawerRecyclerInterface.onChatSelected();
                }
            });

            logoutHolder.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    drawerRecyclerInterface.onLogoutSelected();
                }
            });

        }

    }

}
