// Stand-in for pager-layoutmanager (com.gcssloop.widget, not served by Maven Central): only the members this project calls.
package com.gcssloop.widget;

import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Lays items out in pages of rows x columns, pages side by side (orientation 1) or one above the
 * other (orientation 0), filling each page row by row. A page listener is told the page count and
 * the page shown once scrolling stops.
 */
public class PagerGridLayoutManager extends RecyclerView.LayoutManager
        implements RecyclerView.SmoothScroller.ScrollVectorProvider {
    private static final int VERTICAL = 0;

    private final int rows;
    private final int columns;
    private final int orientation;
    private final int perPage;
    private int offsetX;
    private int offsetY;
    private int pageCount = -1;
    private int currentPage = -1;
    private PageListener pageListener;

    public PagerGridLayoutManager(int rows, int columns, int orientation) {
        this.rows = Math.max(1, rows);
        this.columns = Math.max(1, columns);
        this.orientation = orientation;
        this.perPage = this.rows * this.columns;
    }

    public void setPageListener(PageListener listener) {
        this.pageListener = listener;
        if (listener != null && pageCount >= 0) {
            listener.onPageSizeChanged(pageCount);
            listener.onPageSelect(Math.max(currentPage, 0));
        }
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    private boolean horizontal() {
        return orientation != VERTICAL;
    }

    int pageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    int pageHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int pageSize() {
        return horizontal() ? pageWidth() : pageHeight();
    }

    private int offset() {
        return horizontal() ? offsetX : offsetY;
    }

    private int pages() {
        return (getItemCount() + perPage - 1) / perPage;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.isPreLayout()) {
            return;
        }
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            offsetX = 0;
            offsetY = 0;
            notifyPages(0);
            return;
        }
        int max = Math.max(0, (pages() - 1) * pageSize());
        offsetX = horizontal() ? Math.min(offsetX, max) : 0;
        offsetY = horizontal() ? 0 : Math.min(offsetY, max);
        fill(recycler);
        notifyPages(pages());
    }

    private void notifyPages(int pages) {
        if (pages != pageCount) {
            pageCount = pages;
            if (pageListener != null) {
                pageListener.onPageSizeChanged(pages);
            }
        }
        selectPage(nearestPage());
    }

    private void selectPage(int page) {
        if (page != currentPage && pageCount > 0) {
            currentPage = page;
            if (pageListener != null) {
                pageListener.onPageSelect(page);
            }
        }
    }

    /** The page whose start is nearest the current scroll position. */
    int nearestPage() {
        int size = pageSize();
        if (size <= 0) {
            return 0;
        }
        int page = (offset() + size / 2) / size;
        return Math.max(0, Math.min(page, Math.max(0, pages() - 1)));
    }

    /** The page a forward (step 1) or backward (step -1) swipe goes to from the current offset. */
    int pageAfterFling(int step) {
        int size = pageSize();
        if (size <= 0) {
            return 0;
        }
        int start = offset() / size;
        int page;
        if (step > 0) {
            page = start + 1;
        } else {
            page = offset() % size == 0 ? start - 1 : start;
        }
        return Math.max(0, Math.min(page, Math.max(0, pages() - 1)));
    }

    int firstPositionOfPage(int page) {
        return page * perPage;
    }

    int pageOf(int position) {
        return position / perPage;
    }

    /** How far to scroll (x, y) to show the page holding position from its start. */
    int[] distanceToPageOf(int position) {
        int target = pageOf(position) * pageSize();
        return horizontal() ? new int[]{target - offsetX, 0} : new int[]{0, target - offsetY};
    }

    /** Lays out every item of the pages that show in the viewport at the current offset. */
    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        int size = pageSize();
        if (size <= 0) {
            return;
        }
        int itemW = pageWidth() / columns;
        int itemH = pageHeight() / rows;
        int firstPage = offset() / size;
        int lastPage = (offset() + size - 1) / size;
        int count = getItemCount();
        for (int page = firstPage; page <= lastPage; page++) {
            for (int i = 0; i < perPage; i++) {
                int position = page * perPage + i;
                if (position >= count) {
                    break;
                }
                int row = i / columns;
                int column = i % columns;
                int left = getPaddingLeft() + column * itemW;
                int top = getPaddingTop() + row * itemH;
                if (horizontal()) {
                    left += page * size - offsetX;
                } else {
                    top += page * size - offsetY;
                }
                View child = recycler.getViewForPosition(position);
                addView(child);
                measureChildWithMargins(child, getWidth() - itemW, getHeight() - itemH);
                int w = getDecoratedMeasuredWidth(child);
                int h = getDecoratedMeasuredHeight(child);
                // Each item is centred in its cell.
                int l = left + (itemW - w) / 2;
                int t = top + (itemH - h) / 2;
                layoutDecoratedWithMargins(child, l, t, l + w, t + h);
            }
        }
        for (RecyclerView.ViewHolder holder : recycler.getScrapList().toArray(
                new RecyclerView.ViewHolder[0])) {
            recycler.recycleView(holder.itemView);
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        return horizontal();
    }

    @Override
    public boolean canScrollVertically() {
        return !horizontal();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int max = Math.max(0, (pages() - 1) * pageWidth());
        int next = Math.max(0, Math.min(offsetX + dx, max));
        int consumed = next - offsetX;
        offsetX = next;
        fill(recycler);
        return consumed;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int max = Math.max(0, (pages() - 1) * pageHeight());
        int next = Math.max(0, Math.min(offsetY + dy, max));
        int consumed = next - offsetY;
        offsetY = next;
        fill(recycler);
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        int page = pageOf(Math.max(0, Math.min(position, getItemCount() - 1)));
        if (horizontal()) {
            offsetX = page * pageWidth();
        } else {
            offsetY = page * pageHeight();
        }
        requestLayout();
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            selectPage(nearestPage());
        }
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        int[] d = distanceToPageOf(targetPosition);
        return new PointF(Integer.signum(d[0]), Integer.signum(d[1]));
    }

    /** Told the number of pages and the page shown. */
    public interface PageListener {
        void onPageSizeChanged(int pageSize);

        void onPageSelect(int pageIndex);
    }
}
