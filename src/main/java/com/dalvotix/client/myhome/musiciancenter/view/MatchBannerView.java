/*
 * Auto-scrolling image banner of activities that opens each clicked activity as a topic page.
 * setActives copies the activities and passes their icons and titles, in matching order, to the
 * Banner base class, so a banner position indexes straight into the stored list. initBanner
 * registers an internal click handler with the base class, and the overridden a(b_2) only stores
 * an outside listener that the handler forwards to first. Play source and page are kept for the
 * SongPlaySource interface.
 */
package com.dalvotix.client.myhome.musiciancenter.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.dalvotix.client.R;
import com.dalvotix.client.active.entity.Active;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.model.SongPlaySource;
import com.dalvotix.client.myhome.musiciancenter.MusicianCenterStats;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.youth.banner.Banner;
import com.youth.banner.a.b_2;

import java.util.ArrayList;
import java.util.List;

public class MatchBannerView extends Banner implements SongPlaySource {

    /**
     * Holds the listener given to the overridden a(b_2). It is called before the built-in click
     * handling, and it is null until someone sets it.
     */
    private b_2 pageListener;
    private ArrayList<Active> actives;
    private String playSource;
    private String playPage;
    private int inWhere;



    public MatchBannerView(Context context) {
        super(context);
        initBanner();
    }

    public MatchBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBanner();
    }

    public MatchBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBanner();
    }

    public void setInWhere(int inWhere) {
        this.inWhere = inWhere;
    }

    private void initBanner() {
        d(1);
        a(new BannerImageHolder());
        c(3);
        a(6000);
        a(true);
        b(6);

        // Calls super.a directly because this class overrides a(b_2) to store listeners rather
        // than register them. Without the super call, this handler would never reach the base
        // class.
        super.a(new b_2() {
            @Override
            public void a(int position) {
                if (pageListener != null) {
                    pageListener.a(position);
                }

                // Requires setActives to have run first, and relies on positions matching the
                // order of the icon list handed over in setActives.
                Active active = actives.get(position);
                MusicianCenterStats.logPdidXxidClick(String.valueOf(active.getId()), String.valueOf(active.getId()));

                // The topic is built from the activity's title, URL and icon, and its share image
                // is set separately before it is passed to FarmTopicActivity under the "topic"
                // extra.
                Topic topic = new Topic("-1", active.getTitle(), active.getUrl(), active.getIcon(), -1L, null);
                topic.setShareImageUrl(active.getShareIcon());
                Intent intent = new Intent();
                intent.setClass(getContext(), FarmTopicActivity.class);
                intent.putExtra("topic", topic);
                getContext().startActivity(intent);
            }
        });
    }

    @Override
    public Banner a(b_2 l) {
        pageListener = l;
        return this;
    }

    /**
     * Reuses one list, clearing it before copying, so any earlier activities never remain
     * alongside the new ones. The icon and title lists are built in the same loop, so index i
     * refers to the same activity in all three.
     */
    public void setActives(List<Active> actives) {
        if (this.actives == null) {
            this.actives = new ArrayList<>();
        } else if (this.actives.size() > 0) {
            this.actives.clear();
        }
        this.actives.addAll(actives);

        ArrayList<String> list = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        for (Active active : actives) {
            list.add(active.getIcon());
            titles.add(active.getTitle());
        }
        b(list);
        a(titles);
        b();
    }

    @Override
    public String getPlaySource() {
        return playSource;
    }

    @Override
    public void setPlaySource(String source) {
        this.playSource = source;
    }

    @Override
    public String getPlayPage() {
        return playPage;
    }

    @Override
    public void setPlayPage(String playPage) {
        this.playPage = playPage;
    }

    /**
     * Each page is inflated from item_match_banner_img. The bind method treats the data item as an
     * image URI string, which is what the icon strings from setActives provide.
     */
    public class BannerImageHolder implements com.youth.banner.b.a_2<View> {

        @Override
        public View a(Context context) {
            //从xml中加载的view
            return inflate(context, R.layout.item_match_banner_img, null);
        }

        @Override
        public void a(Context context, Object data, View view, int p) {
            FrescoDraweeView draweeView = (FrescoDraweeView) view.findViewById(R.id.banner_image);
            draweeView.setImageURI(String.valueOf(data));
        }
    }


}
