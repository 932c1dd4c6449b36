/*
 * Shows commissions as a list of check boxes labelled with name and percent, and reports each
 * toggle to the interface given at construction. refreshItems copies a non-empty list into the
 * adapter's own list and clear empties it. Both redraw all rows. Each bind sets the box's checked
 * and enabled state from the commission's active and disabled flags before attaching the listener,
 * so only later changes are reported, together with the row's adapter position.
 */
package ru.cylalio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.cylalio.app.R;
import ru.cylalio.app.core.model.commision.Commission;

public class ServicesItemAdapter extends RecyclerView.Adapter<ServicesItemAdapter.ViewHolder> {

    /**
     * Owned by the adapter. Callers' lists are copied in, never held.
     */
    private final List<Commission> commissions = new ArrayList<>();
    private final Context context;
    private LayoutInflater layoutInflater;
    private final ServicesRecyclerInterface servicesRecyclerInterface;

    public ServicesItemAdapter(Context context, ServicesRecyclerInterface servicesRecyclerInterface) {
        this.context = context;
        this.servicesRecyclerInterface = servicesRecyclerInterface;
    }

    @Override
    public int getItemCount() {
        return commissions.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Made once from the first parent's context and reused for every later row.
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }
        View view = layoutInflater.inflate(R.layout.item_services, parent, false);
        return new ViewHolder(view, servicesRecyclerInterface);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(commissions.get(position));
    }

    /**
     * An empty list leaves the current items on screen. Use clear to empty the adapter.
     */
    public void refreshItems(List<Commission> commissionList) {
        if (!commissionList.isEmpty()) {
            commissions.clear();
            commissions.addAll(commissionList);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        commissions.clear();
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private CheckBox checkBox;
        ServicesRecyclerInterface servicesRecyclerInterface;

        public ViewHolder(@NonNull View itemView, ServicesRecyclerInterface servicesRecyclerInterface) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.chb);
            this.servicesRecyclerInterface = servicesRecyclerInterface;
        }

        public void bind(Commission commission) {

            // The percent text must parse as a number. It is shown with one decimal and digit
            // grouping in the default locale, so in an English locale "12.5" becomes 12.5% and
            // "1234" becomes 1,234.0%.
            String percent = String.format("%,.1f", Double.parseDouble(commission.getPercent())) + '%';
            checkBox.setText(commission.getName() + " " + percent);
            // A recycled row still holds its earlier listener, which must not hear the state set
            // below.
            checkBox.setOnCheckedChangeListener(null);
            // Active and disabled means checked and locked. Active only means checked. Disabled
            // only means locked and unchecked. Neither means enabled and unchecked.
            if (commission.getDisabled().equals("1") && commission.getActive().equals("1")) {
                checkBox.setEnabled(false);
                checkBox.setChecked(true);
            } else if (commission.getActive().equals("1")) {
                checkBox.setEnabled(true);
                checkBox.setChecked(true);
            } else if (commission.getDisabled().equals("1")) {
                checkBox.setEnabled(false);
                checkBox.setChecked(false);
            } else {
                checkBox.setEnabled(true);
                checkBox.setChecked(false);
            }
            // Uses the adapter position at toggle time rather than at bind time, so a row that has
            // moved since binding still reports its current index.
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> servicesRecyclerInterface.isChecked(getAdapterPosition(), isChecked));
        }
    }

    public interface ServicesRecyclerInterface {
        /**
         * Position indexes the list last given to refreshItems, and on is the box's new checked
         * state.
         */
        void isChecked(int position, boolean on);
    }
}
