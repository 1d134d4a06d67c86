/*
 * Shows a looping, scaled carousel of Topic items, each page a picture with its title. setBanner
 * refills the topics list that TopicHolder reads by position. The position callback opens
 * FarmTopicActivity with the chosen topic and reports the click with the topic's id. initBanner
 * adds a ScaleTransformer and pads the pager 15 dp on each side with clipping off, so neighbouring
 * pages stay visible at the edges.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.widget.viewpager3d.ScaleTransformer;
import com.dalvotix.client.R;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.ums.events.PageEvents;
import com.dalvotix.client.util.ToolUtils;
import com.youth.banner.Banner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LoopSubjectView extends Banner {
    /**
     * Shared with TopicHolder; setBanner refills it in place rather than replacing it.
     */
    private ArrayList<Topic> topics;


    public LoopSubjectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBanner();

    }

    public LoopSubjectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBanner();
    }

    private void initBanner() {
        d(0);
        topics = new ArrayList<>();
        a(new TopicHolder(topics, getContext()));//设置图片加载器
        c(5);

        a(3000);//banner滚动时间
        a(false);
        b(7);

        // The topic is sent as a Serializable extra, so this cast fails unless Topic implements
        // Serializable. The position must be within topics, or get throws.
        super.a(new com.youth.banner.a.b_2() {
            @Override
            public void a(int position) {
                Intent intent = new Intent();
                intent.setClass(getContext(), FarmTopicActivity.class);
                intent.putExtra("topic", (Serializable) topics.get(position));
                getContext().startActivity(intent);
                //上报点击专题事件
                PageEvents.reportClick1048(topics.get(position).getId());
            }
        });
        //setup transformer
        ScaleTransformer transformer = new ScaleTransformer();
        getViewPager().setPageTransformer(true, transformer);

        getViewPager().setClipChildren(false);
        getViewPager().setClipToPadding(false);
        // For example, 15 dp is 45 px at a density of 3, which gives 45 px of padding on the left
        // and right of the pager.
        int padding = ToolUtils.dip2px(getContext(), 15);
        getViewPager().setPadding(padding, 0, padding, 0);
    }

    /**
     * images and titles follow the order of list, the same indexes the callback and holder use on
     * topics.
     */
    public void setBanner(List<com.dalvotix.client.farm.model.Topic> list) {
        if (topics == null) {
            topics = new ArrayList<>();
        } else if (topics.size() > 0) {
            topics.clear();
        }
        topics.addAll(list);
        List<String> images = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (Topic topic : list) {
            images.add(topic.getImgUrl());
            titles.add(topic.getTitle());
        }
        b(images);
        a(titles);
        b();
    }

    /**
     * Replaces the parent's a() with an empty body.
     */
    @Override
    public void a() {

    }

    public class TopicHolder implements com.youth.banner.b.a_2<View> {

        private final Context context;
        private final ArrayList<Topic> topics;


        public TopicHolder(ArrayList<com.dalvotix.client.farm.model.Topic> topics, Context context) {
            this.context = context;
            this.topics = topics;
        }


        @Override
        public View a(Context context) {
            View rootView = View.inflate(context, R.layout.item_farm_subject_item, null);
            return rootView;
        }

        @Override
        public void a(Context contex, Object url, View view, final int position) {
            FrescoDraweeView pic = (FrescoDraweeView) view.findViewById(R.id.pic);
            TextView name = (TextView) view.findViewById(R.id.name);
            // Picture and title come from topics by position; the url argument is not used.
            pic.setImageURI(topics.get(position).getImgUrl());
            name.setText(topics.get(position).getTitle());
            // Returning false leaves every touch event unconsumed.
            view.setOnTouchListener(new View.OnTouchListener() {
                private float x;
                private float y;
                boolean isMoveing = false;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            isMoveing = false;//不在移动
                            //这个点是基于view的坐标系
                            x = event.getX();
                            y = event.getY();
                            Log.d("adews", "ACTION_DOWN");

                            break;
                        case MotionEvent.ACTION_UP:
                            Log.d("adews", "ACTION_UP");

                            float offsetX = Math.abs(event.getX() - x);
                            float offsetY = Math.abs(event.getY() - y);

                            if (offsetX < 50 && offsetY < 50) {
                                if (topics != null && topics.size() > 0) {
                                    topics.size();
                                }
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            Log.d("adews", "ACTION_MOVE  x:" + event.getX() + "  y:" + event.getY());
                            break;
                    }

                    return false;

                }
            });


        }
    }


}
