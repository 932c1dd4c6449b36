/*
 * Shows collections as image rows using the larger list_item_collections_main layout, and
 * otherwise works like CollectionsRecyclerAdapter. It uses that adapter's ViewHolder and
 * CollectionRecyclerInterface, so each row stores its bound collection and reports it with the
 * tapped view through onCollectionSelected. addCollections appends to or replaces the list and
 * then redraws everything, while clear empties the list without notifying.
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

public class CollectionsMainRecyclerAdapter extends RecyclerView.Adapter<CollectionsRecyclerAdapter.ViewHolder> {

    /**
     * The adapter's backing list; positions index it directly.
     */
    private List<Collection> collections = new ArrayList<>();
    private final Context context;
    private LayoutInflater layoutInflater;
    private RequestOptions requestOptions;
    private final CollectionsRecyclerAdapter.CollectionRecyclerInterface collectionRecyclerInterface;

    private Collection getItem(int i) {
        return collections.get(i);
    }

    @Override
    public int getItemCount() {
        return collections.size();
    }

    public CollectionsMainRecyclerAdapter(Context context, CollectionsRecyclerAdapter.CollectionRecyclerInterface collectionRecyclerInterface) {
        this.context = context;
        this.collectionRecyclerInterface = collectionRecyclerInterface;
        // Images are fit-centered, with the hanger drawable shown while loading and when loading
        // fails.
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
    public CollectionsRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (layoutInflater == null) layoutInflater = LayoutInflater.from(parent.getContext());
        View v = layoutInflater.inflate(R.layout.list_item_collections_main, parent, false);
        return new CollectionsRecyclerAdapter.ViewHolder(v, collectionRecyclerInterface);
    }

    // Содержимое отдельного элемента списка
    @Override
    public void onBindViewHolder(CollectionsRecyclerAdapter.ViewHolder holder, int pos) {
        Collection collection = getItem(pos);
        // The collection is bound before the image load so a tap reports the collection this row
        // shows now.
        holder.bindContent(collection);

        // With no image no load is started, so a recycled row keeps the image it showed before.
        if (collection.getImage() != null) {
            Glide.with(context).load(collection.getImage()).apply(requestOptions).into(holder.collectionImage);
        }
    }

    /**
     * Unlike addCollections, this sends no notification, so the rows on screen stay until the next
     * notify.
     */
    public void clear() {
        this.collections.clear();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView collectionImage;
        Collection collection;

        public ViewHolder(View itemView, final CollectionsRecyclerAdapter.CollectionRecyclerInterface collectionRecyclerInterface) {
            super(itemView);
            collectionImage = itemView.findViewById(R.id.collection_item_image);
            // A tap passes the tapped view and this holder's collection field to the callback.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    collectionRecyclerInterface.onCollectionSelected(v, collection);
                }
            });
        }
    }
}
