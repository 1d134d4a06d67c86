/*
 * Shows one contest entry of a user, with a cover, a sentence naming the work and the activity,
 * the entry number and the vote count. bindJoinActive stores the JoinActive that both click
 * handlers read, so it must run before any click. A tap on the row reports the event and opens the
 * activity page as a Topic; a tap on the cover opens an MV or starts playing an audio work.
 */
package com.dalvotix.client.myhome.visitor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.player.PlayerController;
import com.dalvotix.client.R;
import com.dalvotix.client.active.entity.JoinActive;
import com.dalvotix.client.doki.DokiEventReport;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.live_audio.base.KKBaseViewHolder;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.jalratia.wsing.base.contract.PathInfo;

public class VisitorActiveViewHolder extends KKBaseViewHolder<Song> {

    private JoinActive joinActive;
    private FrescoDraweeView coverImage;
    private TextView nameText;
    private TextView workNoText;
    private TextView supportCountText;

    private WorkSongVisitorAdapter.EventReporter listener;


    public VisitorActiveViewHolder(View parent, final WorkSongVisitorAdapter.EventReporter listener, PathInfo pathInfo) {
        super(parent, pathInfo);
        this.listener = listener;
        coverImage = (FrescoDraweeView) parent.findViewById(R.id.iv_photo);
        nameText = (TextView) parent.findViewById(R.id.active_name);
        workNoText = (TextView) parent.findViewById(R.id.work_no);
        supportCountText = (TextView) parent.findViewById(R.id.support_count);

        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reports the tap with the entry's id before navigating.
                    listener.report("参赛作品", "", joinActive.getId());
                }

                // The Topic carries id "-1" and the activity URL and image; the same image is also
                // set as the share image.
                Topic topicInfo = new Topic("-1", "", joinActive.getActUrl(), joinActive.getImg(), -1L, null);
                topicInfo.setShareImageUrl(joinActive.getImg());
                Intent intent = new Intent();
                intent.setClass(context, FarmTopicActivity.class);
                intent.putExtra("topic", topicInfo);
                startActivity(intent);

                DokiEventReport.reportHomepageActivity();
            }
        });

        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Song type 7 is opened by id as an MV; any other type is played as audio.
                if(joinActive.getSongType()==7){//MV
                    ActivityUtils.toMvDetail(context,joinActive.getId());
                }else {//音频作品
                    try {
                        String url = joinActive.getUrl();
                        // The song id is the file name between the last '/' and the last '.', e.g.
                        // ".../12345.mp3" gives 12345; a null URL, a missing dot or a non-numeric
                        // name throws, and the catch below logs it so nothing plays.
                        int songId = Integer.parseInt(url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf(".")));
                        Song s = new Song();
                        s.setId(songId);
                        // Type 1 maps to "yc"; every other non-MV type maps to "fc".
                        s.setType(joinActive.getSongType()==1?"yc":"fc");
                        PlayerController.startSong(s);
                        // The cast needs an Activity context; otherwise the ClassCastException
                        // lands in the same catch, after startSong has already run.
                        ActivityUtils.toPlayerActivity((Activity) context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void bindJoinActive(JoinActive entity, String nickeName, int index) {
        joinActive = entity;

        coverImage.setImageURI(entity.getImg());
        // Switches between video and song using the same type-7 check as the cover tap.
        nameText.setText("TA的" + (entity.getSongType()==7?"视频":"歌曲") + "《" + entity.getSongName() + "》正在参与活动\"" + entity.getActName() + "\"");
        workNoText.setText("No." + entity.getNumber());
        supportCountText.setText("票数: " + entity.getVoteNumber());
    }

    @Override
    public void bindData(Song data, int position) {
    }
}
