/*
 * Shows a looping banner of VideoRecordEntity items; each page has a cover and title, plus the
 * uploader's avatar, name and honor badge when present. The view and its RecordHolder share one
 * items list, filled by setBanner, which the holder indexes by position when it binds pages and
 * handles taps. Tapping a page opens the record player for the whole list. Tapping the add button
 * shows a loading dialog and asks VideoRecordInteractor for the record's detail. The result
 * returns through onLogicCallback, which passes the template id, record id and grid to
 * startRecordWithViewPorts, or shows a message.
 */
package com.dalvotix.client.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.dalvotix.client.videorecord.entity.VideoRecordDetailEntity;
import com.dalvotix.client.videorecord.entity.VideoRecordEntity;
import com.dalvotix.client.videorecord.interaction.VideoRecordInteractor;
import com.dalvotix.client.videorecord.report.UmsEventReporter;
import com.dalvotix.client.videorecord.utils.VideoRecordUtils;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

public class LoopMvsView extends Banner {
    /**
     * Created in initBanner and handed to RecordHolder. setBanner clears and refills this same
     * list rather than replacing it, so the holder keeps reading the current entries.
     */
    private ArrayList<VideoRecordEntity> items;
    /**
     * Only one dialog is tracked; each showLoading call replaces this reference.
     */
    private LoadingDialog loadingDialog;

    public LoopMvsView(Context context) {
        super(context);
        initBanner();
    }

    public LoopMvsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBanner();

    }

    public LoopMvsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBanner();
    }

    private void initBanner() {
        d(0);
        items = new ArrayList<>();
        a(new RecordHolder(items, getContext()));//设置图片加载器
        c(5);

        a(3000);//banner滚动时间
        a(false);
        b(7);

        // An empty callback registered with the parent; page taps are handled by the touch
        // listener in RecordHolder instead.
        super.a(new com.youth.banner.a.b_2() {
            @Override
            public void a(int position) {

            }
        });
    }

    /**
     * Builds one cover URL per item in the same order as items; the holder reads
     * records.get(position) alongside the url it is given.
     */
    public void setBanner(List<VideoRecordEntity> list) {
        if (items == null) {
            items = new ArrayList<>();
        } else if (items.size() > 0) {
            items.clear();
        }
        items.addAll(list);
        List<String> images = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (VideoRecordEntity item : list) {
            images.add(item.getCover_url());
            titles.add(item.getTitle());
        }
        b(images);
        a(titles);
        b();
    }

    /**
     * Binds page views, reacts to taps and add-button clicks, and receives the detail result as
     * the interactor's callback.
     */
    public class RecordHolder implements BaseLogic.LogicCallback, com.youth.banner.b.a_2<View> {

        private final VideoRecordInteractor recordPresenter;
        private final Context context;
        private final ArrayList<VideoRecordEntity> records;
        /**
         * Only logs the scroll state. It is kept as a field so that the same instance can be
         * removed and re-added on each bind.
         */
        private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {
                Log.d("adews", "onPageScrollStateChanged:" + i);
            }
        };

        public RecordHolder(ArrayList<VideoRecordEntity> records, Context context) {
            this.context = context;
            this.records = records;
            // The holder passes itself as the callback, so detail results arrive in
            // onLogicCallback.
            recordPresenter = new VideoRecordInteractor("MyApplication", this);
        }


        @Override
        public View a(Context context) {
            View rootView = View.inflate(context, R.layout.item_banner_record, null);

            return rootView;

        }

        @Override
        public void a(Context context, Object url, final View view, final int position) {
            // The page fills the parent's width and wraps its content in height.
            view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            final FrescoDraweeView image = (FrescoDraweeView) view.findViewById(R.id.banner_image);

            image.setImageURI((String) url);
            // Avatar, badge, name and the avatar click are set only when the record has a user;
            // otherwise those views are left untouched.
            if (records.get(position).getUser() != null) {
                FrescoDraweeView iv_photo = (FrescoDraweeView) view.findViewById(R.id.iv_photo);
                iv_photo.setImageURI(records.get(position).getUser().I);
                iv_photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityUtils.toVisitorActivity(context, records.get(position).getUser().ID, null);
                    }
                });
                ImageView userV1 = (ImageView) view.findViewById(R.id.user_v1);
                HonorPicLoader.loadHonorPic(records.get(position).getUser().Bigv, userV1);
                TextView tvName = (TextView) view.findViewById(R.id.tv_name);
                tvName.setText(records.get(position).getUser().NN);
            }
            TextView name = (TextView) view.findViewById(R.id.name);
            name.setText(records.get(position).getTitle());
            TextView toAdd = (TextView) view.findViewById(R.id.to_add);

            toAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    UmsEventReporter.reportAddClick(1);
                    // A shoottogether value of 0 stops here with a toast. Any other value shows
                    // the dialog and requests the detail, and the detail's own flag is checked
                    // again in onLogicCallback.
                    if (records.get(position).getShoottogether() == 0) {
                        ToolUtils.showToast(context, "视频主人未开放合拍哦");
                    } else {
                        showLoading();
                        recordPresenter.loadVideoDetail(records.get(position).getId(), -1);
                    }
                }
            });
            // Removing before adding keeps exactly one copy of the listener on the pager, however
            // many pages are bound.
            getViewPager().removeOnPageChangeListener(pageChangeListener);
            getViewPager().addOnPageChangeListener(pageChangeListener);
            // A touch counts as a tap when the finger moves less than 50 px on both axes between
            // down and up. For example, down at (100, 40) and up at (130, 70) gives offsets of 30
            // and 30, so the player opens. Returning false leaves every event unconsumed.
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
                                if (records != null && records.size() > 0) {
                                    // Checking the position against the list size skips the player
                                    // for a page bound before the list shrank.
                                    if (position < records.size()) {

                                        UmsEventReporter.reportPlayClick(7);
                                        ActivityUtils.toVideoRecordPlayerActivity(getContext(), records, position);
                                    }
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

        /**
         * Uses the banner's getContext(), not the context field stored in the holder.
         */
        private void showLoading() {
            loadingDialog = new LoadingDialog(getContext());
            loadingDialog.show();
        }

        /**
         * Cancels the dialog and clears the reference only while it is still showing; otherwise
         * the reference is kept.
         */
        private void hideLoading() {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.cancel();
                loadingDialog = null;
            }
        }

        @Override
        public void onLogicCallback(LogicResult result, int logicCode) {
            switch (logicCode) {
                case 4://跳转
                    hideLoading();
                    VideoRecordDetailEntity record = (VideoRecordDetailEntity) result.getReturnObject();
                    if (record != null) {
                        if (!MyApplication.getInstance().isLogin) {
                            if (context instanceof SingBaseCompatActivity) {
                                ((SingBaseCompatActivity) context).toLogin();
                            }
                            return;
                        }
                        if (record.getShoottogether() == 0) {
                            ToolUtils.showToast(context, "视频主人未开放合拍哦");
                            return;
                        }


                        VideoRecordUtils.getInstance().startRecordWithViewPorts((Activity) context, record.getTpl_info().tpl_id, record.getId(), record.getTpl_info().grid);
                    }
                    break;
                case 5:
                    hideLoading();
                    ToolUtils.showToast(context, result.getMessage());
                    break;
            }

        }


    }

}
