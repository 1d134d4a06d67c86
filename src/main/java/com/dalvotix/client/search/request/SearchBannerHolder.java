/*
 * Drives a search-page banner strip inside a given root view, switching between a loading
 * placeholder, the looping banner and hiding the whole root. The constructor looks up the loading
 * views, sizes the root and configures the banner view. setBanners then picks which state to show,
 * and pauseBanner and resumeBanner stop or restart playback only after a non-empty banner list has
 * been accepted. The banners field keeps the last non-empty list, so a later empty or loading
 * update does not replace banners already on screen.
 */
package com.dalvotix.client.search.request;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.farm.model.Banner;
import com.dalvotix.client.ums.events.PageEvents;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LoopBannerView;

import java.util.ArrayList;

public class SearchBannerHolder {
    private Context context;
    private View rootView;
    //--- Banner ---
    private LoopBannerView bannerView;
    /**
     * Last non-empty list passed to setBanners, and null until then. The click listener reads it
     * to turn a position into a banner id.
     */
    private ArrayList<Banner> banners;
    private RelativeLayout loadingLayout;
    private ProgressBar loadingProgress;
    private TextView loadingText;

    public SearchBannerHolder(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        loadingLayout = rootView.findViewById(R.id.ll_farm_loading);
        loadingProgress = rootView.findViewById(R.id.pb_farm_loading);
        loadingText = rootView.findViewById(R.id.tv_farm_show);
        setupBanner();
    }

    private void setupBanner() {
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Height follows screen width: (width minus 16dp on each side) times 0.18, plus 20dp. For
        // example, on a 1080px screen where dip2px gives 48 and 60, this is (1080 - 96) * 0.18 +
        // 60 = 237.12, truncated to 237 px.
        layoutParams.height = (int) ((ToolUtils.getWidth(context) - DisplayUtil.dip2px(context, 16.0F) * 2) * 0.18
                + DisplayUtil.dip2px(context, 20.0F));
        rootView.setLayoutParams(layoutParams);
        initBannerView(rootView);
        bannerView.setOnBannerClickListener(new com.youth.banner.a.b_2() {
            @Override
            public void a(int i) {
                // The handler uses the index it receives to look up banners, which setBanners
                // fills before it hands the list to the banner view.
                PageEvents.reportClick1009(banners.get(i).getId());
            }
        });
    }

    private void initBannerView(View view) {
        bannerView = view.findViewById(R.id.bannerView);
        bannerView.setInSearch(true);
        bannerView.setPlayPage("发现页");
        bannerView.setPlaySource("首页顶部banner");
    }

    public void setBanners(ArrayList<Banner> banners, boolean loading) {
        // While loading, the placeholder appears only if nothing has been shown yet, so a refresh
        // leaves the current banners visible.
        if (loading) {
            if (this.banners == null || this.banners.isEmpty()) showLoading();
        } else {
            if (banners != null && banners.size() > 0) {
                this.banners = banners;
                bannerView.setBanner(banners);
                bannerView.setInWhere(1);
                bannerView.startPlay();
                showBanner();
            } else {
                // A null or empty result hides the strip only when no earlier banners exist;
                // otherwise the old ones stay on screen.
                if (this.banners == null || this.banners.isEmpty()) {
                    rootView.setVisibility(View.GONE);
                }
            }
        }
    }

    public void pauseBanner() {
        if (bannerView != null) {
            if (banners != null && banners.size() > 0) {
                bannerView.stopPlay();
            }
        }
    }

    public void resumeBanner() {
        if (bannerView != null) {
            if (banners != null && banners.size() > 0) {
                bannerView.startPlay();
            }
        }
    }

    private void showLoading() {
        rootView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.VISIBLE);
        loadingText.setText("加载中···");
        loadingLayout.setEnabled(false);
        bannerView.setVisibility(View.GONE);
    }

    private void showBanner() {
        rootView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        bannerView.setVisibility(View.VISIBLE);
    }
}
