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

/**
 * Shows each commission as a checkbox and reports check changes by adapter position.
 */
public class ServicesItemAdapter extends RecyclerView.Adapter<ServicesItemAdapter.ViewHolderProduct> {

    private final List<Commission> cartProducts = new ArrayList<>();
    private final Context context;
    private LayoutInflater layoutInflater;
    private final ServicesRecyclerInterface cartRecyclerInterface;

    public ServicesItemAdapter(Context context, ServicesRecyclerInterface cartRecyclerInterface) {
        this.context = context;
        this.cartRecyclerInterface = cartRecyclerInterface;
    }

    @Override
    public int getItemCount() {
        return cartProducts.size();
    }

    @NonNull
    @Override
    public ViewHolderProduct onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Created from the first parent's context and reused for every later row.
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }
        View view = layoutInflater.inflate(R.layout.item_services, parent, false);
        return new ViewHolderProduct(view, cartRecyclerInterface);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderProduct holder, int position) {
        holder.bind(cartProducts.get(position));
    }

    /**
     * An empty list leaves the current items on screen. Use cleatCart to empty the adapter.
     */
    public void refreshItems(List<Commission> products) {
        if (!products.isEmpty()) {
            cartProducts.clear();
            cartProducts.addAll(products);
            notifyDataSetChanged();
        }
    }

    public void cleatCart() {
        cartProducts.clear();
        notifyDataSetChanged();
    }

    public static class ViewHolderProduct extends RecyclerView.ViewHolder {

        private CheckBox checkBox;
        ServicesRecyclerInterface cartRecyclerInterface;

        public ViewHolderProduct(@NonNull View itemView, ServicesRecyclerInterface cartRecyclerInterface) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.chb);
            this.cartRecyclerInterface = cartRecyclerInterface;
        }

        public void bind(Commission commission) {

            // The percent string is parsed as a double, so a non-numeric value throws. Output uses
            // locale grouping and one decimal, e.g. "12.5" gives "12.5%".
            String commissionName = String.format("%,.1f", Double.parseDouble(commission.getPercent())) + '%';
            checkBox.setText(commission.getName() + " " + commissionName);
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
            // Set after the state calls above, so those setChecked calls don't go through this new
            // listener. The position is read when the change happens.
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> cartRecyclerInterface.isChecked(getAdapterPosition(), isChecked));
        }
    }

    public interface ServicesRecyclerInterface {
        void isChecked(int position, boolean on);
    }
}
