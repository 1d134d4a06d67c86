/*
 * Shows one channel's detail page: a header image with a blurred copy that fades in as the song
 * list scrolls, the channel's songs paged 20 at a time through ChannelFollowTask, and a follow
 * toggle. The channel comes from the "channal" Intent extra. If that channel has no intro and no
 * image, it is looked up by id, and callback 4 swaps in the result and loads the background. Taps
 * in the bottom strip of the header are caught by the BehaviorHead listener: the left half plays
 * all loaded songs and the right half follows or unfollows. Follow status is checked again on
 * resume and after login, and callbacks 1 to 3 update the button.
 */
package com.dalvotix.client.channal.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.zaltatro.common.player.PlayerController;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.behavior.BehaviorHead;
import com.dalvotix.client.channal.ChannalStats;
import com.dalvotix.client.channal.adapter.ChannalDetailAdapter;
import com.dalvotix.client.channal.model.ChannalInfo;
import com.dalvotix.client.channal.model.ChannalSong;
import com.dalvotix.client.channal.subscribe.ChannelFollowTask;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.FrescoUtil;
import com.dalvotix.client.util.StackBlurManager;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.io.Serializable;
import java.util.ArrayList;

import javax.annotation.Nullable;

public class ChannalDetailActivity2 extends TDataListActivity {

    //专属频道
    private ChannalInfo channal;
    /**
     * Rebuilt from items by replaceSongs just before play-all, so it holds only songs that are
     * already loaded.
     */
    private ArrayList<Song> songs;

    //频道头部
    private FrescoDraweeView headImage;
    //专属频道黑背景控制层
    private View backView;
    //前景图片模糊
    private ImageView frontImage;
    //自动随滑动而缩放的控件类
    private BehaviorHead headBehavior;
    //关注按钮
    private TextView focusButton;
    //关注loading
    private ProgressBar focusLoading;

    //屏幕宽
    private int screenWidth;
    private int headHeight;
    /**
     * When true and the channel has no image, initViews skips the background; it is loaded once
     * callback 4 delivers the full channel.
     */
    private boolean hasEmptyIntro = false;

    @Override
    protected ListLogic provideListLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected RecyclerView.LayoutManager provideLayoutManager() {
        return new LinearLayoutManager(ChannalDetailActivity2.this);
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected BaseLogic creatLogic() {
        return reloadAfterLogin();
    }

    /**
     * Builds a task bound to the channal field as it is at call time; both provideListLogic and
     * creatLogic call it, so each gets its own instance.
     */
    protected ChannelFollowTask reloadAfterLogin(){
        return new ChannelFollowTask(channal,TAG,this);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return checkLogin();
    }

    /**
     * The adapter shares items with the list base class and gets the channel; callback 4 passes a
     * new channel in through setChannal.
     */
    protected ChannalDetailAdapter checkLogin(){
        return new ChannalDetailAdapter(this,items,channal);
    }

    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    /**
     * Each page request also repeats the channel lookup while the intro was empty and the current
     * channel has no image. hasEmptyIntro is never cleared, so the lookups end only once callback
     * 4 supplies a channel that has an image.
     */
    @Override
    protected void toGetDataList() {
        ((ChannelFollowTask)logic).fetchSongs(pageSize,offset,channal.getChannalId());
        //如果没有专属频道介绍语，也没有专属频道封面图片，调用接口获得频道
        if(hasEmptyIntro && TextUtils.isEmpty(channal.getImage())){
            ((ChannelFollowTask)logic).findChannelById(channal.getChannalId());
        }
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_channal_detail;
    }

    @Override
    protected void readIntentData(Intent intent) {
        Serializable object = intent.getSerializableExtra("channal");
        // A missing extra fails instanceof just as a wrong type does, and both end the activity
        // with a toast.
        if(object instanceof ChannalInfo){
            channal = (ChannalInfo)object;
        }else{
            showToast("请传入一个Channal实体");
            finish();
        }
        // TextUtils.isEmpty treats both null and "" as an empty intro.
        if(TextUtils.isEmpty(channal.getShortName())) hasEmptyIntro = true;
    }

    @Override
    protected void beginAction() {

    }

    @Override
    protected void initClass() {
        super.initClass();
        songs = new ArrayList<>();
        screenWidth = ToolUtils.getWidth(this);
        // Fixes the header at a 57:36 ratio of the screen width. For example, 1080 * 36 / 57 is
        // 682 after integer division.
        headHeight = screenWidth * 36 / 57;
        setPageSize(20);
    }

    @Override
    protected void findViews() {
        super.findViews();
        findLayerViews();
        headBehavior = (BehaviorHead) findViewById(R.id.layout_head);
        headImage = (FrescoDraweeView) findViewById(R.id.iv_head);
        frontImage = (ImageView) findViewById(R.id.image_front);
        backView = findViewById(R.id.backview);
        focusButton = (TextView) findViewById(R.id.tv_fcous);
        focusLoading = (ProgressBar) findViewById(R.id.fcous_loading);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Passing null gives the refresh layout no pull-to-refresh view.
        refreshLayout.setRefreshView(null);
        // Pushes the list container down by the header height so the first row starts below the
        // header.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewFlipper.getLayoutParams();
        params.topMargin = headHeight;
        viewFlipper.setLayoutParams(params);

        // Loads now unless this channel is waiting for the lookup, which happens only when the
        // intro and the image are both empty; in that case callback 4 calls loadBackground.
        if(!hasEmptyIntro || !TextUtils.isEmpty(channal.getImage())){
            loadBackground();
        }

        backView.setBackgroundColor(Color.TRANSPARENT);
        helpButton.setVisibility(View.VISIBLE);
        // The header starts at headHeight, the base that the overscroll listener stretches from.
        ViewGroup.LayoutParams parms = headBehavior.getLayoutParams();
        parms.height = headHeight;
        headBehavior.setLayoutParams(parms);
    }

    /**
     * Fetches the large image, blurs a copy on a background thread, and puts the result in
     * frontImage; the title and the sharp header image are set straight away without waiting. The
     * subscriber's bitmap belongs to the image pipeline and is valid only during the callback, so
     * a mutable ARGB_8888 copy is what gets handed to the AsyncTask.
     */
    private void loadBackground(){
        FrescoUtil.getBitmap(ToolUtils.getBigPhotoUri(channal.getImage()),this, new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                if(bitmap == null) return;
                final Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888,true);
                new AsyncTask(){

                    @Override
                    protected Object doInBackground(Object[] params) {
                        return blurBitmap((Bitmap[]) params);
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        applyBlur((Bitmap)o);
                    }

                    protected Bitmap blurBitmap(Bitmap... bitmaps) {
                        try {
                            // Blurs with radius 15; any exception is logged and gives null, which
                            // leaves frontImage unchanged.
                            Bitmap blurredBitmap = new StackBlurManager(bitmaps[0]).processNatively(15);
                            return blurredBitmap;
                        }catch (Exception e){
                            e.printStackTrace();
                            return null;
                        }
                    }

                    // Called from onPostExecute on the main thread. The unblurred copy is recycled
                    // only after a blurred result has been shown.
                    protected void applyBlur(Bitmap result) {
                        super.onPostExecute(result);
                        if (result != null) {
                            frontImage.setImageBitmap(result);
                            copy.recycle();
                        }
                    }
                }.execute(new Bitmap[]{copy});
            }

            // A failed load is ignored; the title and header image below are still set.
            @Override
            protected void onFailureImpl(DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> dataSource) {

            }
        });
        titleView.setText(channal.getName());
        headImage.setImageURI(channal.getImage());
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        headBehavior.setOnInterceptTouchListener(new BehaviorHead.InterceptTouchListener() {
            @Override
            public void onInterceptTouchEvent(CoordinatorLayout coordinatorLayout, View view, MotionEvent ev) {
                // A tap counts only on ACTION_UP, inside the bottom strip of the header one title
                // bar tall, and while the list has scrolled less than one title bar. With
                // headHeight 682 and a 144 title bar, y must lie between 538 and 682.
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    if (ev.getY() < headHeight && ev.getY() > headHeight - getResources().getDimension(R.dimen.title_bar)) {
                        if (computeScrollY(refreshLayout.getRecyclerView()) < getResources().getDimension(R.dimen.title_bar)) {
                            //判断点击的是左侧还是右侧
                            if (ev.getX() < screenWidth / 2) {
                                // Rebuilds songs from the loaded items and starts playback at
                                // index 0; nothing plays when either list is empty.
                                ChannalStats.onPlayAllClick();
                                replaceSongs(items);
                                if (items.size() > 0 && songs.size() > 0) {
                                    PlayerController.playSongList(songs, 0, true);
                                    openPlayPage();
                                }
                            } else {
                                // A request is sent only when the device is online and the user is
                                // logged in; otherwise a toast or the login screen is shown.
                                ChannalStats.onFollowClick();
                                if (!ToolUtils.checkNetwork(ChannalDetailActivity2.this)) {
                                    showToast(R.string.err_no_net);
                                    return;
                                }
                                if (!MyApplication.getMyApplication().isLogin) {
                                    toLogin();
                                    return;
                                }
                                // Shows the spinner and disables the button until callback 1, 2 or
                                // 3 enables it again.
                                setFocusLoading(true);
                                // The selected state means the channel is followed; callback 1
                                // sets it and callback 2 clears it.
                                if (focusButton.isSelected()) {
                                    ((ChannelFollowTask)logic).unfollow(channal.getChannalId());
                                } else {
                                    ((ChannelFollowTask)logic).follow(channal.getChannalId());
                                }
                                focusButton.setEnabled(false);
                            }
                        }
                    }
                }
            }

            @Override
            public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed) {

            }
        });

        refreshLayout.setOverScrollChangeListener(new com.linfaxin.recyclerview.overscroll.OverScrollController.OverScrollChangeListener() {
            @Override
            public void onOverScrollChanged(int y) {
                ViewGroup.LayoutParams parms = headBehavior.getLayoutParams();
                // Overscroll stretches the header by y pixels and a y of 0 restores it; a negative
                // y leaves it unchanged.
                if (y >= 0) {
                    parms.height = headHeight + y;
                    headBehavior.setLayoutParams(parms);
                }
            }
        });

        // An empty listener still makes the loading view clickable, so it takes taps that would
        // otherwise reach the views beneath it.
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        refreshLayout.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The blur fades in as the list scrolls. With headHeight 682 and a 144 title bar,
                // top is 538, so scrollY 269 sets alpha 0.5. Past top, alpha is held at 1.
                float top = headHeight - getResources().getDimension(R.dimen.title_bar);
                if(computeScrollY(refreshLayout.getRecyclerView()) < top){
                    frontImage.setAlpha(computeScrollY(refreshLayout.getRecyclerView()) /top);
                }else{
                    frontImage.setAlpha(1f);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    @Override
    public void OnNoticeCollect() {
        super.OnNoticeCollect();
        if(MyApplication.getMyApplication().isLogin){
            ((ChannalDetailAdapter)adapter).notifyDataSetChanged();
        }
    }

    /**
     * Each resume redraws the list and, when logged in and online, asks for the follow status
     * again. In every other case the button is just shown without a request.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (MyApplication.getMyApplication().isLogin) {
            ((ChannalDetailAdapter)adapter).notifyDataSetChanged();
            if(ToolUtils.checkNetwork(ChannalDetailActivity2.this)) {
                setFocusLoading(true);
                ((ChannelFollowTask)logic).checkFollowStatus(channal.getChannalId());
            }else{
                setFocusLoading(false);
            }
        }else{
            setFocusLoading(false);
        }
    }

    /**
     * Type 1 shows the unfollow text without an icon, type 2 shows the follow text with its icon,
     * type 3 shows the failure message, and type 4 takes the fetched channel. Types 1 to 3 all
     * hide the spinner and enable the button again.
     */
    @Override
    public void onLogicCallback(LogicResult result, int type) {
        super.onLogicCallback(result, type);
        switch (type) {
            case 1://关注专属频道
                setFocusLoading(false);
                focusButton.setText(getString(R.string.unfcous_channal));
                focusButton.setCompoundDrawables(null,null,null,null);
                focusButton.setSelected(true);
                focusButton.setEnabled(true);
                break;
            case 2://取消关注频道
                setFocusLoading(false);
                focusButton.setText(getString(R.string.fcous_channal));
                focusButton.setSelected(false);
                focusButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.channal_fcous,0,0,0);
                focusButton.setEnabled(true);
                break;
            case 3://操作失败
                setFocusLoading(false);
                showToast(result.getMessage());
                focusButton.setEnabled(true);
                break;
            case 4://获取频道成功
                // Replacing the field also changes what toGetDataList checks, so lookups end once
                // this channel has an image.
                channal = (ChannalInfo) result.getReturnObject();
                ((ChannalDetailAdapter) adapter).setChannal(channal);
                loadBackground();
                break;

        }
    }


    /**
     * Keeps the order of items. Each toSong parses ids, so one item with a bad id throws and stops
     * the rebuild.
     */
    private void replaceSongs(ArrayList<ChannalSong> items) {
        songs.clear();
        for (int i = 0; i < items.size(); i++) {
            songs.add(items.get(i).toSong());
        }
    }

    @Override
    protected String getNoDataText() {
        return "此频道内暂无歌曲";
    }

    @Override
    public void OnLoginSuccess() {
        super.OnLoginSuccess();
        if (ToolUtils.checkNetwork(ChannalDetailActivity2.this)) {
            setFocusLoading(true);
            ((ChannelFollowTask)logic).checkFollowStatus(channal.getChannalId());
        }else{
            setFocusLoading(false);
        }
    }

    /**
     * Shows exactly one of the button and the spinner at a time.
     */
    private void setFocusLoading(boolean loading) {
        if (loading) {
            focusButton.setVisibility(View.GONE);
            focusLoading.setVisibility(View.VISIBLE);
        } else {
            focusButton.setVisibility(View.VISIBLE);
            focusLoading.setVisibility(View.GONE);
        }
    }


    /**
     * Estimates how far the list has scrolled as headHeight plus the first visible position times
     * a row height, minus the bottom edge of the first child. It uses the second child's height
     * when there are more than two children, the first child's height when there are exactly two,
     * and 0 otherwise. For example, headHeight 682, position 3, height 200 and bottom 150 give 682
     * + 600 - 150 = 1132.
     */
    private int computeScrollY(RecyclerView recycler) {
        LinearLayoutManager manager = (LinearLayoutManager) recycler.getLayoutManager();
        //可视的第一个view
        View item = manager.getChildAt(0);
        int top = manager.findFirstVisibleItemPosition();
        int bottom = manager.getDecoratedBottom(item);
        //多个item时：headHeight + position * h - bottom
        if (recycler.getChildCount() > 2) {
            int h = recycler.getChildAt(1).getHeight();
            return headHeight + top * h - bottom;
        } else if (recycler.getChildCount() > 1) {
            return headHeight + top * item.getHeight() - bottom;
        } else {
            return 0;
        }
    }
}
