/*
 * Shows one contest entry on a visitor's home page and handles its two taps. bindActive stores a
 * JoinActive and fills the cover, title line, entry number and vote count. The click listeners are
 * created once in the constructor and read that stored entity when tapped. Tapping the row reports
 * to the listener and opens FarmTopicActivity for the activity. Tapping the cover opens MV detail
 * for song type 7, or otherwise builds a Song from the entry URL and starts playback. bindActive
 * must run before a tap can be handled, because both handlers read activeEntity.
 */
package com.dalvotix.client.myhome.visitor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.player.PlayerController;
import com.dalvotix.client.R;
import com.dalvotix.client.active.entity.JoinActive;
import com.dalvotix.client.doki.DokiEventReporter;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.live_audio.base.BaseViewHolder2;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

/**
 * 类概述:参赛作品
 */
public class ActiveSongHolder extends BaseViewHolder2<Song> {

    private FrescoDraweeView photo;
    private TextView activeName;
    private TextView workNo;
    private TextView supportCount;
    private VisitorWorkAdapter.ActionListener listener;
    /**
     * Assigned only in bindActive, so a recycled holder's listeners always act on the most
     * recently bound entry.
     */
    private JoinActive activeEntity;

    public ActiveSongHolder (View rootView,final VisitorWorkAdapter.ActionListener listener){
        super(rootView);
        this.listener = listener;
        photo = (FrescoDraweeView) rootView.findViewById(R.id.iv_photo);
        activeName = (TextView) rootView.findViewById(R.id.active_name);
        workNo = (TextView) rootView.findViewById(R.id.work_no);
        supportCount = (TextView) rootView.findViewById(R.id.support_count);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    // The listener is optional; when present it gets the fixed label, an empty
                    // string and the entry id.
                    listener.onAction("参赛作品","",activeEntity.getId());
                }
                // The Topic carries only the activity URL and image from the entry, and the same
                // image is reused as the share image below.
                Topic<Song> topic = new Topic<Song>("-1", "", activeEntity.getActUrl(), activeEntity.getImg(), -1, null);
                topic.setShareImageUrl(activeEntity.getImg());
                Intent intent = new Intent();
                intent.setClass(context, FarmTopicActivity.class);
                intent.putExtra("topic", topic);
                context.startActivity(intent);
                DokiEventReporter.reportHomepageActivity();
            }
        });
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 7 is the same value bindActive uses to label the entry as a video.
                if (activeEntity.getSongType() == 7) {
                    ActivityUtils.toMvDetail(context, activeEntity.getId());
                } else {
                    //这里拼歌曲对象，然后播放，跳到播放界面
                    try {
                        String songFullpath = activeEntity.getUrl();
                        // Example: a URL ending in "/12345.mp3" gives indexBegin just after the
                        // last slash and indexEnd at the last dot, so "12345" is parsed to 12345.
                        // A URL with no dot, a null URL or a non-numeric name throws here, and the
                        // catch below means nothing plays.
                        int indexBegin = songFullpath.lastIndexOf("/") + 1;
                        int indexEnd = songFullpath.lastIndexOf(".");
                        int songId = Integer.parseInt(songFullpath.substring(indexBegin, indexEnd));
                        Song currentPlay = new Song();
                        currentPlay.setId(songId);
                        // Song type 1 maps to "yc"; any other non-video type maps to "fc".
                        currentPlay.setType(activeEntity.getSongType() == 1 ? "yc" : "fc");
                        PlayerController.playSong(currentPlay);
                        // The cast needs context to be an Activity; if it throws, the catch runs
                        // after playSong has already been called.
                        ActivityUtils.toPlayerActivity((Activity) context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * Left empty; the adapter passes data to this holder through bindActive instead.
     */
    @Override
    public void bind(Song song, int position) {
    }

    public void bindActive(JoinActive active, String uname, int pos) {
        this.activeEntity = active;

        photo.setImageURI(active.getImg());
        // Example: type 7, song "A" and activity "B" give TA的视频《A》正在参与活动"B"; any other type uses
        // 歌曲 in place of 视频.
        activeName.setText("TA的" + (active.getSongType() == 7 ? "视频" : "歌曲") + "《" + active.getSongName() + "》" + "正在参与活动" + "\"" + active.getActName() + "\"");
        workNo.setText("NO." + active.getNumber());
        supportCount.setText("票数: " + active.getVoteNumber());

    }
}
