/*
 * Shows one cell of a grid video: the shooter's name, avatar, badge and follow button, or a
 * replace action, and routes taps on them. bind must run first, because it looks up the child
 * views and installs the replace and profile listeners that setPort and the other methods rely on.
 * setPort then stores the cell data and fills those views. Later, updateFollowState and
 * setReplaceVisible adjust them. Follow taps report the shooter id and current state to the
 * GridsLayout listener instead of changing any state here.
 */
package com.dalvotix.client.videorecord.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.report.UmsEventReporter;
import com.dalvotix.client.videorecord.utils.VideoRecordUtils;
import com.dalvotix.client.videorecord.ui.VideoRecordPlayerActivity;
import com.dalvotix.client.videorecord.widget.GridsLayout;
import com.dalvotix.client.widget.FrescoDraweeView;

public class GridsItem extends RelativeLayout {
    private GridPort port;
    private ViewGroup replaceLayout;
    private ViewGroup followLayout;
    private FrescoDraweeView followUserIcon;
    private TextView followUserTv;
    private TextView followTv;
    private TextView userTv;
    private TextView replaceTv;
    private ImageView userVerifyIcon;
    private GridsLayout.OnGridItemChangeListener followListener;
    private int position;
    private int boundPosition;

    public GridsItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GridsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridsItem(Context context) {
        super(context);
    }

    /**
     * position is read again when the replace button is tapped, so a later bind changes which rule
     * applies; status is fixed inside each listener it creates.
     */
    public void bind(final GridsLayout.OnGridItemChangeListener listener, final int position, final int status) {
        this.position = position;
        boundPosition = position;
        followListener = listener;

        replaceTv = (TextView) findViewById(R.id.replaceTv);
        userTv = (TextView) findViewById(R.id.userTv);
        replaceLayout = (ViewGroup) findViewById(R.id.replaceLayout);
        followLayout = (ViewGroup) findViewById(R.id.followLayout);
        followUserIcon = (FrescoDraweeView) findViewById(R.id.followUserIcon);
        followUserTv = (TextView) findViewById(R.id.followUserTv);
        followTv = (TextView) findViewById(R.id.followTv);
        userVerifyIcon = (ImageView) findViewById(R.id.user_v);

        replaceTv.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The event is reported on every tap, before the status is checked.
                UmsEventReporter.reportWholeRecordPage(3);
                // Statuses 1 to 3 (under review), -1 (rejected), -2 (deleted) and -3 (taken down)
                // only show a toast; any status not listed does nothing.
                switch (status){
                    case 3:
                    case 2:
                    case 1:
                        ToolUtils.showToast(getContext() , "视频审核中，暂时不能操作哦");
                        break;
                    case 0:
                        // Position 0 cannot be replaced, and a user who is not logged in inside
                        // the player activity is sent to login. Otherwise recording starts with
                        // this port's column and row counts, grid id and full port list.
                        if(GridsItem.this.position == 0){
                            ToolUtils.showToast(getContext() , "视频主人未开放合拍哦");
                            return;
                        }
                        if(!MyApplication.getInstance().isLogin && getContext() instanceof VideoRecordPlayerActivity){
                            ((VideoRecordPlayerActivity)getContext()).toLogin();
                            return;
                        }
                        VideoRecordUtils.getInstance().startRecordFromContext(getContext() , port.columns , port.rows , port.gridId , port.ports);
                        break;
                    case -1:
                        ToolUtils.showToast(getContext() , "视频审核不通过，暂时不能操作哦");
                        break;
                    case -2:
                        ToolUtils.showToast(getContext() , "视频已删除，暂时不能操作哦");
                        break;
                    case -3:
                        ToolUtils.showToast(getContext() , "视频已下架，暂时不能操作哦");
                        break;
                }
            }
        });
        // All three open the shooter's profile through visitorClickListener.
        followUserTv.setOnClickListener(visitorClickListener);
        followUserIcon.setOnClickListener(visitorClickListener);
        userTv.setOnClickListener(visitorClickListener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public GridPort getPort() {
        return port;
    }

    public void setPort(GridPort port) {
        this.port = port;

        // Only a shooter with a positive ID counts; otherwise the name and follow controls are
        // hidden and no follow click is bound here.
        if (port.shooter != null && port.shooter.ID > 0){
            userTv.setText(port.shooter.NN);
            userTv.setVisibility(View.VISIBLE);
            setReplaceLayout(View.VISIBLE);
            HonorPicLoader.loadHonorPic(port.shooter.Bigv,userVerifyIcon);
            followUserIcon.setImageURI(port.shooter.I);
            followUserTv.setText("@"+port.shooter.NN);
            if (MyApplication.getInstance().isLogin){
                // A logged-in viewer's own cell gets no follow label and no follow click.
                if (UserApi.getUserId() == port.shooter.ID) {
                    followTv.setVisibility(View.INVISIBLE);
                }else {
                    // isFollow == 1已经关注该视频作者，不显示。
                    if ( port.shooter.isFollow == 1){
                        followTv.setVisibility(View.INVISIBLE);
                    }else {
                        followTv.setVisibility(View.VISIBLE);
                    }
                    // setFollow makes the button visible again and sets the label that the click
                    // handler reads.
                    setFollow(port.shooter.isFollow);
                    bindFollowClick();
                }
            }else {
                if ( port.shooter.isFollow == 1){
                    followTv.setVisibility(View.INVISIBLE);
                }else {
                    followTv.setVisibility(View.VISIBLE);
                }
                setFollow(port.shooter.isFollow);
                bindFollowClick();
            }
        }else {
            userTv.setVisibility(View.INVISIBLE);
            setReplaceLayout(View.INVISIBLE);
        }
    }

    /**
     * A value of 1 means already followed and gives the label 已关注 at 0.8 alpha; any other value
     * gives 关注 at full alpha. The label text is what the click handler treats as the follow state.
     */
    private void setFollow(int isFollow){
        followTv.setVisibility(VISIBLE);
        if ( isFollow == 1){
            followTv.setAlpha(0.8f);
            followTv.setText("已关注");
        }else {
            followTv.setAlpha(1f);
            followTv.setText("关注");
        }
    }
    private void bindFollowClick(){
        // Each call replaces the earlier listener, so binding on every setPort does not stack
        // handlers.
        followTv.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                UmsEventReporter.reportVideoDetailFollow();
                // The current label decides the value sent: 1 when already followed, 0 when not.
                // The label then changes only through updateFollowState or setPort.
                if (followTv.getText().equals("已关注")){
                    if (followListener != null){
                        followListener.onItemChanged(v , port.shooter.ID , 1);
                    }
                }else if ( followTv.getText().equals("关注")){
                    if (followListener != null){
                        followListener.onItemChanged(v , port.shooter.ID , 0);
                    }
                }
            }
        });
    }

    /**
     * @param visible [true显示重录模式,false显示默认状态]
     */
    public void setReplaceVisible(boolean visible) {
        // The replace and follow layouts are exclusive: one is VISIBLE and the other GONE.
        if (visible) {
            replaceLayout.setVisibility(VISIBLE);
            followLayout.setVisibility(GONE);
        } else {
            followLayout.setVisibility(VISIBLE);
            replaceLayout.setVisibility(GONE);
        }
    }

    /**
     * Ignored unless a port with a positive shooter ID is set and id matches that shooter.
     */
    public void updateFollowState(int followState , int id) {
      if (port!=null && port.shooter != null && port.shooter.ID > 0){
            if (id == port.shooter.ID){
                setFollow(followState);
            }
        }
    }

    private void setReplaceLayout( int visibility){
        followUserIcon.setVisibility(visibility);
        followUserTv.setVisibility(visibility);
        followTv.setVisibility(visibility);
    }

    /**
     * Created with the view but reads port at tap time, so it uses the shooter from the most
     * recent setPort.
     */
    private DebouncedClickListener visitorClickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            ActivityUtils.toVisitorActivity(getContext() , port.shooter.ID , null);
        }
    };
}
