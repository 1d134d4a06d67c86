/*
 * Supplies the pages of the album-list banner pager: each page shows an entity's thumb image and,
 * on tap, reports the banner title and opens an album screen chosen from the fields of the
 * entity's url. setBanners keeps the list the caller passes and never leaves banners null, so
 * getItemCount and bind read it directly.
 */
package com.dalvotix.client.myhome.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvotix.client.R;
import com.dalvotix.client.musicbox.AlbumEvents;
import com.dalvotix.client.myhome.entity.AlbumBannerEntity;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

/**
 * 专辑列表Banner部分
 */
public class BannerAdapter extends RecyclerView.Adapter{

    private final LayoutInflater inflater;

    private ArrayList<AlbumBannerEntity> banners = new ArrayList<>();
    private final Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBannerHolder((BannerHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBannerHolder(parent, viewType);
    }

    public BannerAdapter(Context context,ArrayList<AlbumBannerEntity> banners,String source) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        setBanners(banners);
        this.source = source;
    }

    /**
     * Returns without notifying when the current list equals the new one, either the same instance
     * or equal elements under ArrayList.equals; null becomes an empty list.
     */
    public void setBanners(ArrayList<AlbumBannerEntity> list){
        if(banners!=null&&banners.equals(list)){
            return;
        }
        if(list==null)
            banners = new ArrayList<>();
        else
            banners = list;
        notifyDataSetChanged();
    }

    public BannerHolder createBannerHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_album_banner_image, parent, false);
        return new BannerHolder(view);
    }

    public void bindBannerHolder(BannerHolder holder,int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return banners.size();
    }

    private String source;
    /**
     * 轮播图item布局
     */
    public class BannerHolder extends RecyclerView.ViewHolder {
        private FrescoDraweeView image;

        public BannerHolder(View view) {
            super(view);
            image = (FrescoDraweeView) view.findViewById(R.id.banner_image);
            // The handler reads banner, which bind sets, so a tap acts on the entity last bound to
            // this page.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pages without a thumb ignore taps.
                    if(TextUtils.isEmpty(banner.getThumb()))
                        return;
                    AlbumEvents.reportAlbumListBanner(banner.getTitle());
                    String url = banner.getUrl();
                    // The pipe is escaped because split takes a regex, and fewer than three fields
                    // does nothing. With "5|abc|1" the third field is 1, so toBuyAlbumActivity
                    // gets "abc" and 5; any other third value sends the same two fields to
                    // toAlbumDetailActivity.
                    String[] split = url.split("\\|");
                    if(split.length<3)
                        return;
                    try {
                        if(Integer.parseInt(split[2])==1){
                            ActivityUtils.toBuyAlbumActivity(view.getContext(),split[1],"",Integer.parseInt(split[0]));
                        }else {
                            ActivityUtils.toAlbumDetailActivity(view.getContext(),split[1],Integer.parseInt(split[0]));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        AlbumBannerEntity banner;

        /**
         * Stores the entity for the click handler and loads its thumb image.
         */
        public void bind(int position) {
            banner = banners.get(position);
            image.setImageURI(banner.getThumb());
        }
    }
}
