/*
 * Shows payment methods in a spinner, with one row layout for both the closed spinner and its
 * drop-down list. The constructor reverses the given list in place, and the adapter reads that
 * list for count, items, ids and rows, so the last method passed in is shown first. Each row shows
 * the method's name and its description, or an empty line when the description is null.
 */
package ru.cylalio.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import ru.cylalio.app.R;
import ru.cylalio.app.core.model.order.Payment;

@SuppressWarnings("unused")
public class PaymentMethodSpinnerAdapter extends ArrayAdapter<Payment> {

    private List<Payment> paymentMethods;
    private LayoutInflater layoutInflater;

    /**
     * Row views found once per inflated row and kept in the row's tag for reuse.
     */
    static class ListItemHolder {
        public TextView title;
        public TextView description;
        public TextView price;
        public View separator;
        public View isSelected;
    }

    private static final int layoutID = R.layout.list_item_payment;

    public PaymentMethodSpinnerAdapter(Activity context, List<Payment> paymentMethods) {
        super(context, layoutID, paymentMethods);
        layoutInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // Reverses the caller's list itself, so [A, B, C] becomes [C, B, A] for the caller too;
        // the base class was given this same list.
        Collections.reverse(paymentMethods);
        this.paymentMethods = paymentMethods;
    }

    @Override
    public int getCount() {
        return paymentMethods.size();
    }

    @Override
    public Payment getItem(int position) {
        return paymentMethods.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are the payments' own ids, not positions.
        return paymentMethods.get(position).getId();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent, true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent, false);
    }

    private View getCustomView(final int position, View convertView, ViewGroup parent, boolean isDropDownView) {

        Payment paymentMethod;
        ListItemHolder holder;
        View listItem = convertView;

        // A new row is inflated and its holder stored in the tag; a reused row brings its holder
        // in the tag.
        if (null == convertView) {
            listItem = this.layoutInflater.inflate(layoutID, parent, false);

            holder = new ListItemHolder();
            holder.title = listItem.findViewById(R.id.payment_title);
            holder.description = listItem.findViewById(R.id.payment_description);
            holder.isSelected = listItem.findViewById(R.id.payment_is_selected);
            holder.separator = listItem.findViewById(R.id.payment_separator);
            listItem.setTag(holder);
        } else {
            holder = (ListItemHolder) listItem.getTag();
        }

        paymentMethod = paymentMethods.get(position);

        String description = paymentMethod.getDescription();

        holder.title.setText(paymentMethod.getName());
        // A null description gives an empty line rather than leftover text from a reused row.
        holder.description.setText(description != null ? description : "");

        return listItem;
    }

}
