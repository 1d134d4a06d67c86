/*
 * Header row for one section of a visitor's works list. It shows a title with a count and, on tap,
 * reports which section was opened, then opens a list activity for that user. The adapter sets
 * songType, userId and userName through setters before a tap. Type 18 opens UserJoinActiveActivity
 * with the id and name, and every other value opens OtherWorksActivity with WORK_TYPE, USER_ID and
 * USER_NAME.
 */
package com.dalvotix.client.myhome.visitor.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.doki.DokiEventReporter;
import com.dalvotix.client.live_audio.base.BaseViewHolder2;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.ui.OtherWorksActivity;
import com.dalvotix.client.myhome.visitor.MyHomeReportUtils;
import com.dalvotix.client.myhome.visitor.active.UserJoinActiveActivity;

/**
 * 类概述:处理专辑cell,所有作品cell的点击事件
 */
public class SongEntryHolder extends BaseViewHolder2<Song> implements View.OnClickListener {
    private TextView titleText;
    /**
     * Stays -1 until setSongType is called; a tap at -1 sends no report and passes WORK_TYPE -1.
     */
    private int songType = -1;//处理点击事件的时候用到
    private int userId;
    private String userName;

    public SongEntryHolder (View rootView){
        super(rootView);
        titleText = (TextView) rootView.findViewById(R.id.song_title_tv);
        rootView.setOnClickListener(this);
    }
    @Override
    public void bind(Song object, int position) {

    }

    public void bindTitle(String title,int count){
        //带上数目
        titleText.setText(String.format("%s%s",title,String.format("(%s)",count)));
    }

    public void setUserId(int uid) {
        this.userId = uid;
    }

    public void setUserName(String uname) {
        this.userName = uname;
    }

    @Override
    public void onClick(View v) {
        // Types 9, 10, 11, 16, 12 and 14 each report their own tag and then continue to the shared
        // navigation below; unlisted types skip the report.
        switch (songType){
            case 9:
                MyHomeReportUtils.reportHomepageWorkMore("yc");
                break;
            case 10:
                MyHomeReportUtils.reportHomepageWorkMore("fc");
                break;
            case 11:
                MyHomeReportUtils.reportHomepageWorkMore("bz");
                break;
            case 16:
                MyHomeReportUtils.reportHomepageWorkMore("album");
                break;
            case 12:
                MyHomeReportUtils.reportHomepageWorkMore("mv");
                break;
            case 14:
                MyHomeReportUtils.reportHomepageWorkMore("songList");
                break;
            case 18:
               Intent intent = new Intent(v.getContext(), UserJoinActiveActivity.class);
                intent.putExtra("id",userId);
                intent.putExtra("name",userName);
                v.getContext().startActivity(intent);
                DokiEventReporter.reportHomepageActivityMore();
                // Returning here keeps type 18 from also opening OtherWorksActivity.
                return;
        }
        KGLog.d("点击跳转 SongType:"+songType);
        Intent intent = new Intent(v.getContext(), OtherWorksActivity.class);
        intent.putExtra("WORK_TYPE",songType);
        intent.putExtra("USER_ID",userId);
        intent.putExtra("USER_NAME",userName);
        v.getContext().startActivity(intent);
    }

    public void setSongType(int songType) {
        this.songType = songType;
    }
}
