/*
 * Shows past orders from a list the adapter owns: addOrders appends to it, clear empties it, and
 * each redraws every row. Binding writes code, creation date and status text, replacing a null one
 * with "-", and writes the sum through Utils.formatPrice followed by the currency name. A tap
 * hands the row's view and order to the OrdersRecyclerInterface given at construction.
 */
package ru.cylalio.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.cylalio.app.R;
import ru.cylalio.app.core.model.order.Order;
import ru.cylalio.app.core.util.Utils;

/**
 * One row per past order: code, date, status and sum. Tapping a row reports that order to the host.
 */
public class OrdersHistoryRecyclerAdapter extends RecyclerView.Adapter<OrdersHistoryRecyclerAdapter.ViewHolder> {

    private final OrdersRecyclerInterface ordersRecyclerInterface;
    /**
     * The adapter's own list: addOrders copies elements in, so later changes to a list passed
     * there do not show.
     */
    private final List<Order> orders = new ArrayList<>();

    public interface OrdersRecyclerInterface {
        void onOrderSelected(View view, Order order);
    }

    public OrdersHistoryRecyclerAdapter(OrdersRecyclerInterface ordersRecyclerInterface) {
        this.ordersRecyclerInterface = ordersRecyclerInterface;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_order_history, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Order order = orders.get(position);
        // A null code still gets the label, e.g. "Заказ № -".
        holder.code.setText("Заказ № " + (order.getCode() != null ? order.getCode() : "-"));
        holder.date.setText(order.getCreatedAt() != null ? order.getCreatedAt() : "-");
        holder.status.setText(order.getStatusLabel() != null ? order.getStatusLabel() : "-");
        // Unlike the fields above, the currency name has no "-" fallback, so a null one is written
        // as "null" by string concatenation.
        holder.sum.setText(Utils.formatPrice(order.getSum()) + " " + order.getCurrencyName());
        // A new listener is set on every bind and captures this row's order, so a recycled holder
        // reports the order it shows now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ordersRecyclerInterface.onOrderSelected(view, order);
            }
        });
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    /**
     * Appends to the orders already shown.
     */
    public void addOrders(List<Order> newOrders) {
        orders.addAll(newOrders);
        // The whole list is redrawn rather than only the appended range, so every visible row
        // binds again.
        notifyDataSetChanged();
    }

    public void clear() {
        orders.clear();
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView code;
        TextView date;
        TextView status;
        TextView sum;

        public ViewHolder(View itemView) {
            super(itemView);
            // The views are looked up once per holder and reused for every order bound to it.
            this.code = itemView.findViewById(R.id.order_history_code);
            this.date = itemView.findViewById(R.id.order_history_date);
            this.status = itemView.findViewById(R.id.order_history_status);
            this.sum = itemView.findViewById(R.id.order_history_sum);
        }
    }
}
