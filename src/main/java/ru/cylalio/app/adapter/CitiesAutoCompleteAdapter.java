/*
 * The list given to the constructor is read live for count and items, so the caller refreshes the
 * suggestions by changing that list and then filtering. The filter ignores what was typed and
 * publishResults only redraws, so every listed city is always shown. Rows use the platform's
 * one-line drop-down layout with its text1 view.
 */
package ru.cylalio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.List;

import ru.cylalio.app.core.model.City;

/**
 * Drop-down of cities for an AutoCompleteTextView, shown by name. The cities already are the
 * server's matches for the typed text, so the filter passes all of them through unchanged.
 */
public class CitiesAutoCompleteAdapter extends ArrayAdapter<City> {

    private static final int layoutID = android.R.layout.simple_dropdown_item_1line;
    private final LayoutInflater layoutInflater;
    private final List<City> cities;

    public CitiesAutoCompleteAdapter(Context context, List<City> cities) {
        super(context, layoutID, cities);
        // Kept so that count and items follow whatever the caller later puts in this list.
        this.cities = cities;

        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.cities.size();
    }

    @Override
    public City getItem(int position) {
        return this.cities.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its view, and only its text is set again below.
        if (convertView == null) {
            convertView = layoutInflater.inflate(layoutID, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).getName());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The constraint is ignored: any typed text yields the whole current list and its
                // size.
                FilterResults results = new FilterResults();
                results.values = cities;
                results.count = cities.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The results object is not read; notifyDataSetChanged makes the view ask getCount
                // and getItem again, which read the live list.
                notifyDataSetChanged();
            }

            // The field gets the city's name when a row is picked.
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return ((City) resultValue).getName();
            }
        };
    }
}
