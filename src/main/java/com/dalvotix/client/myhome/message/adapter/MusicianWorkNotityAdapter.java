/*
 * Feeds a RecyclerView with musician work push notifications, one row per MusicianWorkPushEntity
 * in the list given to the constructor. onCreateViewHolder inflates a row into the inner VH, and
 * onBindViewHolder forwards to VH.bindData, which chooses between a song layout and an embedded
 * video player by the detail's song type. A tap on a row, or a jump from its video player, goes
 * through one click listener that opens a DJ song list, a video page, or queues a song and opens
 * the player. A confirmed long press removes the row from both the adapter list and the
 * application's saved copy.
 */
package com.dalvotix.client.myhome.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.zaltatro.android.player.PlayerFacade;
import com.zaltatro.coolshot.maven.mv.entity.VideoModel;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.adapter.BaseViewHolder;
import com.dalvotix.client.dj.DjListDetailActivity2;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.find.FriendsRelationship.event.RelationEvent;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.mv.ui.custom_view.Dynamic_MVS_JZVideoPlayerStandard;
import com.dalvotix.client.myhome.message.notify.MessageStatistics;
import com.dalvotix.client.push.entity.MusicianWorkPushEntity;
import com.dalvotix.client.setting.SettingPrefs;
import com.dalvotix.client.ums.SourcePathHelper;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.report.UmsEventReporter;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.LogoutDialog;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes PathInfo to BasePathAdapter; the adapter is itself handed to each VH and to
 * SourcePathHelper.getPrePath, so it must act as a PathInfo.
 */
public class MusicianWorkNotityAdapter extends BasePathAdapter {

    private Context context;
    /**
     * Stored by reference, not copied: VH.removeItem shrinks the caller's list too, and
     * getItemCount reads its size on every call.
     */
    private List<MusicianWorkPushEntity> entities;
    private LayoutInflater inflater;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    /**
     * Builds the inflater once from the given context; the same context also creates dialogs and
     * starts activities from the rows.
     */
    public MusicianWorkNotityAdapter(Context context, List<MusicianWorkPushEntity> list, PathInfo pathInfo) {
        super(pathInfo);
        this.entities = list;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Builds the Song that is queued for playback from the detail at position, with no null checks
     * on data or detail, so callers must pass a checked position. The id falls back to 0 unless
     * the song id string is non-empty and numeric per ToolUtils.isNumeric: "123" gives 123, while
     * "abc" or an empty string gives 0.
     */
    public Song createSong(int position) {
        int songId=0;

        if (!TextUtils.isEmpty(entities.get(position).getData().getDetail().getSongId()) && ToolUtils.isNumeric(entities.get(position).getData().getDetail().getSongId())){
            songId=Integer.parseInt(entities.get(position).getData().getDetail().getSongId());
        }

        Song newSong=new Song();
        newSong.setId(songId);
        newSong.setPlayPage(SourcePathHelper.getPrePath(this));
        newSong.setType(entities.get(position).getData().getDetail().getSongType());
        newSong.setName(entities.get(position).getData().getDetail().getSongName());
        return newSong;
    }

    public BaseViewHolder newViewHolder(ViewGroup parent, int viewType) {
        // Inflates with a null root, so the row's root layout parameters are not resolved against
        // the RecyclerView; the adapter is passed as the holder's PathInfo.
        return new VH(inflater.inflate(R.layout.item_system_message,null),this);
    }

    public void bindHolder(BaseViewHolder holder, int position) {
        holder.bindData(position);
    }

    @Override
    public int getItemCount() {
        return entities.size();
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so ids shift after a removal and are not stable.
        return position;
    }

    /**
     * Holds one row's views. The confirm dialog is created lazily on the first long press and then
     * reused by this holder.
     */
    private class VH extends BaseViewHolder {
        private FrescoDraweeView userHeadImg;
        private FrescoDraweeView coverIcon;
        private TextView timeText;
        private TextView songNameText;
        private TextView authorText;
        private TextView titleText;
        private ImageView playButton;
        private ImageView rightPic;
        private LinearLayout container;
        private RelativeLayout songLayout;
        private CardView sourceCard;
        private Dynamic_MVS_JZVideoPlayerStandard videoPlayer;
        private LogoutDialog dialog;

        public VH(View convertView, PathInfo pathInfo) {
            super(convertView, pathInfo);
            this.container = (LinearLayout) convertView.findViewById(R.id.viewx);
            this.userHeadImg = (FrescoDraweeView) convertView.findViewById(R.id.user_head_img);
            this.coverIcon = (FrescoDraweeView) convertView.findViewById(R.id.cover_icon);
            this.timeText = (TextView) convertView.findViewById(R.id.time);
            this.songNameText=(TextView)convertView.findViewById(R.id.song_name);
            this.authorText=(TextView)convertView.findViewById(R.id.author);
            this.titleText=(TextView)convertView.findViewById(R.id.title);
            this.playButton=(ImageView) convertView.findViewById(R.id.play_bt);
            this.rightPic=(ImageView) convertView.findViewById(R.id.right_pic);
            this.songLayout=(RelativeLayout)convertView.findViewById(R.id.song_rl);
            this.sourceCard=(CardView)convertView.findViewById(R.id.layourt_sorce);
            videoPlayer=(Dynamic_MVS_JZVideoPlayerStandard)convertView.findViewById(R.id.videoplayer2);

            // clickListener is a field initializer, which runs before this constructor body, so it
            // is already set here.
            this.container.setOnClickListener(this.clickListener);
            this.container.setOnLongClickListener(new View.OnLongClickListener(){

                @Override
                public boolean onLongClick(View v) {
                    // The confirm listener is replaced on each long press; removeItem reads the
                    // adapter position when it is confirmed, not when the dialog opened.
                    if (dialog==null){
                        dialog=new LogoutDialog(context);
                    }
                    dialog.setTitle("");
                    dialog.setExitText("");
                    dialog.setCancelText("");
                    dialog.setConfirmListener(new LogoutDialog.ConfirmListener(){
                        @Override
                        public void rightClick() {
                            removeItem();
                            // Refreshes the whole list rather than a single item, so positions
                            // rebind after removal.
                            notifyDataSetChanged();
                        }
                    });
                    dialog.show();
                    // Returning true consumes the long press, so the row's click listener does not
                    // also fire.
                    return true;
                }
            });
            // Both jump overloads ignore type and time and replay the row click, so a jump from
            // the player takes the same route as a tap on the row.
            videoPlayer.setJumpInterface(new Dynamic_MVS_JZVideoPlayerStandard.JumpCallback() {
                @Override
                public void onJump(int type) {
                    clickListener.onClick(convertView);
                }

                @Override
                public void onJump(int type, long time) {
                    clickListener.onClick(convertView);
                }
            });
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A separate Song from the one built by createSong; only the playback branch uses
                // it, to open the player screen.
                Song song=new Song();
                // Does nothing if the holder has no adapter position (negative while detached or
                // animating out) or if the entity, its data or its detail is null.
                if (VH.this.getAdapterPosition() < 0
                        || entities == null
                        || VH.this.getAdapterPosition() > entities.size()
                        || entities.get(VH.this.getAdapterPosition()) == null
                        || entities.get(VH.this.getAdapterPosition()).getData() == null
                        || entities.get(VH.this.getAdapterPosition()).getData().getDetail() == null
                ) {
                    return;
                }

                String songType = entities.get(VH.this.getAdapterPosition()).getData().getDetail().getSongType();
                String type = entities.get(VH.this.getAdapterPosition()).getData().getDetail().getType();
                if (!TextUtils.isEmpty(songType)){
                     song.setType(songType);
                }
                // The song type picks the target: a DJ song list screen, a video page chosen by
                // the detail type, or song playback in the final branch. The first matching
                // comparison wins.
                if ("".equals(songType) || "".equals(songType)){
                    Intent intent = new Intent(context, DjListDetailActivity2.class);
                    DJSongList songList = new DJSongList();
                    songList.setId(entities.get(VH.this.getAdapterPosition()).getData().getDetail().getSongId());
                    songList.setName(entities.get(VH.this.getAdapterPosition()).getData().getDetail().getSongName());
                    Bundle bundle = new Bundle();
                    // The song list carries only the id and name from the detail; the screen gets
                    // it under this bundle key, with index 1 and isSelf false.
                    bundle.putSerializable("djsonglist_bundle_data", songList);
                    intent.putExtras(bundle);
                    intent.putExtra("index", 1);
                    intent.putExtra("isSelf", false);
                    startActivity(intent);
                }else if ("".equals(songType)){
                    if (!TextUtils.isEmpty(type) && "videos".equals(type)){
                        // The mv id is parsed as an int; a parse failure is caught and printed, so
                        // the tap then opens nothing.
                        try {
                            UmsEventReporter.reportWholeVideoDetail(17);
                            ActivityUtils.toVideoRecordPlayerActivity(context,Integer.parseInt(entities.get(VH.this.getAdapterPosition()).getData().getDetail().getMvId()),entities.get(VH.this.getAdapterPosition()).getData().getDetail().getCover());
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else if (!TextUtils.isEmpty(type) && "video".equals(type)){
                        ActivityUtils.toMvDetail(context,entities.get(VH.this.getAdapterPosition()).getData().getDetail().getMvId());
                        MessageStatistics.reportNewSongMvClick();
                    }
                }else{
                    MessageStatistics.reportNewsSongDetail();
                    Song newSong = createSong(VH.this.getAdapterPosition());
                    markPlayPage(newSong);
                    // If this song is already the current one, it is re-queued only when the play
                    // mode is neither 3 nor 5; otherwise it is always queued.
                    if(MyApplication.getInstance().getCurrentPlaySong()!=null&&MyApplication.getInstance().getCurrentPlaySong().equals(newSong)){
                        int playMode = PlayerFacade.getPlayMode();
                        if (playMode != 3 && playMode != 5){
                            PlayerFacade.addToQueue(newSong);
                        }
                    }else{
                        PlayerFacade.addToQueue(newSong);
                    }
                    String songId = entities.get(VH.this.getAdapterPosition()).getData().getDetail().getSongId();
                    if (!TextUtils.isEmpty(songId)){
                        song.setId(Integer.parseInt(songId));
                    }

                    // The player screen gets the type, the id (when the id string is non-empty)
                    // and the bHaveMess flag.
                    song.setbHaveMess(true);
                    ToolUtils.playToActivity(context, song);
                }
            }
        };

        @Override
        public void bindData(int position) {
            // Returns before touching any view when the entity, its data or its list is null.
            if (entities == null || entities.get(position) == null || entities.get(position).getData() == null || entities.get(position).getData().getList() == null){
                return;
            }
            String songType = entities.get(position).getData().getDetail().getSongType();
            String type = entities.get(position).getData().getDetail().getType();
            // The avatar comes from the list icon, requested at 200 by 200.
            userHeadImg.setCustomImgUrl(ToolUtils.getPhoto(entities.get(position).getData().getList().getIcon(),200,200));
            // Holders are recycled, so each branch sets visibility again: the first two show the
            // song layout with the default music background and differ only in the right picture,
            // the third shows the video card, and the last shows the song layout with the play
            // button and right picture hidden.
            if ("".equals(songType)){
                playButton.setVisibility(View.GONE);
                coverIcon.setBackgroundResource(R.drawable.newslist_newmusic_music);

                rightPic.setVisibility(View.VISIBLE);
                songLayout.setVisibility(View.VISIBLE);
                sourceCard.setVisibility(View.GONE);
            }else if("".equals(songType)){
                playButton.setVisibility(View.GONE);
                coverIcon.setBackgroundResource(R.drawable.newslist_newmusic_music);

                rightPic.setVisibility(View.GONE);
                songLayout.setVisibility(View.VISIBLE);
                sourceCard.setVisibility(View.GONE);
            }else if ("".equals(songType)){
                songLayout.setVisibility(View.GONE);
                sourceCard.setVisibility(View.VISIBLE);
            }else{
                sourceCard.setVisibility(View.GONE);
                songLayout.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
                rightPic.setVisibility(View.GONE);
                coverIcon.setBackgroundResource(R.drawable.newslist_newmusic_music);
            }
            // Sets up the embedded player: the cover becomes its thumbnail, the duration string is
            // parsed as a long, and the mv id and play path are passed on.
            if ("".equals(songType)){
                String cover = entities.get(position).getData().getDetail().getCover();
                if (!TextUtils.isEmpty(cover)) {
                    videoPlayer.setThrumImg(cover);
                }
                String duration = entities.get(position).getData().getDetail().getDuration();
                if (!TextUtils.isEmpty(duration)) {
                    videoPlayer.setPlayDuration(Long.parseLong(duration));
                }
                videoPlayer.setMVid(entities.get(position).getData().getDetail().getMvId());
                videoPlayer.setFo(SourcePathHelper.getPrePath(this));
                videoPlayer.setCanStartActivity(this);
                videoPlayer.setVisisble(true);
                videoPlayer.setVisisblePlayNum(false);
                if (SettingPrefs.isMvAutoPlay() && videoPlayer.currentState == 3) {
                    videoPlayer.setToolbarAnimation(false);
                } else {
                    videoPlayer.setToolbarAnimation(false);
                }
                if (!TextUtils.isEmpty(type) && "videos".equals(type)){
                    // The aspect rate is kept at 1 or more: a "videos" item takes it from its
                    // screen type, so a rate of 0.75 becomes 1, while a "video" item uses a fixed
                    // screen type of 4.
                    float rate = VideoModel.getRate(entities.get(position).getData().getDetail().getScreenType());
                    if(rate<1){
                        rate=1;
                    }
                    this.videoPlayer.setWH(rate);
                }

                if (!TextUtils.isEmpty(type) && "video".equals(type)){
                    float rate = VideoModel.getRate(4);
                    if(rate<1){
                        rate=1;
                    }
                    this.videoPlayer.setWH(rate);
                }
            }else{
                // Rows other than video ones show the cover image, song name and author from the
                // detail.
                coverIcon.setImageURI(entities.get(position).getData().getDetail().getCover());
                songNameText.setText(entities.get(position).getData().getDetail().getSongName());
                this.authorText.setText(entities.get(position).getData().getDetail().getAuthor());
            }
            // The add time string is parsed as a long and formatted by ToolUtils.toUTCString; an
            // empty value leaves the time text unchanged.
            String addtime = entities.get(position).getData().getDetail().getAddtime();
            if (!TextUtils.isEmpty(addtime)){
                this.timeText.setText(ToolUtils.toUTCString(Long.parseLong(addtime)));
            }
            // The title text is filled from the detail's icon field.
            this.titleText.setText(entities.get(position).getData().getDetail().getIcon());
        }

        /**
         * Removes the entry at the current adapter position from the adapter list, then removes
         * the same index from the list the application stores and saves it, which assumes both
         * lists keep the same order.
         */
        public void removeItem(){
            if (getAdapterPosition()>=0 && getAdapterPosition()<MusicianWorkNotityAdapter.this.entities.size()){
                MusicianWorkNotityAdapter.this.entities.remove(getAdapterPosition());
                ArrayList<MusicianWorkPushEntity> pushEntities = (ArrayList<MusicianWorkPushEntity>) MyApplication.getMyApplication().getObjectJOFU().getObject();
                if (pushEntities!=null){
                    pushEntities.remove(getAdapterPosition());
                    MyApplication.getMyApplication().getObjectJOFU().saveObject(pushEntities);
                }

            }
            // Once the adapter list is empty, posts RelationEvent(6) on the default EventBus; this
            // check runs even when no entry was removed.
            if (MusicianWorkNotityAdapter.this.entities.size()==0){
                EventBus.getDefault().post(new RelationEvent(6));
            }
        }
    }
}
