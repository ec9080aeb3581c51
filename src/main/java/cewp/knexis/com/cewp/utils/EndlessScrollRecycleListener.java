/*
 * The subclass supplies onLoadMore, and onScrolled runs three checks in order on every scroll: a
 * reset when the list has shrunk, the end of a pending load once rows were added, then a new
 * request when near the end. The layout manager must be a LinearLayoutManager, or the cast throws
 * ClassCastException.
 */
package cewp.knexis.com.cewp.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when the last visible row comes within visibleThreshold of the end of a
 * list laid out by a LinearLayoutManager. A load is pending until the item count grows; a count
 * below the last one seen means a new list, which starts again from page 0.
 */
public abstract class EndlessScrollRecycleListener extends RecyclerView.OnScrollListener {
    /**
     * With 1, a load starts once the last row in view is the final one: with 10 rows and last
     * visible index 9, 9 + 1 >= 10.
     */
    private int visibleThreshold = 1;
    private int currentPage = 0;
    private int previousTotal = 0;
    private boolean loading = false;

    public abstract void onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

        if (totalItemCount < previousTotal) {
            // Starting again from 0 makes the first onLoadMore on the new list pass page 1.
            currentPage = 0;
            previousTotal = totalItemCount;
            loading = false;
        }
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
        if (!loading && totalItemCount > 0 && lastVisibleItem + visibleThreshold >= totalItemCount) {
            currentPage++;
            loading = true;
            previousTotal = totalItemCount;
            onLoadMore(currentPage, totalItemCount);
        }
    }
}
