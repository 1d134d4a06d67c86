/*
 * A GridView with footer support and a pull-up "load more" footer. Each footer view is placed in a
 * FrameLayout and appended after the adapter's items by FooterWrapperAdapter. The grid registers
 * itself as its own scroll listener, tracks whether the last item is visible, and forwards each
 * callback to the caller's listener and to an image-loader pause listener. A load starts when
 * scrolling stops at the bottom, when the footer is dragged up past a 50 px margin and released,
 * or when the footer is clicked; the loading flag then blocks repeats until finishLoad.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.Scroller;
import android.widget.WrapperListAdapter;

import com.zaltatro.framework.component.widget.XListViewFooter;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.dalvotix.client.loadimage.ImageLoaderManager;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;

public class XGridView extends GridView implements AbsListView.OnScrollListener {
    private OnLoadListener loadListener;
    private XListViewFooter footer;
    private Scroller scroller;
    private float downY;
    private int touchSlop;
    /**
     * The touch-down Y, kept fixed for the whole gesture, whereas downY moves with each event.
     */
    private float downYSlop;// 用于判断拖动距离是否超过触摸阈值
    private AbsListView.OnScrollListener scrollListener;
    /**
     * True while the last adapter position is visible and load-more is enabled; onScroll sets it.
     */
    private boolean atBottom;
    /**
     * Set by triggerLoad and cleared only by finishLoad.
     */
    private boolean loading;
    private PauseOnScrollListener imageScrollListener;
    private ArrayList<FooterItem> footerItems = new ArrayList<FooterItem>();
    private ListAdapter adapter;
    private boolean loadMoreEnabled = true;// 是否能拖动屏幕加载

    public XGridView(Context context) {
        super(context);
        initView(context);
    }


    public XGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public XGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    /**
     * The footer is added here, so footerItems is never empty after construction and setAdapter
     * always wraps.
     */
    private void initView(Context context) {
        // 滑动时暂停加载图片
        if (ImageLoaderManager.getInstance().getImageLoader() != null) {
            // The pause listener is fed from onScroll and onScrollStateChanged, below.
            imageScrollListener = new PauseOnScrollListener(ImageLoaderManager.getInstance().getImageLoader(), true, true);
        }
        scroller = new Scroller(context, new DecelerateInterpolator());
        footer = new XListViewFooter(context);
        addFooterView(footer);
        footer.setClickable(true);// 点击尾部也可加载
        footer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                triggerLoad();
            }
        });
        // Calls the superclass directly because setOnScrollListener is overridden to store the
        // caller's listener instead.
        super.setOnScrollListener(this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }


    public void addFooterView(View v, Object data, boolean isSelectable) {

        FooterItem item = new FooterItem();
        FrameLayout container = new FrameLayout(getContext());
        // The container's layout params width is taken from ToolUtils.getWidth minus this grid's
        // horizontal padding.
        int width = ToolUtils.getWidth(getContext()) - this.getPaddingLeft() - this.getPaddingRight();
        LayoutParams params = new LayoutParams(
                width, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(params);
        container.addView(v);

        item.view = v;
        item.container = container;
        item.data = data;
        item.isEnabled = isSelectable;

        // If an adapter is already set, it is wrapped again so the grid picks up the new footer.
        footerItems.add(item);

        if (adapter != null) {
            // Unwraps first so that the new wrapper wraps the caller's adapter and not an older
            // wrapper.
            if (adapter instanceof FooterWrapperAdapter) {
                setAdapter(((FooterWrapperAdapter) adapter).getWrappedAdapter());
            } else {
                setAdapter(adapter);
            }
        }
    }

    public void addFooterView(View v) {
        addFooterView(v, null, true);
    }

    public int getFooterViewsCount() {
        return footerItems.size();
    }

    /**
     * 有尾部视图时用尾部适配器包装
     *
     * @param mAdapter
     */
    @Override
    public void setAdapter(ListAdapter mAdapter) {
        // The wrapper holds this same footerItems list rather than a copy.
        if (this.footerItems.size() > 0) {
            this.adapter = new FooterWrapperAdapter(this.footerItems, mAdapter);
        } else {
            this.adapter = mAdapter;
        }

        super.setAdapter(this.adapter);
        this.requestLayout();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    /**
     * 加载回调接口
     */
    public interface OnLoadListener {
        public void onLoad();
    }

    public void setXScrollViewListener(OnLoadListener l) {
        loadListener = l;
    }

    /**
     * 重写监听
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    /**
     * 时刻监听listview滚动状态的变化
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A load starts only when a scroll settles to idle with the last position visible.
        if (atBottom && !loading && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            triggerLoad();
        }


        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
        if (imageScrollListener != null) {
            imageScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        /**
         * 是否拖动屏幕加载loadMoreEnabled
         */
        if (firstVisibleItem + visibleItemCount == totalItemCount && loadMoreEnabled) {
            atBottom = true;
        } else {
            atBottom = false;
        }
        if (imageScrollListener != null) {
            imageScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * 滚动到底部时主动加载
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downYSlop = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // A release loads only if the drag left more than 50 px of footer margin; the
                // footer then animates back either way.
                if (atBottom && footer.getBottomMargin() > 50 && loading == false) {
                    triggerLoad();
                }
                resetFooter();
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaY = ev.getY() - downY;
                // downY advances every event, so deltaY is the step since the last move, while
                // moveDeltaY is measured against the fixed down point and compared with the system
                // touch slop.
                downY = ev.getY();
                int moveDeltaY = (int) Math.abs(downY - downYSlop);
                // 移动超过触摸阈值且在底部时才拖动尾部

                if (moveDeltaY > touchSlop && atBottom) {
                    scrollFooter(deltaY);
                }
                break;
            default:
                break;
        }

        return super.onTouchEvent(ev);
    }

    /**
     * 提手取消操作,释放加载
     */
    private void resetFooter() {
        int bottomMargin = footer.getBottomMargin();
        if (bottomMargin > 0) {
            // Animates the margin from its current value down to 0 over 400 ms; computeScroll
            // copies each frame's value into the footer.
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin, 400);
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        // Runs on each redraw while the scroller is active; postInvalidate keeps frames coming
        // until the animation ends.
        if (scroller.computeScrollOffset()) {
            footer.setBottomMargin(scroller.getCurrY());
            postInvalidate();
        }

        super.computeScroll();
    }

    /**
     * 移动底部加载条
     *
     * @param deltaY
     */
    private void scrollFooter(float deltaY) {
        // An upward finger move (negative delta) enlarges the margin at 1/1.8 of the distance. For
        // example, a 90 px pull adds 50 px.
        int bottomMargin = (int) ((float) footer.getBottomMargin() - deltaY / 1.8f);

        // While loading, the state stays at the 2 set by triggerLoad; otherwise it switches
        // between 1 and 0 at the same 50 px threshold as ACTION_UP.
        if (loading == false) {
            if (bottomMargin > 50) {
                footer.setState(1);
            } else {
                footer.setState(0);
            }
        }
        footer.setBottomMargin(bottomMargin);
    }

    /**
     * loading is set even when the listener is missing or footer.isEmpty() is true and onLoad is
     * skipped; it stays set until finishLoad.
     */
    public void triggerLoad() {
        if (loading) {
            return;
        }
        loading = true;
        footer.setState(2);
        if (loadListener != null && !footer.isEmpty()) {
            loadListener.onLoad();
        }
    }

    /**
     * 停止加载
     */
    public void finishLoad() {
        if (loading) {
            loading = false;

            footer.setState(0);
        }
    }

    /**
     * 禁止读取
     */
    public void disableLoadMore() {
        // Guarded so that repeated calls do not touch the footer again; enableLoadMore mirrors
        // this.
        if (loadMoreEnabled) {
            loadMoreEnabled = false;
            footer.normal();
            footer.hide();
        }
    }

    /**
     * 允许读取
     */
    public void enableLoadMore() {
        if (!loadMoreEnabled) {
            loadMoreEnabled = true;
            footer.normal();
            footer.show();
        }
    }


    /**
     * grid footer adapter
     */
    public class FooterWrapperAdapter implements Filterable, WrapperListAdapter {
        final ArrayList<FooterItem> emptyFooters = new ArrayList<FooterItem>();
        boolean allFootersEnabled;
        ArrayList<FooterItem> footerItems;
        private final ListAdapter wrappedAdapter;
        private final boolean hasFilterable;

        public FooterWrapperAdapter(ArrayList<FooterItem> footerItems, ListAdapter adapter) {
            wrappedAdapter = adapter;
            hasFilterable = (adapter instanceof Filterable);

            if (footerItems == null) {
                this.footerItems = emptyFooters;
            } else {
                this.footerItems = footerItems;
            }

            // Computed once per wrapper; a footer added later is only seen after addFooterView
            // wraps again.
            allFootersEnabled = checkAllFooterEnabled(this.footerItems);
        }

        public int getFooterCount() {
            return footerItems.size();
        }

        /**
         * Ignores footers, so a grid showing only its footer still counts as empty.
         */
        public boolean isEmpty() {
            return (wrappedAdapter == null || wrappedAdapter.isEmpty());
        }

        private boolean checkAllFooterEnabled(ArrayList<FooterItem> _footerItems) {

            if (_footerItems != null) {
                for (FooterItem child : _footerItems) {
                    if (!child.isEnabled) {
                        return false;
                    }
                }
            }

            return true;
        }

        @Override
        public int getCount() {
            if (wrappedAdapter != null) {
                return getFooterCount() + wrappedAdapter.getCount();
            } else {
                return getFooterCount();
            }
        }

        public boolean areAllItemsEnabled() {

            // With no wrapped adapter this reports true without checking the footers.
            return (wrappedAdapter == null) ? true :
                    allFootersEnabled && wrappedAdapter.areAllItemsEnabled();
        }

        public boolean isEnabled(int position) {
            if (wrappedAdapter != null) {
                int count = wrappedAdapter.getCount();
                if (position < count) {
                    return wrappedAdapter.isEnabled(position);
                } else {
                    position -= count;

                    return footerItems.get(position).isEnabled;
                }
            } else {
                return footerItems.get(position).isEnabled;
            }
        }

        public Object getItem(int position) {
            if (wrappedAdapter != null) {
                int count = wrappedAdapter.getCount();
                if (position < count) {
                    return wrappedAdapter.getItem(position);
                } else {
                    position -= count;
                    return footerItems.get(position).data;
                }
            } else {
                return footerItems.get(position).data;
            }
        }

        public long getItemId(int position) {
            if (wrappedAdapter != null && position < wrappedAdapter.getCount()) {
                return wrappedAdapter.getItemId(position);
            } else {
                // Footers have no stable id, so they report -1.
                return -1;
            }
        }

        public boolean hasStableIds() {
            if (wrappedAdapter != null) {
                return wrappedAdapter.hasStableIds();
            } else {
                return false;
            }
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (wrappedAdapter != null) {
                int count = wrappedAdapter.getCount();
                if (position < count) {
                    return wrappedAdapter.getView(position, convertView, parent);
                } else {
                    position -= count;
                    return footerItems.get(position).container;
                }
            } else {
                return footerItems.get(position).container;
            }
        }

        public int getItemViewType(int position) {
            if (wrappedAdapter != null && position < wrappedAdapter.getCount()) {
                return wrappedAdapter.getItemViewType(position);
            } else {
                // -2 is AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER, which keeps footer containers
                // out of view recycling.
                return -2;
            }
        }

        public int getViewTypeCount() {
            if (wrappedAdapter != null) {
                return wrappedAdapter.getViewTypeCount();
            } else {
                return 1;
            }
        }

        /**
         * Observers go to the wrapped adapter only, so data changes there refresh the grid.
         */
        public void registerDataSetObserver(DataSetObserver observer) {
            if (wrappedAdapter != null) {
                wrappedAdapter.registerDataSetObserver(observer);
            }
        }

        public void unregisterDataSetObserver(DataSetObserver observer) {
            if (wrappedAdapter != null) {
                wrappedAdapter.unregisterDataSetObserver(observer);
            }
        }


        public Filter getFilter() {
            if (hasFilterable) {
                return ((Filterable) wrappedAdapter).getFilter();
            } else {
                return null;
            }
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return wrappedAdapter;
        }
    }

    public XListViewFooter getXListViewFooter() {
        return footer;
    }


    /**
     * footer item
     */
    public class FooterItem {
        public View view;
        public ViewGroup container;
        public Object data;
        public boolean isEnabled;

    }


}
