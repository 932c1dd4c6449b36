/*
 * Supplies a spinner with a fixed list of sort options, each pairing a key string with a display
 * label. The list is built once in the constructor, and the overridden count and item lookups read
 * it instead of the base adapter's own storage.
 */
package ru.cylalio.app.adapter;

import android.app.Activity;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import ru.cylalio.app.R;
import ru.cylalio.app.core.dto.SortItem;

public class SortSpinnerAdapter extends ArrayAdapter<SortItem>{

    private List<SortItem> sortItemList;

    public SortSpinnerAdapter(Activity activity) {
        super(activity, R.layout.spinner_item_sort);
        sortItemList = new ArrayList<>();
        setDropDownViewResource(R.layout.spinner_item_sort_dropdown);

        // Only this first entry takes its label from string resources; every later entry uses a
        // fixed label.
        SortItem noSort = new SortItem("no_sort", activity.getString(R.string.No_sort));

        sortItemList.add(noSort);
        sortItemList.add(new SortItem("popular.desc", "популярность"));
        sortItemList.add(new SortItem("rating.desc", "рейтинг"));
        sortItemList.add(new SortItem("price_asc", "сначала дешевые"));
        sortItemList.add(new SortItem("price_desc.desc", "сначала дорогие"));
        sortItemList.add(new SortItem("discount.desc", "скидка"));
        sortItemList.add(new SortItem("update.desc", "новинка"));
        sortItemList.add(new SortItem("recommended.desc", "готовые к отправке"));
    }

    @Override
    public int getCount() {
        return sortItemList.size();
    }

    @Override
    public SortItem getItem(int position) {
        return sortItemList.get(position);
    }
}
