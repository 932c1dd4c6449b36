/*
 * Shows the product rows of one order from history: each row is a product image with a line giving
 * sum, currency name, quantity and number in line, and tapping the image switches the app state to
 * that product's details. The order comes in through addOrder, which ignores null and refreshes
 * the list; until then the list is empty. The row count and each row's content both come from the
 * order's positions list, by index.
 */
package ru.cylalio.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ru.cylalio.app.AppState;
import ru.cylalio.app.FragmentState;
import ru.cylalio.app.GlideApp;
import ru.cylalio.app.R;
import ru.cylalio.app.core.model.order.HistoryOrder;

public class OrderRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private HistoryOrder historyOrder;
    private Activity activity;
    private LayoutInflater layoutInflater;

    public OrderRecyclerAdapter(Activity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The inflater is made once from the first parent's context and reused for every row.
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }
        final View v = layoutInflater.inflate(R.layout.list_item_order_product_image, parent, false);
        return new ViewHolderOrderProduct(v);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, final int position) {

        // The currency name comes from the order details and the other fields from the position at
        // this index.
        final HistoryOrder.Details details = historyOrder.getOrder();
        ViewHolderOrderProduct holder = (ViewHolderOrderProduct) viewHolder;
        HistoryOrder.Position orderPosition = historyOrder.getPositions().get(position);
        // %d needs the quantity to be an integer type, and formatting uses the default locale.
        String sum = String.format("%s %s (%d л. по %s шт.) ",
                orderPosition.getSum(),
                details.getCurrencyName(),
                orderPosition.getQuantity(),
                orderPosition.getNumberInLine());

        holder.sumAndQuantity.setText(sum);

        // A new listener is made on every bind and captures this row's product id.
        holder.productImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppState.me().setState(new AppState.AppStateEvent(activity, FragmentState.PRODUCT_DETAILS, orderPosition.getProductId()));
            }
        });

        // Glide loads the position's image into the row, tied to the activity.
        GlideApp.with(activity).load(orderPosition.getImage()).into(holder.productImage);
    }

    @Override
    public int getItemCount() {
        if (historyOrder != null) {
            return historyOrder.getPositions().size();
        }
        return 0;
    }

    /**
     * A null order keeps the current one and sends no refresh.
     */
    public void addOrder(HistoryOrder historyOrder) {
        if (historyOrder != null) {
            this.historyOrder = historyOrder;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so a holder is only ever reused for the same
        // position.
        return position;
    }

    public static class ViewHolderOrderProduct extends RecyclerView.ViewHolder {

        ImageView productImage;
        TextView sumAndQuantity;

        public ViewHolderOrderProduct(View v) {
            super(v);

            this.productImage = v.findViewById(R.id.product_item_image);
            this.sumAndQuantity = v.findViewById(R.id.product_item_price);
        }
    }
}
