/*
 * Shows collections as image rows in a RecyclerView and reports taps through
 * CollectionRecyclerInterface. Each ViewHolder attaches its click listener once and keeps the
 * collection last given to bindContent, so a recycled row reports the collection it shows now.
 * addCollections appends to or replaces the backing list and redraws every row, while clear
 * empties it without notifying. Images are loaded with Glide using one shared set of request
 * options.
 */
package ru.cylalio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import ru.cylalio.app.R;
import ru.cylalio.app.core.model.Collection;

public class CollectionsRecyclerAdapter extends RecyclerView.Adapter<CollectionsRecyclerAdapter.ViewHolder> {

    private List<Collection> collections = new ArrayList<>();
    private final Context context;
    private LayoutInflater layoutInflater;
    private RequestOptions requestOptions;
    private final CollectionRecyclerInterface collectionRecyclerInterface;

    /**
     * Receives the tapped view together with the collection, so the host can act on both.
     */
    public interface CollectionRecyclerInterface {
        void onCollectionSelected(View v, Collection collection);
    }

    private Collection getItem(int i) {
        return collections.get(i);
    }

    @Override
    public int getItemCount() {
        return collections.size();
    }

    public CollectionsRecyclerAdapter(Context context, CollectionRecyclerInterface collectionRecyclerInterface) {
        this.context = context;
        this.collectionRecyclerInterface = collectionRecyclerInterface;
        // Built once and shared by every load: fit-center scaling, with the hanger drawable while
        // loading and when loading fails.
        requestOptions = new RequestOptions()
                .fitCenter()
                .placeholder(R.drawable.hanger)
                .error(R.drawable.hanger);
    }

    /**
     * clear true replaces the list and false appends, e.g. 10 rows plus 5 new ones give 15; either
     * way every row is redrawn.
     */
    public void addCollections(List<Collection> collections, boolean clear) {
        if (clear)
            this.collections.clear();
        this.collections.addAll(collections);
        notifyDataSetChanged();
    }

    // Собственно ViewHolder
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflater is created from the first parent's context and then reused.
        if (layoutInflater == null) layoutInflater = LayoutInflater.from(parent.getContext());
        View v = layoutInflater.inflate(R.layout.list_item_collections, parent, false);
        return new ViewHolder(v, collectionRecyclerInterface);
    }

    // Содержимое отдельного элемента списка
    @Override
    public void onBindViewHolder(ViewHolder holder, int pos) {
        Collection collection = getItem(pos);
        // Binding comes before the image load so the click listener reports this row's collection.
        holder.bindContent(collection);

        // A null image starts no load, so a recycled row keeps its earlier picture.
        if (collection.getImage() != null) {
            Glide.with(context).load(collection.getImage()).apply(requestOptions).into(holder.collectionImage);
        }
    }

    /**
     * Sends no notification, so the rows on screen stay until the next notify.
     */
    public void clear() {
        this.collections.clear();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView collectionImage;
        /**
         * Set by bindContent and read by the click listener when the row is tapped.
         */
        Collection collection;

        public ViewHolder(View itemView, final CollectionRecyclerInterface collectionRecyclerInterface) {
            super(itemView);
            collectionImage = itemView.findViewById(R.id.collection_item_image);
            // The listener is attached once per holder and reads collection when clicked, so it
            // works for whatever collection was last bound.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    collectionRecyclerInterface.onCollectionSelected(v, collection);
                }
            });
        }

        public void bindContent(Collection collection) {
            this.collection = collection;
        }
    }
}
