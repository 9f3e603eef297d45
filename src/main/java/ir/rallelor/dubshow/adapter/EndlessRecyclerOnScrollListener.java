/*
 * Triggers paged loading as a linear list scrolls near its end. After a load is requested, it
 * waits until the item count grows past the last seen total. It then fires onLoadMore with the
 * next page number once the list scrolls within one item of its end.
 */
package ir.rallelor.dubshow.adapter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    int visibleItemCount, totalItemCount, firstVisibleItem;

    private int previousTotal = 0;
    private boolean loading = true;
    private int visibleThreshold = 1;
    private int currentPage = 0;
    private LinearLayoutManager layoutManager;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        visibleItemCount = recyclerView.getChildCount();

        totalItemCount = layoutManager.getItemCount();
        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }
        // Example: with 20 items, 5 visible and the first visible at 14, 20 - 5 = 15 <= 14 + 1, so
        // page 1 is requested. If the count never grows after that, no further page fires.
        if (!loading && (totalItemCount - visibleItemCount)
                <= (firstVisibleItem + visibleThreshold)) {

            currentPage++;
            onLoadMore(currentPage);
            loading = true;
        }
    }

    public abstract void onLoadMore(int currentPage);

}
