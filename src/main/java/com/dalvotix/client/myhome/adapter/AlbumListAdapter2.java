/*
 * Builds a vertical list of up to three sections from three lists: a banner header when bannerList
 * has entries, a two-column grid for saleList and a three-column grid for albumList. getItemCount
 * counts the non-empty lists and getItemViewType maps each position to a section, so the setters
 * must run before the RecyclerView is notified. The header's display follows bannerState, which
 * setBannerList moves to success or failure and resetBannerState moves to loading. A tap on the
 * header's retry layout is forwarded to OnRetryListener.
 */
package com.dalvotix.client.myhome.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.framework.component.debug.KGLog;
import com.lsjwzh.widget.recyclerviewpager.LoopRecyclerViewPager;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.dalvotix.client.R;
import com.dalvotix.client.live.widget.CircleIndicator;
import com.dalvotix.client.myhome.entity.AlbumBannerEntity;
import com.dalvotix.client.myhome.entity.AlbumSaleEntity;
import com.dalvotix.client.util.DisplayUtil;

import java.util.ArrayList;

public class AlbumListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replaced by reference in setSaleList, so the adapter reads whatever list the caller passes;
     * the count and view-type checks treat null as empty.
     */
    private ArrayList<AlbumSaleEntity> saleList = new ArrayList<>();
    private ArrayList<AlbumBannerEntity> bannerList = new ArrayList<>();
    private ArrayList<AlbumSaleEntity> albumList;

    /**
     * Starts at -1, which bindBanners treats like 1 and shows the pager; only 1 lets the page
     * listener move the indicator.
     */
    private int bannerState = -1;
    private Handler handler;
    private boolean autoScroll = true;
    private OnRetryListener retryListener;

    public AlbumListAdapter2(ArrayList<AlbumSaleEntity> albumList) {
        this.albumList = albumList;
    }

    public void setRetryListener(OnRetryListener retryListener) {
        this.retryListener = retryListener;
    }

    /**
     * Must be called before the header holder is created, because initViews hands this handler to
     * the pager only once, in the holder's constructor.
     */
    public void setHandler2(Handler handler) {
        this.handler = handler;
    }
    public void setSaleList(ArrayList<AlbumSaleEntity> saleList) {
        this.saleList = saleList;
    }

    /**
     * A null or empty list sets state 2 and a non-empty one sets 1; nothing here notifies the
     * RecyclerView, so the caller has to.
     */
    public void setBannerList(ArrayList<AlbumBannerEntity> bannerList) {
        this.bannerList = bannerList;
        if (bannerList != null && bannerList.size() > 0)
            bannerState = 1;
        else bannerState = 2;
    }

    public int getAlbumCount(){
        if (albumList==null)
            return 0;
        return albumList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 101, 102 and 104 are the codes getItemViewType returns; any other code runs the 102
        // branch because default shares it.
        switch (viewType) {
            case 101:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_list_head, parent, false);
                return new HeaderHolder(view);
            default:
            case 102:
                // Only one SoldHolder is inflated: the first is kept in soldHolder and the same
                // instance is returned for every later request that reaches this branch.
                if (soldHolder == null) {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_list_saled, parent, false);
                    soldHolder = new SoldHolder(view);
                }
                return soldHolder;
            case 104:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_list_on_sale, parent, false);
                return new OnSaleHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Position is not read, since the holder type already identifies the section; the header
        // reads bannerList from the enclosing adapter, the two-column grid gets saleList and the
        // three-column grid gets albumList.
        if (holder instanceof HeaderHolder)
            ((HeaderHolder) holder).bindBanners();
        else if (holder instanceof OnSaleHolder) {
            ((OnSaleHolder) holder).bindSaleList(saleList);
        } else if (holder instanceof SoldHolder) {
            ((SoldHolder) holder).bindSaleList(albumList);
        }
    }

    @Override
    public int getItemCount() {
        // One row per non-empty list, so the count is 0 to 3; for example 4 banners, no sales and
        // 12 albums give 2 rows.
        int itemCount = 0;
        if (bannerList != null && bannerList.size() > 0)
            itemCount++;
        if (saleList != null && saleList.size() > 0)
            itemCount++;
        if (albumList != null && albumList.size() > 0)
            itemCount++;
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header if there are banners, otherwise the sale grid if there are
        // sales; position 1 is the sale grid only when both exist; everything else falls through
        // to 102. Example: no banners, 3 sales, 5 albums give 104 at 0 and 102 at 1.
        if (position == 0) {
            if (bannerList != null && bannerList.size() > 0) {
                return 101;
            }
            if (saleList != null && saleList.size() > 0) {
                return 104;
            }
        } else if (position == 1) {
            if (bannerList != null && bannerList.size() > 0) {
                if (saleList != null && saleList.size() > 0) {
                    return 104;
                }
            }
        }
        return 102;
    }

    private SoldHolder soldHolder;

    /**
     * Sets the loading state and rebinds position 0, which is the header row whenever bannerList
     * is non-empty.
     */
    public void resetBannerState() {
        this.bannerState = 0;
        notifyItemChanged(0);
    }

    /**
     * Header row: a looping banner pager with a circle indicator, covered by a loading or retry
     * layout that bindBanners shows or hides from bannerState.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout loadingLayout;
        private final ProgressBar loadingBar;
        private final TextView hintText;

        public HeaderHolder(View view) {
            super(view);
            // context must be set before initViews, because initViews may call initBanner, which
            // builds the layout manager and BannerAdapter from it.
            context = view.getContext();
            initViews(view);
            loadingLayout = (RelativeLayout) view.findViewById(R.id.ll_farm_loading);
            loadingBar = (ProgressBar) view.findViewById(R.id.pb_farm_loading);
            hintText = (TextView) view.findViewById(R.id.tv_farm_show);

            // The layout is disabled for one second after a tap, so further taps in that window
            // cannot call onRetry again.
            loadingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadingLayout.setEnabled(false);
                    if (retryListener != null)
                        retryListener.onRetry();
                    loadingLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.setEnabled(true);
                        }
                    }, 1000);
                }
            });

        }

        private CircleIndicator indicator;
        private LoopRecyclerViewPager viewPager;
        private BannerAdapter bannerAdapter;

        private Context context;

        private void initViews(View view) {
            viewPager = (LoopRecyclerViewPager) view.findViewById(R.id.viewpager);
            viewPager.setHandler(handler);
            // Banner pages use view type 0 because BannerAdapter keeps the default type, so at
            // most one spare page is pooled; a new pool is made if the pager has none.
            RecyclerView.RecycledViewPool pool = viewPager.getRecycledViewPool();
            if (pool == null)
                pool = new RecyclerView.RecycledViewPool();
            pool.setMaxRecycledViews(0, 1);
            viewPager.setRecycledViewPool(pool);
            indicator = view.findViewById(R.id.circle_indicator);
            indicator.setFillColor(view.getResources().getColor(R.color.transparent_30));
            indicator.setStrokeColor(Color.WHITE);
            indicator.setDrawGraVity(Gravity.RIGHT);
            // When banners are still empty here, bindBanners builds the banner adapter later.
            if (bannerList.size() > 0) {
                initBanner();
            }
        }

        private void initBanner() {
            // The override only logs position and offset before the standard scroll.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
                @Override
                public void scrollToPositionWithOffset(int position, int offset) {
                    KGLog.d("itsay", position + ":" + offset);
                    super.scrollToPositionWithOffset(position, offset);
                }
            };
            viewPager.setLayoutManager(layoutManager);
            bannerAdapter = new BannerAdapter(context, bannerList, "album_list_banner");
            viewPager.setAdapter(bannerAdapter);
            // The callback is given old and current positions; it does nothing unless bannerState
            // is 1, and maps the current position into range with modulo, e.g. position 7 with 3
            // banners selects circle 1.
            viewPager.a(new RecyclerViewPager.a_2() {
                @Override
                public void a(int oldPosition, int currentPosition) {
                    if (bannerState != 1)
                        return;
                    if (indicator == null)
                        return;
                    int bannerCount = bannerList.size();
                    if (bannerCount > 0) {
                        int position = currentPosition % bannerList.size();
                        indicator.selectCircle(bannerCount, position);
                    }
                }
            });
        }

        void bindBanners() {
            // Built lazily when banners arrived after this holder was created, since initViews
            // only calls initBanner if the list already had entries.
            if (bannerAdapter == null) {
                if (bannerList.size() > 0)
                    initBanner();
            }
            int indicatorCount = 0;//指示器默认个数
            if (bannerList.size() > 0) {
                // setBanners returns early for the same or an equal list, so the
                // notifyDataSetChanged below is what redraws the pages.
                bannerAdapter.setBanners(bannerList);
                bannerAdapter.notifyDataSetChanged();
                //开启或停止自动滚动
                if (autoScroll)
                    viewPager.a("Live");
                else
                    viewPager.b("Live");
                indicatorCount = bannerList.size();
                // Same modulo mapping as the page listener, so after a rebind the indicator
                // matches the pager for any current position.
                int s = viewPager.getCurrentPosition();
                int position = s % bannerList.size();
                indicator.selectCircle(indicatorCount, position);
            } else {
                // With no banners the indicator is drawn with zero circles.
                indicator.selectCircle(0, 0);
            }

            switch (bannerState) {//-1初始状态 0正在加载 1 成功 2失败
                case 0:
                    showLoading();
                    break;
                case 2:
                    showRetry();
                    break;
                // Covers -1 and 1, so the pager is shown before any result arrives as well as
                // after success.
                default:
                    showBanner();
                    break;
            }
        }

        /**
         * The layout stays disabled while loading so a tap cannot start a retry.
         */
        private void showLoading() {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.VISIBLE);
            hintText.setText("加载中···");
            loadingLayout.setEnabled(false);
            viewPager.setVisibility(View.GONE);
        }

        /**
         * Hides the spinner and re-enables the layout so a tap reaches the retry listener.
         */
        private void showRetry() {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
            hintText.setText("刷新看看");
            loadingLayout.setEnabled(true);
            viewPager.setVisibility(View.GONE);
        }

        private void showBanner() {
            loadingLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Passes showPrice true and adds an 8dp right gap to each item.
     */
    private class OnSaleHolder extends RecyclerHolder {

        public OnSaleHolder(View view) {
            super(view, true);
            recyclerView.setLayoutManager(new GridLayoutManager(view.getContext(),2));
            recyclerView.addItemDecoration(new SpaceItemDecoration(DisplayUtil.dip2px(view.getContext(), 8)));
        }
    }

    /**
     * Created once by onCreateViewHolder and reused; binds albumList with showPrice false.
     */
    private class SoldHolder extends RecyclerHolder {
        public SoldHolder(View view) {
            super(view, false);
            //三个一排，间距5
            recyclerView.setLayoutManager(new GridLayoutManager(view.getContext(), 3));
            recyclerView.addItemDecoration(new SpaceItemDecoration(DisplayUtil.dip2px(view.getContext(), 5)));
        }
    }

    /**
     * Shared by both grids: finds item_recyclerview in the row and attaches a fresh
     * AlbumSaleAdapter; subclasses only add the layout manager and spacing.
     */
    private class RecyclerHolder extends RecyclerView.ViewHolder {
        protected AlbumSaleAdapter adapter;
        protected RecyclerView recyclerView;

        public RecyclerHolder(View view, boolean showPrice) {
            super(view);
            adapter = new AlbumSaleAdapter(showPrice,false);
            recyclerView = (RecyclerView) view.findViewById(R.id.item_recyclerview);
            recyclerView.setAdapter(adapter);
        }

        /**
         * Hands the list to the inner adapter and redraws the whole grid on every outer bind.
         */
        public void bindSaleList(ArrayList<AlbumSaleEntity> sales) {
            adapter.setAlbums(sales);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Called from a header tap while the retry layout is enabled.
     */
    public interface OnRetryListener {
        void onRetry();
    }
}
