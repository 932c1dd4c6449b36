/*
 * Shows search hints as rows whose label is HTML drawn in a WebView, beside an optional image, and
 * reports taps to the listener given at construction. The owner sets the list with
 * setSearchHintList, and each bind picks one of two modes by item id. An id of "0" marks a footer
 * row that calls footerMoreClick. Any other id marks a hint row that loads its image and calls
 * itemClick with that item. All rows use one layout and one holder class.
 */
package ru.cylalio.app.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import ru.cylalio.app.R;
import ru.cylalio.app.core.model.SearchHintItem;

public class SearchHintAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private SearchHintListener searchHintListener;
    private ArrayList<SearchHintItem> searchHintList = new ArrayList<>();

    public interface SearchHintListener {
        void itemClick(SearchHintItem searchHintItem);
        void footerMoreClick();
    }

    public SearchHintAdapter(SearchHintListener searchHintListener) {
        this.searchHintListener = searchHintListener;
    }

    /**
     * The list is held by reference, not copied, and must not be null because getItemCount reads
     * its size. notifyDataSetChanged rebinds every visible row.
     */
    public void setSearchHintList(ArrayList<SearchHintItem> searchHintList) {
        this.searchHintList = searchHintList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_hint, parent, false);
        return new SearchItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SearchItemViewHolder) {
            SearchItemViewHolder searchItemViewHolder = (SearchItemViewHolder) holder;
            searchItemViewHolder.bind(searchHintList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return searchHintList.size();
    }

    public class SearchItemViewHolder extends RecyclerView.ViewHolder {

        private WebView webView;
        private ImageView imageView;

        public SearchItemViewHolder(@NonNull View itemView) {
            super(itemView);
            webView = itemView.findViewById(R.id.searchHintWebView);
            imageView = itemView.findViewById(R.id.searchHintImage);
        }

        public void bind(final SearchHintItem hintItem) {
            // Each bind resets the row click, page click and page touch listeners, so a recycled
            // holder doesn't fire callbacks for its earlier item. The footer hides the image and
            // paints the page with its own fixed background.
            if (hintItem.getId().equals("0")) {
                webView.setBackgroundColor(Color.parseColor("#7B1AA2"));
                imageView.setVisibility(View.GONE);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        searchHintListener.footerMoreClick();
                    }
                });

                webView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        searchHintListener.footerMoreClick();
                    }
                });

                // Fires on finger lift and returns true to consume that event. Returning false for
                // down and move lets the WebView keep handling the rest of the gesture.
                webView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        if(event.getAction() == MotionEvent.ACTION_UP) {
                            searchHintListener.footerMoreClick();
                            return true;
                        }
                        return false;
                    }
                });
            } else {
                // The white background and visible image undo what a footer bind may have left on
                // a recycled holder.
                webView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                imageView.setVisibility(View.VISIBLE);
                // Loading into the same ImageView replaces any earlier Glide request made for it,
                // so a reused row doesn't end up with the previous item's picture.
                Glide.with(itemView).load(hintItem.getImage()).into(imageView);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        searchHintListener.itemClick(hintItem);
                    }
                });

                webView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        searchHintListener.itemClick(hintItem);
                    }
                });

                // Same lift-to-tap handling as the footer, but it reports this row's item.
                webView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        if(event.getAction() == MotionEvent.ACTION_UP) {
                            searchHintListener.itemClick(hintItem);
                            return true;
                        }
                        return false;
                    }
                });

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        searchHintListener.itemClick(hintItem);
                    }
                });
            }
            // Runs in both modes. Script is off, and a plain WebViewClient keeps any link loads
            // inside this WebView.
            webView.getSettings().setJavaScriptEnabled(false);
            webView.setWebViewClient(new WebViewClient());
            // The label is loaded as HTML markup in UTF-8 with no base URL, so relative links or
            // images in it have nothing to resolve against.
            webView.loadDataWithBaseURL(null, hintItem.getLabel(), "text/html", "utf-8", null);
        }
    }
}
