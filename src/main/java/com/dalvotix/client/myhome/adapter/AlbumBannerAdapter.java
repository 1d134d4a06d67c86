/*
 * Shows album banner images in a RecyclerView and, on tap, opens either an album purchase page or
 * an album detail page, chosen from fields in the banner's URL string. The constructor and
 * setBanners supply the list. onCreateViewHolder inflates a BannerHolder. Its bind reads the entry
 * at its position, and its click listener acts on the entry last bound.
 */
package com.dalvotix.client.myhome.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvotix.client.R;
import com.dalvotix.client.musicbox.AlbumEventReporter;
import com.dalvotix.client.myhome.entity.AlbumBannerEntity;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

/**
 * Function:专辑列表banner adapter
 */
public class AlbumBannerAdapter extends RecyclerView.Adapter {
    private ArrayList<AlbumBannerEntity> banners = new ArrayList<>();
    private final Context context;
    private final LayoutInflater inflater;
    private String source;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BannerHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public AlbumBannerAdapter(Context context, ArrayList<AlbumBannerEntity> banners, String source) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        setBanners(banners);
        this.source = source;
    }

    /**
     * Replaces the list only when its contents differ by ArrayList.equals, so an equal list skips
     * the refresh. Null becomes a fresh empty list, so getItemCount never sees null. A non-null
     * argument is kept by reference, not copied.
     */
    public void setBanners(ArrayList<AlbumBannerEntity> Banner) {
        if (banners == null || !banners.equals(Banner)) {
            if (Banner == null) {
                banners = new ArrayList<>();
            } else {
                banners = Banner;
            }
            notifyDataSetChanged();
        }
    }

    public BannerHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_album_banner_image, parent, false);
        return new BannerHolder(view);
    }

    public void bindHolder(BannerHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return banners.size();
    }

    public class BannerHolder extends RecyclerView.ViewHolder {
        private FrescoDraweeView image;
        AlbumBannerEntity banner;

        public BannerHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.banner_image);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A banner without a thumbnail does nothing on tap, not even the report.
                    if (TextUtils.isEmpty(banner.getThumb())) return;
                    AlbumEventReporter.reportAlbumListBanner(banner.getTitle());
                    // The URL is split into pipe-separated fields. For "5|abc|1", the third field
                    // 1 opens the buy page with id "abc" and number 5. Any other integer there
                    // opens the detail page with the same two values. Fewer than three fields does
                    // nothing.
                    String[] strings = banner.getUrl().split("\\|");
                    if (strings.length < 3) return;
                    try {
                        if (Integer.parseInt(strings[2]) == 1) {//购买页
                            ActivityUtils.toBuyAlbumActivity(itemView.getContext(), strings[1], "", Integer.parseInt(strings[0]));
                        } else {
                            ActivityUtils.toAlbumDetailActivity(itemView.getContext(), strings[1], Integer.parseInt(strings[0]));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }


        /**
         * Stores the entry so that the click listener, set once in the constructor, acts on
         * whichever banner this recycled holder now shows.
         */
        public void bind(int position) {
            banner = banners.get(position);
            image.setImageURI(banner.getThumb());

        }
    }

}
