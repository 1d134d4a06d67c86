/*
 * Renders a section title row with an icon and a more button on a user's home page, and sends a
 * tap on the row to the screen that matches the section's work type. The owner sets it up through
 * setters and bindData, so workType, userId, userName, user and leadEntity must be set before a
 * tap for the resulting intent to carry them. A tap does nothing once hideOriginalSongs has hidden
 * the button. initLeaderView can also inflate a guide overlay from a view stub and report when it
 * is dismissed.
 */
package com.dalvotix.client.myhome.visitor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.doki.DokiEventReport;
import com.dalvotix.client.leaders.LeaderManager;
import com.dalvotix.client.leaders.entity.LeaderEntity;
import com.dalvotix.client.live_audio.base.KKBaseViewHolder;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.ui.OtherWorksActivity;
import com.dalvotix.client.myhome.visitor.MyHomeReportUtils;
import com.dalvotix.client.myhome.visitor.active.UserJoinActiveActivity;
import com.dalvotix.client.myhome.visitor.entity.LeadEntity;
import com.dalvotix.client.myhome.visitor.ui.VisitorAboutActivity;
import com.dalvotix.client.util.DisplayUtil;
import com.ypy.eventbus.EventBus;

public class WorkSongTitleViewHold extends KKBaseViewHolder<Song> implements View.OnClickListener {

    private TextView titleView;
    private View originalSongsButton;
    /**
     * Defaults to -1, which matches no case, so a tap opens the works list without sending a
     * report.
     */
    private int workType=-1;
    private View topView;
    private ImageView iconView;
    private LeadEntity leadEntity;
    private User user;
    private int userId;
    private String userName;

    private View stubView;

    public WorkSongTitleViewHold(View itemView, PathInfo pathInfo) {
        super(itemView,pathInfo);
        initViews();
    }

    /**
     * topMargin is given in dp and converted to pixels on the top view's existing layout params.
     */
    public WorkSongTitleViewHold(View itemView, PathInfo pathInfo, int topMargin) {
        super(itemView,pathInfo);
        initViews();
        ViewGroup.MarginLayoutParams params= (ViewGroup.MarginLayoutParams) topView.getLayoutParams();
        params.topMargin= DisplayUtil.dip2px(getContext(),topMargin);
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    private void initViews() {
        titleView=(TextView) rootView.findViewById(R.id.song_title_tv);
        originalSongsButton=rootView.findViewById(R.id.bt_farm_original_songs);
        topView=rootView.findViewById(R.id.topView);
        iconView=(ImageView)rootView.findViewById(R.id.icon);
        rootView.setOnClickListener(this);
    }

    @Override
    public void bindData(Song data, int position) {

    }

    @Override
    public void onClick(View v) {
        // Only a visible button makes the row clickable; INVISIBLE, as set by hideOriginalSongs,
        // or GONE both stop here.
        if(originalSongsButton.getVisibility()!=View.VISIBLE){
            return;
        }
        // Cases 7, 9 and 6 only send a report and then fall through to the shared works-list
        // intent below; cases 11 and 18 open their own screens and return.
        switch (workType){
            case 7://Mv
                MyHomeReportUtils.reportHomepageWorkMore("mv");
                break;
            case 9:
                MyHomeReportUtils.reportHomepageWorkMore("album");//专辑
                break;
            case 6:
                MyHomeReportUtils.reportHomepageWorkMore("yc");
                break;
            //参与活动
            case 11:
                Intent intent = new Intent(v.getContext(), UserJoinActiveActivity.class);
                intent.putExtra("id", userId);
                intent.putExtra("name", userName);
                startActivity(intent);
                DokiEventReport.reportHomepageActivityMore();
                return;
            case 18:
                // Without a user set, a tap on this type is ignored.
                if(user!=null) {
                    Intent aboutIntent = new Intent(v.getContext(),VisitorAboutActivity.class);
                    aboutIntent.putExtra("user", user);
                    startActivity(aboutIntent);
                    // Replaces the default exit animation with a fade-out, which needs an Activity
                    // context.
                    if (getContext() instanceof Activity) {
                        ((Activity) getContext()).overridePendingTransition(0, R.anim.visitor_fade_out);
                    }
                }

                return;
        }
        KGLog.d("点击跳转 SongType:" + workType);
        // The works list receives the work type, the user id and name, and the bound lead entity,
        // which is null if bindData was never called.
        Intent intent =new Intent(v.getContext(),OtherWorksActivity.class);
        intent.putExtra("WORK_TYPE",(int)workType);
        intent.putExtra("USER_ID",userId);
        intent.putExtra("USER_NAME",userName);
        intent.putExtra("LEADENTITY", leadEntity);
        startActivity(intent);
    }

    public void setWorkType(int workType){
        this.workType=workType;
    }

    public void bindData(String pTitle,int pCount,int pResId,LeadEntity leadEntity){
        this.leadEntity = leadEntity;
        if(pCount>0){
            titleView.setText(pTitle);
        }else {
            titleView.setText(pTitle);
        }
        iconView.setImageResource(pResId);
    }

    public void hideOriginalSongs(){
        originalSongsButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Same dp-to-pixel conversion as the three-argument constructor, for holders that already
     * exist.
     */
    public void setTopMargin(int topMargin){
        ViewGroup.MarginLayoutParams params= (ViewGroup.MarginLayoutParams) topView.getLayoutParams();
        params.topMargin= DisplayUtil.dip2px(getContext(),topMargin);
    }

    public void setUser(User user) {
        this.user=user;
    }


    public void initLeaderView(){
        // A ViewStub leaves the hierarchy once inflated, so later calls find null here and reuse
        // the stubView kept from the first call.
        ViewStub stub = (ViewStub) rootView.findViewById(R.id.view_stub);
        if (stub != null) {
            stubView = stub.inflate();
        }

        LeaderManager.getInstance().showLead(stubView, new LeaderManager.DismissCallback() {
            @Override
            public void onDismiss() {
                LeaderManager.getInstance().endShow("NAME_MUSICIAN", 1);
                EventBus.getDefault().post(new LeaderEntity("NAME_MUSICIAN", 1, 1));
            }
        });
    }
}
