/*
 * Supplies spinner rows that show a currency symbol with a flag image, reading all items from the
 * list given to the constructor. The collapsed view and the drop-down share getCustomView, and
 * differ only in text color. The collapsed view can use a light color when the caller asks for it,
 * while drop-down rows always use the primary text color. The flag is picked from a fixed set of
 * symbols, and row views are reused through a holder kept as the view tag.
 */
package ru.cylalio.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import ru.cylalio.app.R;
import ru.cylalio.app.core.model.Currency;

public class CurrencySpinnerAdapter extends ArrayAdapter<Currency> {


    /**
     * When true, only the collapsed spinner view uses the icon text color; drop-down rows are
     * unaffected.
     */
    private final boolean viewTextWhite;
    private List<Currency> currencies;
    private LayoutInflater layoutInflater;

    private static final int layoutID = R.layout.list_item_currencies;

    public CurrencySpinnerAdapter(Activity context, List<Currency> currencies, boolean viewTextWhite) {
        // The same list goes to ArrayAdapter and to the field, and the overridden getters read the
        // field.
        super(context, layoutID, currencies);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.currencies = currencies;
        this.viewTextWhite = viewTextWhite;
    }

    static class ListItemHolder {
        TextView currencySymbol;
        ImageView currencyFlagIcon;
    }

    @Override
    public int getCount() {
        return currencies.size();
    }

    @Override
    public Currency getItem(int position) {
        return currencies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the currency's own id rather than its position.
        return currencies.get(position).getId();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent, true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent, false);
    }

    private View getCustomView(int position, View convertView, ViewGroup parent, boolean dropDownMenuView) {
        ListItemHolder holder;
        // New rows are inflated and their views cached in the tag; recycled rows reuse the cached
        // holder.
        if (convertView == null) {
            convertView = layoutInflater.inflate(layoutID, parent, false);

            holder = new ListItemHolder();
            holder.currencySymbol = convertView.findViewById(R.id.currency_symbol_name);
            holder.currencyFlagIcon = convertView.findViewById(R.id.current_flag_icon);

            convertView.setTag(holder);
        } else {
            holder = (ListItemHolder)convertView.getTag();
        }

        Currency currency = currencies.get(position);

        // Both branches set a color because a recycled row may last have been drawn in the other
        // mode, for example a collapsed white row reused in the drop-down.
        if (!dropDownMenuView && this.viewTextWhite) {
            holder.currencySymbol.setTextColor(ContextCompat.getColor(getContext(), R.color.textIconColorPrimary));
        } else {
            holder.currencySymbol.setTextColor(ContextCompat.getColor(getContext(), R.color.textPrimary));
        }

        // A null currency leaves the recycled row's previous symbol and flag in place, although
        // its text color is still updated above.
        if (currency != null) {

            // Unknown symbols fall back to the rouble flag
            int currencyFlagId = R.drawable.rub;
            // Switching on a String needs a non-null symbol, since a null selector throws
            // NullPointerException.
            switch (currency.getSymbol()) {
                case "KGS":
                    currencyFlagId = R.drawable.kgs;
                    break;
                case "RUB":
                    currencyFlagId = R.drawable.rub;
                    break;
                case "USD":
                    currencyFlagId = R.drawable.usd;
                    break;
                case "EUR":
                    currencyFlagId = R.drawable.eur;
                    break;
                case "UAH":
                    currencyFlagId = R.drawable.uah;
                    break;
                case "KZT":
                    currencyFlagId = R.drawable.kzt;
                    break;
                case "BYN":
                    currencyFlagId = R.drawable.byn;
                    break;
            }

            holder.currencySymbol.setText(currency.getSymbol());
            holder.currencyFlagIcon.setImageResource(currencyFlagId);

        }

        return convertView;
    }



}
