/*
 * Fills the catalog drawer list: positions below the category count are Category rows and the
 * remaining positions are static MenuItem rows. Both kinds use the same row layout, and card
 * colors and images come from two arrays indexed by absolute position. Category taps go to
 * onCategorySelected; menu taps are routed by MenuItem.Type to one of five callbacks.
 * addCategoryList, addStaticMenuItemList and addDrawerItem change the lists without notifying, so
 * the host has to trigger the redraw itself.
 */
package ru.cylalio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.cylalio.app.R;
import ru.cylalio.app.core.model.MenuItem;
import ru.cylalio.app.core.model.auth.User;
import ru.cylalio.app.core.model.category.Category;
import ru.cylalio.app.core.service.CategoryService;
import ru.cylalio.app.listener.OnSingleClickListener;

public class CatalogRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater layoutInflater;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CATEGORY = 1;
    private static final int TYPE_STATIC_PAGE = 2;
    private final CatalogRecyclerInterface recyclerInterface;
    private User user;
    /**
     * Categories always come first, so position i below categoryList.size() is categoryList[i].
     */
    private List<Category> categoryList = new ArrayList<>();
    /**
     * Static rows follow the categories; their index is position minus the category count.
     */
    private List<MenuItem> menuItems = new ArrayList<>();
    /**
     * Color resource ids indexed by absolute position, replaced by addCategoryList; while empty,
     * no card color is set.
     */
    private Integer[] colors = new Integer[] {};
    /**
     * Nine drawables indexed by absolute position; rows at position 9 or later get no image from
     * this array.
     */
    private int[] img = new int[] {
            R.drawable.for_mans,
            R.drawable.for_womens,
            R.drawable.for_mans,
            R.drawable.for_childrens,
            R.drawable.news,
            R.drawable.big_size,
            R.drawable.sales,
            R.drawable.discount,
            R.drawable.collections
    };

    private int chatNotificationCount = 0;
    private Context context;

    public CatalogRecyclerAdapter(Context context, CatalogRecyclerInterface recyclerInterface) {
        this.context = context;
        this.recyclerInterface = recyclerInterface;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }

        // Both row kinds inflate the same layout; only the holder class differs.
        View v = layoutInflater.inflate(R.layout.list_item_drawer_category, parent, false);

        // Any type other than TYPE_CATEGORY gets the root holder; getItemViewType returns only
        // TYPE_CATEGORY or TYPE_STATIC_PAGE.
        if(viewType == TYPE_CATEGORY) {
            return new ViewHolderItemCategory(v, recyclerInterface);
        } else {
            return new ViewHolderItemCategoryRoot(v, recyclerInterface);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof ViewHolderItemCategoryRoot) {
            final MenuItem menuItem = getDrawerMenu(position);
            if(menuItem != null) {
                ViewHolderItemCategoryRoot vh = (ViewHolderItemCategoryRoot) holder;

                // Padding is chosen by absolute position: 4 and 6 get a 50px left and top inset, 7
                // gets 20px, and every other row is set back to 0 so a recycled view doesn't keep
                // an earlier inset.
                if(position == 4 || position == 6)
                    vh.img.setPadding(50,50,0,0);
                else
                if(position == 7)
                    vh.img.setPadding(20,20,0,0);
                else
                    vh.img.setPadding(0,0,0,0);

                vh.itemText.setText(menuItem.getName());

                // The color is set only when colors has an entry for this position; otherwise the
                // card keeps whatever color it already had.
                if(colors.length > position) {
                    vh.cardView.setCardBackgroundColor(ContextCompat.getColor(vh.layout.getContext(), colors[position]));
                }

                if(img.length > position) {
                    vh.img.setImageResource(img[position]);
                }
                // The listener is set on each bind so it captures this row's menuItem; a type
                // outside the five checked does nothing.
                vh.itemView.setOnClickListener(new OnSingleClickListener() {

                    @Override
                    public void onSingleClick(View v) {
                        MenuItem.Type menuItemType = menuItem.getType();

                        if(menuItemType == MenuItem.Type.NEW_ITEMS) {
                            recyclerInterface.onNewItemsSelected();
                        } else
                        if (menuItemType == MenuItem.Type.LARGE_SIZE) {
                            recyclerInterface.onLargeSizesSelected();
                        } else
                        if (menuItemType == MenuItem.Type.SALE) {
                            recyclerInterface.onSaleSelected();
                        } else
                        if (menuItemType == MenuItem.Type.ACTIONS) {
                            recyclerInterface.onActionsSelected();
                        } else
                        if (menuItemType == MenuItem.Type.COLLECTIONS) {
                            recyclerInterface.onCollectionsSelected();
                        }
                    }
                });
            }
        } else if (holder instanceof ViewHolderItemCategory) {
            ViewHolderItemCategory vh = (ViewHolderItemCategory) holder;

            // As for menu rows, the color and picture are applied only when the arrays have an
            // entry for this position. img has nine.
            if(colors.length > position) {
                vh.cardView.setCardBackgroundColor(ContextCompat.getColor(vh.layout.getContext(), colors[position]));
            }
            if(img.length > position) {
                vh.img.setImageResource(img[position]);
            }

            // The category index equals the position, because categories take the first positions.
            Category category = getDrawerCategory(position);
            vh.bindContent(category);
            vh.itemText.setText(category.getTitle());
            // Clears any compound drawables a recycled view may still show.
            vh.itemText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

            CategoryService.me(context).getChildren(category);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof ViewHolderItemCategory) {
            ViewHolderItemCategory vh = (ViewHolderItemCategory) holder;
            vh.layout.clearAnimation();
        }
    }

    @Override
    public int getItemCount() {
        // E.g. 3 categories and 4 menu items give 7 rows.
        return categoryList.size() + menuItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 categories, positions 0 to 2 are categories and 3 onward are static pages; with
        // none, every position is a static page.
        if(position <= categoryList.size()-1) {
            return TYPE_CATEGORY;
        } else {
            return TYPE_STATIC_PAGE;
        }
    }

    private MenuItem getDrawerMenu(int position) {
        // E.g. with 3 categories, position 5 maps to menuItems[2].
        return menuItems.get(position - categoryList.size());
    }

    private Category getDrawerCategory(int position) {
        return categoryList.get(position);
    }

    public static class ViewHolderItemCategory extends RecyclerView.ViewHolder {

        private CardView cardView;
        private ImageView img;
        private View divider;
        public TextView itemText;
        public ImageView subMenuIndicator;
        public ConstraintLayout layout;
        /**
         * Set by bindContent and read when the row is tapped.
         */
        private Category category;

        public ViewHolderItemCategory(View v, final CatalogRecyclerInterface recyclerInterface) {
            super(v);
            img = v.findViewById(R.id.drawer_list_item_logo);
            cardView = v.findViewById(R.id.drawer_list_item_cardView);
            itemText = v.findViewById(R.id.drawer_list_item_text);
            layout = v.findViewById(R.id.drawer_list_item_layout);

            v.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    recyclerInterface.onCategorySelected(category);
                }
            });
        }

        public void bindContent(Category category) {
            this.category = category;
        }
    }

    /**
     * Has no click listener of its own; onBindViewHolder sets one on each bind.
     */
    public static class ViewHolderItemCategoryRoot extends RecyclerView.ViewHolder{

        private CardView cardView;
        private ImageView img;
        private View divider;
        public TextView itemText;
        public ImageView subMenuIndicator;
        public ConstraintLayout layout;
        public ImageView navImg;

        public ViewHolderItemCategoryRoot(View v, final CatalogRecyclerInterface recyclerInterface) {
            super(v);
            img = v.findViewById(R.id.drawer_list_item_logo);
            cardView = v.findViewById(R.id.drawer_list_item_cardView);
            itemText = v.findViewById(R.id.drawer_list_item_text);
            layout = v.findViewById(R.id.drawer_list_item_layout);
        }

    }

    public void addStaticMenuItemList(List<MenuItem> items) {
        // A null list leaves the current menu items as they are.
        if(items != null) {
            this.menuItems.clear();
            this.menuItems.addAll(items);
        }
    }

    public void addCategoryList(List<Category> categories, Integer[] colors) {
        // colors is replaced together with the categories; a null category list leaves both
        // unchanged.
        if(categories != null) {
            this.colors = colors;
            this.categoryList.clear();
            this.categoryList.addAll(categories);
        }
    }

    public void addDrawerItem(Category category) {
        // Appends one category row without changing colors and without notifying.
        categoryList.add(category);
    }

    public interface CatalogRecyclerInterface {
        void onNewItemsSelected();
        void onLargeSizesSelected();
        void onSaleSelected();
        void onActionsSelected();
        void onCollectionsSelected();
        void onCategorySelected(Category category);
    }
}
