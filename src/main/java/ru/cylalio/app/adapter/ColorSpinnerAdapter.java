/*
 * Supplies the rows of a product-color spinner from a list the adapter keeps itself rather than
 * the one held by ArrayAdapter, so the count, item and id lookups all read productColorList. The
 * closed spinner and its drop-down both go through getCustomView. That method inflates one row
 * layout, caches its child views in a ListItemHolder stored as the view tag, and paints the swatch
 * from the color's code. Items arrive through setProductColorList, which appends them and asks the
 * spinner to redraw.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import ru.cylalio.app.R;
import ru.cylalio.app.core.model.product.ProductColor;

public class ColorSpinnerAdapter extends ArrayAdapter<ProductColor> {

    private final LayoutInflater layoutInflater;
    private List<ProductColor> productColorList = new ArrayList<>();

    private static final int layoutID = R.layout.spinner_item_product_color;

    public ColorSpinnerAdapter(Context context) {
        // No list is passed to ArrayAdapter, so its internal list stays empty; the overridden
        // getters are what make items visible.
        super(context, layoutID);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return productColorList.size();
    }

    @Override
    public ProductColor getItem(int position) {
        return productColorList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the color's own id, so the spinner's selected id matches the product color
        // rather than its position.
        return productColorList.get(position).getId();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    private View getCustomView(int position, View convertView, ViewGroup parent) {
        ListItemHolder holder;
        // A null convertView means there is no row to recycle; otherwise the holder saved as the
        // tag gives the child views without another findViewById.
        if (convertView == null) {
            convertView = layoutInflater.inflate(layoutID, parent, false);

            holder = new ListItemHolder();
            holder.colorImage = convertView.findViewById(R.id.color_picker_item_imageview);
            holder.colorText = convertView.findViewById(R.id.color_picker_item_textview);
            holder.colorStroke = convertView.findViewById(R.id.color_picker_image_stroke);

            convertView.setTag(holder);
        } else {
            holder = (ListItemHolder) convertView.getTag();
        }

        ProductColor productColor = productColorList.get(position);

        // A null entry leaves a recycled row showing whatever it displayed before.
        if (productColor != null) {

            holder.colorText.setText(productColor.getName());
            // An id of -5 hides the stroke and skips all coloring; codes that are null or empty
            // are also left uncolored.
            if (productColor.getId() == -5) {
                holder.colorStroke.setVisibility(View.INVISIBLE);
            } else if (productColor.getCode() != null && !productColor.getCode().isEmpty()) {

                String colorCode = productColor.getCode();
                // The swatch's current background is cast to GradientDrawable, and plain codes
                // recolor that drawable in place.
                GradientDrawable colorFromDrawable = (GradientDrawable) holder.colorImage.getBackground();

                try {
                    // Any code containing the word gradient ignores its own value and gets a fixed
                    // left-to-right gradient of nine colors with corner radius 140, set as a new
                    // background.
                    if(!colorCode.contains("gradient")) {
                        colorFromDrawable.setColor(Color.parseColor(colorCode));
                    } else {
                        GradientDrawable gd = new GradientDrawable(
                                GradientDrawable.Orientation.LEFT_RIGHT,
                                new int[]{
                                        Color.parseColor("#ff0000"),
                                        Color.parseColor("#ff7f00"),
                                        Color.parseColor("#fff000"),
                                        Color.parseColor("#00ff00"),
                                        Color.parseColor("#00ffff"),
                                        Color.parseColor("#8b00ff"),
                                        Color.parseColor("#ff0000"),
                                        Color.parseColor("#ff7f00"),
                                        Color.parseColor("#ffff00")

                                }

                        );
                        gd.setCornerRadius(140f);
                        gd.setGradientRadius(140f);
                        gd.setGradientCenter(0f,0.45f);
                        holder.colorImage.setBackgroundDrawable(gd);
                    }
                } catch (Exception e) {
                    Log.d("WRONG COLOR", "CustomSpinnerColors parse color exception");
                }

            }

        }

        return convertView;
    }

    /**
     * Items are appended, not replaced: calling this twice with three colors each gives a count of
     * six. A null list changes nothing and triggers no redraw.
     */
    public void setProductColorList(List<ProductColor> productColorList) {
        if ( productColorList != null) {
            this.productColorList.addAll(productColorList);
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the three row views found once at inflation, so rebinding a recycled row needs no
     * lookups.
     */
    static class ListItemHolder {
        CircleImageView colorImage;
        TextView colorText;
        LinearLayout colorStroke;
    }

}
