/*
 * Spinner adapter for size values kept as strings in its own list rather than in ArrayAdapter's
 * storage: count, items and ids all come from sizeValuesList, with items and ids parsed from the
 * string at that position. Closed and drop-down views share one layout, and each inflated view
 * caches its text view in a holder stored as the tag.
 */
package ru.cylalio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.cylalio.app.R;

public class FilterSizeSpinnerAdapter extends ArrayAdapter<Integer> {
  private static final int layoutID = R.layout.spinner_item_product_size;

  private List<String> sizeValuesList = new ArrayList<>();

  private final LayoutInflater layoutInflater;

  public FilterSizeSpinnerAdapter(Context context) {
    super(context, layoutID);
    layoutInflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public int getCount() {
    return sizeValuesList.size();
  }

  @Override
  public Integer getItem(int position) {
    // Example: "42" gives 42; non-numeric text throws NumberFormatException, as in getItemId.
    return Integer.valueOf(sizeValuesList.get(position));
  }

  @Override
  public long getItemId(int position) {
    return Long.parseLong(sizeValuesList.get(position));
  }

  public void setSizeValuesList(List<String> sizeValues) {
    // A null argument keeps the current list; otherwise the contents are copied in and the spinner
    // is told to redraw.
    if (sizeValues != null) {
      sizeValuesList.clear();
      sizeValuesList.addAll(sizeValues);
      notifyDataSetChanged();
    }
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
    // A recycled view already carries its holder in the tag, so only new views are inflated and
    // searched.
    if (convertView == null) {
      convertView = layoutInflater.inflate(layoutID, parent, false);
      holder = new ListItemHolder();
      holder.sizeText = convertView.findViewById(R.id.size_spinner_text);
      convertView.setTag(holder);
    } else {
      holder = (ListItemHolder) convertView.getTag();
    }

    // A null entry leaves the text as it was, which on a recycled view still shows the earlier
    // value.
    if (sizeValuesList.get(position) != null) {
      holder.sizeText.setText(sizeValuesList.get(position));
    }

    return convertView;
  }

  static class ListItemHolder {
    TextView sizeText;
  }
}
