/*
 * Fills the library Banner from a list of banner models, one image URL and one title per model, in
 * list order. initBanner registers its own listener on the superclass. When that listener's a(i)
 * runs, it first forwards i to any listener stored by the overridden a(...). Then, if i indexes
 * the stored models, it passes that model to BannerJumpUtils.jump along with sourcePath, playPage
 * and playSource. Those fields are read at that moment.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jalratia.wsing.base.contract.ContextProvider;
import com.jalratia.wsing.base.contract.PathInfo;
import com.dalvotix.client.R;
import com.dalvotix.client.farm.util.BannerJumpUtils;
import com.dalvotix.client.model.SongPlaySource;
import com.dalvotix.client.ums.SourcePathHelper;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

public class CapsuleBannerView extends Banner implements SongPlaySource {
    /**
     * Holds the listener passed to the overridden a(...); the internal listener forwards to it, so
     * outside callers never replace the internal one.
     */
    private com.youth.banner.a.b_2 pageListener;

    private String playPage, playSource;

    private ArrayList<com.dalvotix.client.farm.model.Banner> banners;

    private PathInfo sourcePath;
    private int inWhere;

    public CapsuleBannerView(Context context) {
        super(context);
        initBanner();
    }

    public CapsuleBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBanner();
    }

    public CapsuleBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBanner();
    }

    public void setiHasSourcePath(PathInfo sourcePath) {
        this.sourcePath = sourcePath;
    }

    public void setInWhere(int inWhere) {
        this.inWhere = inWhere;
    }


    private void initBanner() {
        d(1);
        a(new Banner_NetworkImageHolder());
        c(3);
        a(7000);
        a(true);
        b(6);
        // super.a is called directly because the override below only stores its argument; calling
        // a(...) here would register nothing with the library.
        super.a(new com.youth.banner.a.b_2() {
            @Override
            public void a(int i) {
                if (pageListener != null) {
                    pageListener.a(i);
                }
                // The bounds check makes an empty or shorter model list skip the jump instead of
                // throwing. getContext() must implement ContextProvider or the cast throws
                // ClassCastException.
                if (banners != null && banners.size() > 0 && i < banners.size()) {
                    BannerJumpUtils.jump(SourcePathHelper.getPrePath(sourcePath),(ContextProvider) getContext(), banners.get(i), playPage, playSource);
                }

            }
        });
    }

    @Override
    public Banner a(com.youth.banner.a.b_2 l) {
        this.pageListener = l;
        return this;
    }

    /**
     * A null list throws NullPointerException at addAll. Models are copied into banners, so later
     * changes to the caller's list don't reach the listener.
     */
    public void setBanner(List<com.dalvotix.client.farm.model.Banner> list) {
        if (banners == null) {
            banners = new ArrayList<>();
        } else if (banners.size() > 0) {
            banners.clear();
        }
        banners.addAll(list);
        ArrayList<String> images = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        for (com.dalvotix.client.farm.model.Banner banner : list) {
            images.add(banner.getImgUrl());
            titles.add(banner.getTitle());
        }
        b(images);
        a(titles);
        b();
    }

    @Override
    public String getPlaySource() {
        return playSource;
    }

    @Override
    public void setPlaySource(String playSource) {
        this.playSource = playSource;
    }

    @Override
    public String getPlayPage() {
        return playPage;
    }

    @Override
    public void setPlayPage(String playPage) {
        this.playPage = playPage;
    }

    public class Banner_NetworkImageHolder implements com.youth.banner.b.a_2<View> {

        @Override
        public void a(Context context, Object data, View view, int i) {
            FrescoDraweeView imageview = (FrescoDraweeView) view.findViewById(R.id.banner_image);
            // String.valueOf turns any object into text, and a null one into the text "null".
            imageview.setImageURI(String.valueOf(data));
        }

        @Override
        public View a(Context context) {
            View root = View.inflate(context, R.layout.item_capsule_banner_img, null);
            return root;
        }
    }
}
