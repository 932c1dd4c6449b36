package ru.cylalio.app.listener;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore with the next page number (2, 3, ...) when the list is scrolled to within
 * VISIBLE_THRESHOLD items of its end. No further call comes until the list has grown. When the
 * list shrinks (it was cleared for a reload), counting starts again from page 1.
 */
public abstract class EndlessRecyclerScrollListener extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager layoutManager;
    private int previousTotal = 0;
    private boolean loading = true;
    private int currentPage = 1;

    public EndlessRecyclerScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // The recycler's layout manager may have been swapped since this listener was made.
        LinearLayoutManager manager = recyclerView.getLayoutManager() instanceof LinearLayoutManager
                ? (LinearLayoutManager) recyclerView.getLayoutManager() : layoutManager;
        int totalItemCount = manager.getItemCount();
        int visibleItemCount = recyclerView.getChildCount();
        int firstVisibleItem = manager.findFirstVisibleItemPosition();

        if (totalItemCount < previousTotal) {
            currentPage = 1;
            previousTotal = totalItemCount;
            loading = totalItemCount == 0;
        }

        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }

        if (!loading && totalItemCount - visibleItemCount <= firstVisibleItem + VISIBLE_THRESHOLD) {
            currentPage++;
            onLoadMore(currentPage);
            loading = true;
        }
    }

    public abstract void onLoadMore(int currentPage);
}
