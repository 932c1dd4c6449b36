/*
 * Shows categories as drawer rows, each with its title, a first-letter badge and an indicator for
 * whether the row opens a submenu. changeDrawerItems replaces the backing list and redraws.
 * onBindViewHolder fills each row and hands its category to the holder, whose click listener
 * chooses which DrawerSubmenuRecyclerInterface callback to call. Both the indicator and the click
 * use the same leaf test: the category is root, or CategoryService returns null children for it.
 * This keeps what a row shows in step with what it does.
 */
package ru.cylalio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.cylalio.app.R;
import ru.cylalio.app.core.model.category.Category;
import ru.cylalio.app.core.service.CategoryService;

public class DrawerSubmenuRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Static, so every instance of this adapter shares one list, and changeDrawerItems on any
     * instance replaces the rows of all of them.
     */
    private static List<Category> categories = new ArrayList<>();
    private final DrawerSubmenuRecyclerInterface drawerSubmenuRecyclerInterface;
    /**
     * Set from the parent in onCreateViewHolder, which runs before any bind, so it is ready for
     * the CategoryService lookups in onBindViewHolder.
     */
    Context context;
    private LayoutInflater layoutInflater;

    public DrawerSubmenuRecyclerAdapter(DrawerSubmenuRecyclerInterface drawerSubmenuRecyclerInterface) {
        this.drawerSubmenuRecyclerInterface = drawerSubmenuRecyclerInterface;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        // Created once from the first parent's context and reused for every later row.
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }
        View view = layoutInflater.inflate(R.layout.list_item_drawer_child_category, parent, false);

        return new ViewHolderItemCategory(view, drawerSubmenuRecyclerInterface);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolderItemCategory viewHolder = (ViewHolderItemCategory) holder;
        Category category = getDrawerItem(position);

        // The category is stored first because holders are recycled, and the click listener reads
        // whatever category the holder was last bound to.
        viewHolder.bindContent(category);
        viewHolder.itemText.setText(category.getTitle());
        // The badge text is always the title's first character, so the title must be non-empty;
        // getFirstLetter only decides whether the badge shows.
        viewHolder.letter.setText(String.valueOf(category.getTitle().charAt(0)));

        if (category.getFirstLetter() != null) {
            viewHolder.letter.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the badge's space, so titles stay aligned whether
            // or not a letter shows.
            viewHolder.letter.setVisibility(View.INVISIBLE);
        }
        if (position == 0) {
            viewHolder.letter.setTextColor(holder.itemView.getResources().getColor(R.color.btnTextColor));
        }
        // Leaf rows hide the indicator: a root category, or one whose children lookup returns
        // null. Any other category shows it and gets the highlighted badge colour.
        if (category.isRoot() || (CategoryService.me(context).getChildren(category) == null)) {
            viewHolder.subMenuIndicator.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.subMenuIndicator.setVisibility(View.VISIBLE);
            viewHolder.letter.setTextColor(holder.itemView.getResources().getColor(R.color.btnTextColor));
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    private Category getDrawerItem(int position) {
        return categories.get(position);
    }

    /**
     * Copies the new items into the shared list rather than keeping the caller's list, then
     * notifyDataSetChanged rebinds every visible row.
     */
    public void changeDrawerItems(List<Category> newItemList) {
        categories.clear();
        categories.addAll(newItemList);
        notifyDataSetChanged();
    }

    /**
     * Receives row clicks: onCategorySelected for a category with children, onSubCategorySelected
     * for a root or childless one.
     */
    public interface DrawerSubmenuRecyclerInterface {
        void onCategorySelected(View view, Category category);

        void onSubCategorySelected(View view, Category category);
    }

    public static class ViewHolderItemCategory extends RecyclerView.ViewHolder {
        public ConstraintLayout layout;
        public TextView itemText;
        public ImageView subMenuIndicator;
        public TextView letter;
        public View divider;
        private Category category;

        public ViewHolderItemCategory(final View itemView, final DrawerSubmenuRecyclerInterface drawerSubmenuRecyclerInterface) {
            super(itemView);

            itemText = itemView.findViewById(R.id.text);
            subMenuIndicator = itemView.findViewById(R.id.item_indicator);
            letter = itemView.findViewById(R.id.letter);
            divider = itemView.findViewById(R.id.drawer_list_item_divider);

            // Set once per holder at creation. It reads the category field at click time, so it
            // follows later bindContent calls.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Mirrors the indicator test in onBindViewHolder. A root category, or one with
                    // null children, gives onSubCategorySelected; any other gives
                    // onCategorySelected.
                    if (category.isRoot() || (CategoryService.me(itemView.getContext()).getChildren(category) == null)) {
                        drawerSubmenuRecyclerInterface.onSubCategorySelected(view, category);
                    } else {
                        drawerSubmenuRecyclerInterface.onCategorySelected(view, category);
                    }
                }
            });
        }

        public void bindContent(Category category) {
            this.category = category;
        }
    }
}
