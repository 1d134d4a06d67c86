/*
 * Shows a row of banner images, one holder per Banner, using an inflater created once from the
 * constructor's context. setBanners replaces the list with the same equality skip and
 * null-to-empty rule as the other list setters, then refreshes. Each holder remembers the banner
 * it last bound, and a click passes that banner to BannerJumpUtils.jump together with the holder
 * itself.
 */
package com.dalvotix.client.mv.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.jalratia.wsing.template.common.adapter.BasePathVH;
import com.dalvotix.client.R;
import com.dalvotix.client.farm.model.Banner;
import com.dalvotix.client.farm.util.BannerJumpUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

public class MvBannerAdapter extends BasePathAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private ArrayList<Banner> banners;

    public MvBannerAdapter(PathInfo pathInfo, Context context, ArrayList<Banner> bannerList) {
        super(pathInfo);
        this.context = context;
        inflater = LayoutInflater.from(context);
        setBanners(bannerList);
    }

    public void setBanners(ArrayList<Banner> bannerList) {
        // An equal list, or the same instance changed in place, returns without
        // notifyDataSetChanged.
        if (this.banners != null && this.banners.equals(bannerList)) {
            return;
        }
        if (bannerList == null) {
            this.banners = new ArrayList<>();
        } else {
            // The caller's list is kept by reference, not copied.
            this.banners = bannerList;
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBannerHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBannerHolder((BannerViewHolder) holder, position);
    }

    public BannerViewHolder createBannerHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_mv_banner_image, parent, false);
        // This holder's constructor takes PathInfo first and the view second, the reverse of
        // BasePathVH; the adapter is passed as the PathInfo.
        return new BannerViewHolder(this, v);
    }

    public void bindBannerHolder(BannerViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return banners.size();
    }

    public class BannerViewHolder extends BasePathVH {

        /**
         * Set only in bind, so it is null until the holder is first bound; clicks use whatever
         * value was bound last.
         */
        Banner banner;
        private FrescoDraweeView imageView;

        public BannerViewHolder(PathInfo pathInfo, View iv) {
            super(iv, pathInfo);
            imageView = (FrescoDraweeView) iv.findViewById(R.id.banner_image);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder is passed for both of the first two arguments of jump.
                    BannerJumpUtils.jump(BannerViewHolder.this,
                            BannerViewHolder.this, banner);
                }
            });
        }

        public void bind(int position) {
            banner = banners.get(position);
            imageView.setImageURI(banner.getImgUrl());
        }
    }
}
