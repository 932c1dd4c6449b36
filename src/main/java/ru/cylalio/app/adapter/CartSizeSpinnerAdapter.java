/*
 * Adapts a list of ProductSize values for a spinner, showing each size's name in a single-text
 * layout. The closed view and the drop-down rows are built the same way. Count, items and ids come
 * from the list given to the constructor, and each id comes from ProductSize.getId.
 */
package ru.cylalio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.cylalio.app.R;
import ru.cylalio.app.core.model.product.ProductSize;

public class CartSizeSpinnerAdapter extends ArrayAdapter<ProductSize> {

    private static final int layoutID = R.layout.spinner_item_simple_text;
    private final LayoutInflater layoutInflater;
    /**
     * Count, items and ids are all read from this field.
     */
    private List<ProductSize> sizes;

    static class ListItemHolder {
        TextView text;
    }

    public CartSizeSpinnerAdapter(Context context, List<ProductSize> sizes) {
        super(context, layoutID, sizes);
        this.sizes = sizes;

        // The inflater comes from the context's layout inflater system service.
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.sizes.size();
    }

    @Override
    public ProductSize getItem(int position) {
        return this.sizes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The spinner's item id is the size's own id rather than its position.
        return this.sizes.get(position).getId();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * A new view gets a holder stored in its tag; a recycled view takes the holder back from its
     * tag, so findViewById runs once per view.
     */
    private View getCustomView(int position, View convertView, ViewGroup parent) {
        ListItemHolder holder;
        if(convertView == null) {
            convertView = layoutInflater.inflate(layoutID, parent, false);
            holder = new ListItemHolder();
            holder.text = convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (ListItemHolder) convertView.getTag();
        }

        // A null item leaves the text unchanged, which on a recycled view is the name it showed
        // before.
        if(getItem(position) != null)
            holder.text.setText(getItem(position).getName());

        return convertView;
    }
}
