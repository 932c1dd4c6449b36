/*
 * Draws each ProductColor the adapter holds as a coloured circle next to its name. Both the closed
 * spinner and its dropdown go through getCustomView, which caches the row's views in a
 * ListItemHolder kept in the view tag. A colour code that cannot be parsed falls back to white
 * instead of failing the row.
 */
package ru.cylalio.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import ru.cylalio.app.R;
import ru.cylalio.app.core.model.product.ProductColor;

public class FilterColorSpinnerAdapter extends ArrayAdapter<ProductColor> {
    /**
     * The same layout serves both the selected view and the dropdown rows.
     */
    private static final int layoutID = R.layout.spinner_item_product_color;
    private final LayoutInflater layoutInflater;

    public FilterColorSpinnerAdapter(Context context, List<ProductColor> items) {
        super(context, layoutID);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public long getItemId(int position) {
        // The id is the colour's own id rather than its position. A Spinner's selected item id is
        // therefore the chosen colour's id.
        return this.getItem(position).getId();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Dropdown rows are drawn exactly like the selected view.
        return getView(position, convertView, parent);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @NonNull
    private View getCustomView(int position, View convertView, ViewGroup parent)
    {
        ListItemHolder holder;

        // New rows look up their child views once and keep them in the tag; recycled rows reuse
        // that holder.
        if (convertView == null) {
            convertView = layoutInflater.inflate(layoutID, parent, false);
            holder = new ListItemHolder();
            holder.pickerImage = convertView.findViewById(R.id.spatial_spinner_picker_image);
            holder.colorText = convertView.findViewById(R.id.spatial_spinner_text);
            convertView.setTag(holder);
        }
        else {
            holder = (ListItemHolder) convertView.getTag();
        }

        if (getItem(position) != null) {
            // The layout's picker image background must be a GradientDrawable, or this cast
            // throws.
            GradientDrawable drawable = (GradientDrawable)holder.pickerImage.getBackground();
            // White is the fallback. Color.parseColor accepts forms such as "#FF0000" and throws
            // on codes it cannot read, including null, which the catch below absorbs.
            int color = Color.WHITE;

            try {
                color = Color.parseColor(getItem(position).getCode());
            } catch (Exception e) {
                Log.d("WRONG COLOR", "CustomSpinnerColors parse color exception");
            }

            drawable.setColor(color);
            holder.colorText.setText(getItem(position).getName());
        }

        return convertView;
    }
    /**
     * Caches the two child views so each bind skips findViewById.
     */
    static class ListItemHolder {
        CircleImageView pickerImage;
        TextView colorText;
    }
}
