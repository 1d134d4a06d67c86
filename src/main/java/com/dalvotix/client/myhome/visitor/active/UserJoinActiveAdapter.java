/*
 * Binds each JoinActive entry to a row showing its cover, a sentence naming the work and the
 * activity, the entry number and the vote count. Tapping the row opens FarmTopicActivity with a
 * Topic built from the entry's activity URL and image, then reports the participation event.
 * Tapping the cover opens the video detail screen for video entries, and for all others starts
 * playback and opens the player. Both click handlers read the entry held in data and the context
 * held in contextRef at the moment of the click.
 */
package com.dalvotix.client.myhome.visitor.active;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.jalratia.wsing.template.common.adapter.TempletViewHolder;
import com.zaltatro.common.player.PlayerController;
import com.dalvotix.client.R;
import com.dalvotix.client.active.entity.JoinActive;
import com.dalvotix.client.doki.DokiEventReport;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

/**
 * 用户参加活动的作品
 */

public class UserJoinActiveAdapter extends TempletRecyclerViewAdapter {

    private String userName;
    public UserJoinActiveAdapter(Context context, ArrayList<JoinActive> list,String TAG,String name) {
        super(context, list,TAG);
        this.userName= name;
    }

    @Override
    public TempletViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new JoinActiveViewHolder(inflater.inflate(R.layout.item_user_active_info,parent,false));
    }
    public class JoinActiveViewHolder extends TempletViewHolder<JoinActive>{
        private FrescoDraweeView cover;
        private TextView activeName;
        private TextView workNo;
        private TextView supportCount;
        public JoinActiveViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews(View view) {
            cover = (FrescoDraweeView) view.findViewById(R.id.iv_photo);
            activeName = (TextView) view.findViewById(R.id.active_name);
            workNo = (TextView) view.findViewById(R.id.work_no);
            supportCount = (TextView) view.findViewById(R.id.support_count);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the activity URL and the image come from the entry; the other
                    // constructor arguments are fixed constants.
                    Topic topic=new Topic("-1","",data.getActUrl(),data.getImg(),-1L,null);
                    // The cover image is also used as the share image for the topic page.
                    topic.setShareImageUrl(data.getImg());
                    Intent intent1=new Intent();
                    intent1.setClass((Context) contextRef.get(), FarmTopicActivity.class);
                    intent1.putExtra("topic",topic);
                    ((Context) contextRef.get()).startActivity(intent1);
                    // The event is reported after the topic screen has been started.
                    DokiEventReport.reportParticipateActivity();
                }
            });
            cover.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {

                // Song type 7 is treated as a video and opens the MV detail screen by entry id;
                // any other type takes the audio path.
                if(data.getSongType()==7){
                    // 视频
                    ActivityUtils.toMvDetail((Context)contextRef.get(),data.getId());
                }else{
                    String url = data.getUrl();
                    try {
                        // The song id is the file name at the end of the play URL. For
                        // .../12345.mp3 the text between the last slash and the last dot is 12345,
                        // which is then parsed. A null URL, a name without a dot after the slash,
                        // or a name that is not numeric throws, and the catch below swallows it,
                        // so nothing plays.
                        int songId = Integer.parseInt(url.substring(url.lastIndexOf("/")+1,url.lastIndexOf(".")));
                        Song song = new Song();
                        song.setId(songId);
                        // Type 1 maps to the yc kind, and every other non-video type maps to fc.
                        song.setType(data.getSongType()==1?"yc":"fc");
                        PlayerController.startSong(song);
                        // The cast requires the context to be an Activity. If it is not, the cast
                        // throws after playback has already started, and the catch swallows the
                        // exception.
                        ActivityUtils.toPlayerActivity((Activity) contextRef.get());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } });
        }

        @Override
        protected void bindView(int position) {
            cover.setImageURI(data.getImg());
            // Type 7 picks the video word and any other type picks the song word, matching the
            // routing in the cover click handler.
            activeName.setText("TA的"+(data.getSongType()==7?"视频":"歌曲")+"《"+data.getSongName()+"》正在参与活动\""+data.getActName()+"\"");
            workNo.setText("No."+data.getNumber());
            supportCount.setText("票数: "+data.getVoteNumber());
        }
    }
}
