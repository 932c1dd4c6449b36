/*
 * Supplies product sizes to a spinner, using one row layout for both the closed view and the
 * drop-down. Count, item and id are read from the adapter's own productSizeList rather than from
 * ArrayAdapter's storage. Each row shows the size's info text, or its name when info is null.
 * setProductSizeList replaces that list's contents in place and redraws.
 */
package ru.cylalio.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import ru.cylalio.app.R;
import ru.cylalio.app.core.model.product.ProductSize;

public class SizeSpinnerAdapter extends ArrayAdapter<ProductSize> {


    private static final int layoutID = R.layout.spinner_item_product_size;
    private final LayoutInflater layoutInflater;
    private final int Header = 0;
    private final int Item = 1;
    /**
     * Starts empty with the one-argument constructor. The two-argument constructor keeps the given
     * list by reference.
     */
    private List<ProductSize> productSizeList = new ArrayList<>();


    public SizeSpinnerAdapter(@NonNull Context context) {
        super(context, layoutID);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public SizeSpinnerAdapter(@NonNull Context context, List<ProductSize> sizeList) {
        super(context, layoutID, sizeList);
        productSizeList = sizeList;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return productSizeList.size();
    }

    @Override
    public ProductSize getItem(int position) {
        return productSizeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the size's own id, so a selected id names the size rather than its index.
        return productSizeList.get(position).getId();
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    private View getCustomView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        ListItemHolder holder;
        // A new row caches its text view in the view's tag, and a reused row gets it back from
        // there without another lookup.
        if (convertView == null) {
            convertView = layoutInflater.inflate(layoutID, parent, false);
            holder = new ListItemHolder();
            holder.sizeText = convertView.findViewById(R.id.size_spinner_text);
            convertView.setTag(holder);
        } else {
            holder = (ListItemHolder) convertView.getTag();
        }

        // Info wins over name. When the size or both fields are null, the text is left as the
        // reused view last showed, or as the layout default for a new view.
        if (productSizeList.get(position) != null && productSizeList.get(position).getInfo() != null) {
            holder.sizeText.setText(productSizeList.get(position).getInfo());
        } else if (productSizeList.get(position) != null && productSizeList.get(position).getName() != null) {
            holder.sizeText.setText(productSizeList.get(position).getName());
        } else {
            Log.d(getClass().getSimpleName(), "Received null productSize in %s");
        }

        return convertView;
    }

    public void setProductSizeList(@NonNull List<ProductSize> productSizeList) {
        if (productSizeList != null) {
            this.productSizeList.clear();
            // Copies into the held list, so later changes to the argument don't reach the spinner
            // until this is called again.
            this.productSizeList.addAll(productSizeList);
            notifyDataSetChanged();
        } else {
            Log.d(getClass().getSimpleName(), "Trying set null size list in %s");
        }
    }

    static class ListItemHolder {
        TextView sizeText;
    }

}
