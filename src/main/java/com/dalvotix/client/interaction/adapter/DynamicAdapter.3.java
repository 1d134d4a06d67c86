package com.dalvotix.client.interaction.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.share3.ShareListener;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.api.AlbumSongsLoader;
import com.dalvotix.client.api.PlaylistSongsLoader;
import com.dalvotix.client.dj.DjListDetailActivity2;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.interaction.InteractionUmengStats;
import com.dalvotix.client.interaction.entity.ActiveObject;
import com.dalvotix.client.interaction.entity.AlbumObject;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.interaction.entity.InAD;
import com.dalvotix.client.interaction.entity.SongListObject;
import com.dalvotix.client.interaction.entity.SubjectObject;
import com.dalvotix.client.interaction.entity.TopicObject;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.subject.report.SubjectReporter;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Binds the dynamic list into typed view holders. Each ad card kind has its own holder class, and
 * the view type chosen for a row must agree with its payload class.
 */
public class DynamicAdapter extends BasePathAdapter implements ShareListener {
    private ArrayList<Dynamic> dynamics;
    protected final LayoutInflater inflater;
    /**
     * Held weakly so the adapter does not keep the activity alive. get() returns null after the
     * activity is collected.
     */
    private final WeakReference<Activity> activityRef;
    private final int fromType;
    protected long lastId;
    private DynamicActionListener listener;

    
    /**
     * Callbacks for user actions on a feed item. Each receives the item and its position in the
     * list.
     */
    public interface DynamicActionListener {
        void onItemClick(Dynamic dynamic, int position);
        void onDelete(Dynamic dynamic, int position);
        void onDynamicReport(Dynamic dynamic, int position);
    }


    public class ADActiveVH extends AdBaseVH{
        private FrescoDraweeView coverView;
        private InAD adData;
        private ActiveObject active;

        public ADActiveVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            initViews(itemView);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The data index is worked out at click time, not captured at bind, so rows
                    // removed above this one since binding don't shift it onto the wrong item.
                    confirmRemoveInAd(dynamic, adData, getDataPosition(getAdapterPosition()));
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InteractionUmengStats.reportContentRecommendClick(adData.getContent_name());
                    Topic topic = new Topic(active.getContent_id(), active.getTitle(), active.getUrl(), active.getImg(), -1L, "");
                    Intent intent = new Intent();
                    intent.setClass(activityRef.get(), FarmTopicActivity.class);
                    intent.putExtra("topic", topic);
                    startActivity(intent);
                }
            });
        }

        private void initViews(View v) {
            coverView = (FrescoDraweeView) v.findViewById(R.id.iv_icon);
        }

        @Override
        public void updateExpandState(int position) {
            // Caching the bound item in fields lets the click listeners, which are created once in
            // the constructor, act on whatever item this holder shows at click time rather than
            // the first one bound.
            dynamic = dynamics.get(position);
            adData = dynamic.getmInAD();

            // The title row collapses when the ad has no title, so an empty header never takes up
            // space.
            if (!TextUtils.isEmpty(adData.getTitle())) {
                titleView.setText(adData.getTitle());
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }


            // The cast assumes the view type chosen for this row matches the payload type; any
            // other payload throws ClassCastException here.
            active = (ActiveObject) adData.getData();

            // The slogan line is hidden when empty and shown with its text otherwise. Visibility
            // is reset on every bind so recycled holders don't keep the previous card's state.
            if (TextUtils.isEmpty(adData.getSlogan())) {
                contentView4.setVisibility(View.GONE);
            } else {
                contentView4.setVisibility(View.VISIBLE);
                contentView4.setText(adData.getSlogan());
            }
            // An empty image URL falls back to the bundled default cover instead of leaving the
            // view blank.
            if (TextUtils.isEmpty(active.getImg())) {
                coverView.setImageResId(R.drawable.cover_default_pic);

            } else {
                coverView.setImageURI(active.getImg());
            }
        }

    }


    public class ADTopicVH extends AdBaseVH{
        private FrescoDraweeView coverView;
        private InAD adData;
        private TopicObject topic;

        public ADTopicVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            initViews(itemView);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmRemoveInAd(dynamic, adData, getDataPosition(getAdapterPosition()));
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InteractionUmengStats.reportContentRecommendClick(adData.getContent_name());
                    // The local Topic shadows the field of the same name, so the field must be
                    // reached through ADTopicVH.this.
                    Topic topic = new Topic(ADTopicVH.this.topic.getContent_id(), ADTopicVH.this.topic.getTitle(), ADTopicVH.this.topic.getUrl(), ADTopicVH.this.topic.getImg(), -1L, "");
                    Intent intent = new Intent();
                    intent.setClass(activityRef.get(), FarmTopicActivity.class);
                    intent.putExtra("topic", topic);
                    startActivity(intent);
                }
            });
        }

        private void initViews(View v) {
            coverView = (FrescoDraweeView) v.findViewById(R.id.iv_icon);
        }

        @Override
        public void updateExpandState(int position) {
            dynamic = dynamics.get(position);
            adData = dynamic.getmInAD();
            if (!TextUtils.isEmpty(adData.getTitle())) {
                titleView.setText(adData.getTitle());
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }


            // The cast assumes the row's view type matches a TopicObject payload; any other
            // payload throws ClassCastException.
            topic = (TopicObject) adData.getData();

            if (TextUtils.isEmpty(adData.getSlogan())) {
                contentView4.setVisibility(View.GONE);
            } else {
                contentView4.setVisibility(View.VISIBLE);
                contentView4.setText(adData.getSlogan());
            }
            // An empty image URL falls back to the bundled default cover.
            if (TextUtils.isEmpty(topic.getImg())) {
                coverView.setImageResId(R.drawable.cover_default_pic);
            } else {
                coverView.setImageURI(topic.getImg());
            }
        }

    }


   public class ADAlbumVH extends AdBaseVH implements AlbumSongsLoader.AlbumSongsCallback {
        private TextView nameView,ownerView;
        private FrescoDraweeView playBg,songlistBg;
       private TextView createTimeView;
       private ImageView albumImage,playButton;
       private RelativeLayout playLayout;
        private InAD adData;
        private AlbumObject album;

        /**
         * Songs arrive only after the first play tap, which just starts the load. Storing them on
         * the dynamic lets later taps skip the loader. Setting currentSongFrom after starting
         * playback lets isPlayingFrom and the play icon recognise this card on the next bind.
         */
        @Override
        public void onSongsLoaded(ArrayList<Song> list, String categoryName) {
            prepareSongs(list);
            dynamic.setSonglistSongs(list);
            PlayerController.playSongList(list, 0, true);
            MyApplication.getInstance().currentSongFrom = album.getContent_id();
        }

        @Override
        public void onLoadFailed(String tmpKey, String error) {
                ToastUtils.show(getContext(), error);
        }

       /**
        * Returns false when nothing is playing or no source has been recorded. A null songlistId
        * throws NullPointerException once both are present, so callers must pass a non-null id.
        */
       private boolean isPlayingFrom(String songlistId) {
           String songFrom=MyApplication.getInstance().currentSongFrom;
           if(MyApplication.getInstance().getCurrentPlaySong()==null||TextUtils.isEmpty(songFrom))return false;
           return songlistId.equals(MyApplication.getInstance().currentSongFrom);
       }

        public ADAlbumVH(View itemView,PathInfo pathInfo) {
            super(itemView,pathInfo);
            initViews(itemView);
            TextView musicTv=(TextView) itemView.findViewById(R.id.musicTv);
            musicTv.setText("专辑");
            // The debounced listener keeps a quick double tap from starting two loads or
            // restarting playback twice.
            playLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
             public void onDebouncedClick(View v) {
                    // A tap that arrives before the first bind has no album yet and is ignored.
                    if(album==null)return;
                    // A missing or empty cached list means the songs were never loaded. Playback
                    // then begins in onSongsLoaded, not here.
                    if(dynamic.getSongListSongs()==null||dynamic.getSongListSongs().isEmpty()){
                        // The song list is fetched asynchronously and delivered to this holder's
                        // callbacks.
                        AlbumSongsLoader.getInstance().loadAlbumSongs(album.getContent_id(), "MyApplication", ADAlbumVH.this);
                        return;
                    }
                    // The same card tapped again while its list is the current source steps the
                    // player instead of restarting the list from index 0.
                    if(isPlayingFrom(album.getContent_id())){
                        if(PlayerController.hasPrevious()){
                            PlayerController.next();
                        }else{
                            PlayerController.isPreparing();
                            DynamicAdapter.this.reportPlayEvent(dynamic);
                        }
                        // Re-recorded in every branch so the global source keeps pointing at this
                        // album for isPlayingFrom checks.
                        MyApplication.getInstance().currentSongFrom = album.getContent_id();
                    }else{
                        DynamicAdapter.this.reportPlayEvent(dynamic);
                        PlayerController.playSongList(dynamic.getSongListSongs(), 0, true);
                        MyApplication.getInstance().currentSongFrom = album.getContent_id();
                    }
                }
            });

           closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InteractionUmengStats.reportContentRecommendClick(adData.getContent_name());
                    confirmRemoveInAd(dynamic, adData, getDataPosition(getAdapterPosition()));
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DJSongList songList = new DJSongList();
                    songList.setId(album.getContent_id());
                    songList.setPhotoUrl(album.getImg());
                    songList.setName(album.getTitle());
                    // Only the id of the built DJSongList reaches the detail screen; the path
                    // labels are passed alongside it.
                    ActivityUtils.toAlbumDetailActivity(ADAlbumVH.this,songList.getId(),new String[]{"互动","互动动态"});
                }
            });
        }

        private void initViews(View v) {
            playBg = (FrescoDraweeView) v.findViewById(R.id.play_bg);
            nameView = (TextView) v.findViewById(R.id.songlist_name);
            ownerView = (TextView) v.findViewById(R.id.tv_owner);
            songlistBg = (FrescoDraweeView) v.findViewById(R.id.songlist_bg);
            createTimeView = (TextView)v.findViewById(R.id.tv_album_create_time);
            albumImage = (ImageView) v.findViewById(R.id.album_img);
            playButton= (ImageView) v.findViewById(R.id.play);
            playLayout = (RelativeLayout) v.findViewById(R.id.playLayout);
        }


        @Override
        public void updateExpandState(int position) {
            dynamic = dynamics.get(position);
            adData = dynamic.getmInAD();
            titleView.setText(adData.getTitle());
            // The cast assumes the row's view type matches an AlbumObject payload; any other
            // payload throws ClassCastException.
            album = (AlbumObject) adData.getData();

            if (TextUtils.isEmpty(adData.getSlogan())) {
                contentView4.setVisibility(View.GONE);
            } else {
                contentView4.setVisibility(View.VISIBLE);
                contentView4.setText(adData.getSlogan());
            }
            nameView.setText(album.getTitle());
            playBg.setImageURI(album.getImg());
            if (TextUtils.isEmpty(album.getUser())) {
                ownerView.setVisibility(View.GONE);
            } else {
                ownerView.setVisibility(View.VISIBLE);
                ownerView.setText(album.getUser());
            }
            songlistBg.loadResizedImage(album.getImg(),20);
            // The icon is recomputed on every bind because holders are recycled. A holder last
            // showing the playing card would otherwise keep its icon on a different card.
            if(isPlayingFrom(album.getContent_id())){
                if(PlayerController.hasPrevious()){
                    playButton.setImageResource(R.drawable.pause_dynamic_shadow_6999);
                }else{
                    playButton.setImageResource(R.drawable.play_dynamic_shadow_6999);
                }
            }else{
                playButton.setImageResource(R.drawable.play_dynamic_shadow_6999);
            }
        }

    }


    public class ADSonglistVH extends AdBaseVH implements PlaylistSongsLoader.PlaylistSongsCallback {
        private TextView nameView,ownerView;
        private FrescoDraweeView playBg,songlistBg;
       private TextView createTimeView;
       private ImageView albumImage,playButton;
       private RelativeLayout playLayout;
        private InAD adData;
        private SongListObject songList;

        /**
         * Same flow as the album card: the first tap only loads. Caching the list on the dynamic
         * and recording the source lets later taps and binds see this playlist as the one playing.
         */
        @Override
        public void onSongsLoaded(ArrayList<Song> list, String categoryName) {
            prepareSongs(list);
            dynamic.setSonglistSongs(list);
            PlayerController.playSongList(list, 0, true);
            MyApplication.getInstance().currentSongFrom = songList.getContent_id();
        }

        @Override
        public void onLoadFailed(String tmpKey, String error) {
                ToastUtils.show(getContext(), error);
        }

       private boolean isPlayingFrom(String songlistId) {
           String songFrom=MyApplication.getInstance().currentSongFrom;
           if(MyApplication.getInstance().getCurrentPlaySong()==null||TextUtils.isEmpty(songFrom))return false;
           return songlistId.equals(MyApplication.getInstance().currentSongFrom);
       }

        public ADSonglistVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            initViews(itemView);
            // The debounced listener keeps repeated taps from triggering duplicate loads or
            // playback restarts.
            playLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
             public void onDebouncedClick(View v) {
                    // Ignores taps that arrive before the first bind has set the playlist.
                    if(songList == null)return;
                    // With no cached songs, playback waits for onSongsLoaded instead of starting
                    // here.
                    if(dynamic.getSongListSongs()==null||dynamic.getSongListSongs().isEmpty()){
                        PlaylistSongsLoader.getInstance().loadPlaylistSongs(songList.getContent_id(), "MyApplication", ADSonglistVH.this);
                        return;
                    }
                    // Re-tapping the card whose playlist is the current source steps the player
                    // rather than replaying from the first song.
                    if(isPlayingFrom(songList.getContent_id())){
                        if(PlayerController.hasPrevious()){
                            PlayerController.next();
                        }else{
                            PlayerController.isPreparing();
                            DynamicAdapter.this.reportPlayEvent(dynamic);
                        }
                        MyApplication.getInstance().currentSongFrom = songList.getContent_id();
                    }else{
                        DynamicAdapter.this.reportPlayEvent(dynamic);
                        PlayerController.playSongList(dynamic.getSongListSongs(), 0, true);
                        MyApplication.getInstance().currentSongFrom = songList.getContent_id();
                    }
                }
            });

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmRemoveInAd(dynamic, adData, getDataPosition(getAdapterPosition()));
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InteractionUmengStats.reportContentRecommendClick(adData.getContent_name());
                    DJSongList songList = new DJSongList();
                    // The local DJSongList shadows the field songList, so the ad payload is
                    // reached through ADSonglistVH.this.
                    songList.setId(ADSonglistVH.this.songList.getContent_id());
                    songList.setPhotoUrl(ADSonglistVH.this.songList.getImg());
                    songList.setName(ADSonglistVH.this.songList.getTitle());
                    Intent intent = new Intent(activityRef.get(), DjListDetailActivity2.class);
                    SingBaseCompatActivity.putPlayData(intent, "互动", "互动动态");
                    Bundle data = new Bundle();
                    // The detail activity receives the list as a Serializable under this key, plus
                    // a fromWhere marker set to "inAD".
                    data.putSerializable("djsonglist_bundle_data", songList);
                    intent.putExtras(data);
                    intent.putExtra("fromWhere", "inAD");
                    startActivity(intent);
                }
            });
        }

        private void initViews(View v) {
            playBg = (FrescoDraweeView) v.findViewById(R.id.play_bg);
            songlistBg = (FrescoDraweeView) v.findViewById(R.id.songlist_bg);
            nameView = (TextView) v.findViewById(R.id.songlist_name);
            ownerView = (TextView) v.findViewById(R.id.tv_owner);
            createTimeView = (TextView)v.findViewById(R.id.tv_album_create_time);
            albumImage = (ImageView) v.findViewById(R.id.album_img);
            playButton= (ImageView) v.findViewById(R.id.play);
            playLayout = (RelativeLayout) v.findViewById(R.id.playLayout);
        }


        @Override
        public void updateExpandState(int position) {
            dynamic = dynamics.get(position);
            adData = dynamic.getmInAD();
            titleView.setText(adData.getTitle());
            // The cast assumes the row's view type matches a SongListObject payload; any other
            // payload throws ClassCastException.
            songList = (SongListObject) adData.getData();

            if (TextUtils.isEmpty(adData.getSlogan())) {
                contentView4.setVisibility(View.GONE);
            } else {
                contentView4.setVisibility(View.VISIBLE);
                contentView4.setText(adData.getSlogan());
            }
            nameView.setText(songList.getTitle());
            playBg.setImageURI(songList.getImg());
            if (TextUtils.isEmpty(songList.getUser())) {
                ownerView.setVisibility(View.GONE);
            } else {
                ownerView.setVisibility(View.VISIBLE);
                ownerView.setText(songList.getUser());
            }
            songlistBg.loadResizedImage(songList.getImg(),20);

            // Recomputed on each bind so a recycled holder never carries the icon state of the
            // card it showed before.
            if(isPlayingFrom(songList.getContent_id())){
                if(PlayerController.hasPrevious()){
                    playButton.setImageResource(R.drawable.pause_dynamic_shadow_6999);
                }else{
                    playButton.setImageResource(R.drawable.play_dynamic_shadow_6999);
                }
            }else{
                playButton.setImageResource(R.drawable.play_dynamic_shadow_6999);
            }
        }

    }


    public class ADSubjectVH extends AdBaseVH {
        private FrescoDraweeView coverView;
        private TextView subjectTitle;
        private TextView moreButton;
        private TextView joinButton;
        private InAD adData;
        private SubjectObject subject;

        public ADSubjectVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            initViews(itemView);
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks before the first bind have no subject and do nothing.
                    if(subject == null)return;
                    InteractionUmengStats.reportContentRecommendClick(adData.getContent_name());
                    ActivityUtils.toSubjectList(activityRef.get(), 2);
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(subject == null)return;
                    InteractionUmengStats.reportContentRecommendClick(adData.getContent_name());
                    ActivityUtils.toSubjectDetail(activityRef.get(), subject.getContent_id(), subject.getImg());
                    // The subject event is reported only for these two fromType values; the
                    // content click above is reported for every source.
                    if (fromType == 5 || fromType == 6) {
                        SubjectReporter.reportEvent(subject.getTitle());
                    }
                }
            });
        }

        private void initViews(View v) {
            moreButton = (TextView) v.findViewById(R.id.more_btn);
            coverView = (FrescoDraweeView) v.findViewById(R.id.iv_icon);
            subjectTitle = (TextView) v.findViewById(R.id.title);
            joinButton = (TextView) v.findViewById(R.id.join);
        }

        @Override
        public void updateExpandState(int position) {
            dynamic = dynamics.get(position);
            adData = dynamic.getmInAD();
            titleView.setText(adData.getTitle());
            // The cast assumes the row's view type matches a SubjectObject payload; any other
            // payload throws ClassCastException.
            subject = (SubjectObject) adData.getData();

            if (TextUtils.isEmpty(adData.getSlogan())) {
                contentView4.setVisibility(View.GONE);
            } else {
                contentView4.setVisibility(View.VISIBLE);
                contentView4.setText(adData.getSlogan());
            }
            // An empty image URL falls back to the bundled default cover.
            if (TextUtils.isEmpty(subject.getImg())) {
                coverView.setImageResId(R.drawable.cover_default_pic);
            } else {
                coverView.setImageURI(subject.getImg());
            }
            // The subject title is shown wrapped in '#' on both sides.
            subjectTitle.setText("#" + subject.getTitle() + "#");
            joinButton.setText(String.format("-  阅读量 :%s -", subject.getPv()));
        }

    }

    /**
     * Shared base for all in-feed ad cards. It looks up the title, slogan and close views that
     * every ad layout must contain. Subclasses call super first, so these fields are set before
     * their own initViews and listeners run. A layout lacking one of these ids leaves its field
     * null.
     */
    public abstract class AdBaseVH extends BaseVH {

        protected TextView contentView4;
        protected ImageView closeButton;
        protected TextView titleView;

        public AdBaseVH(View itemView,PathInfo pathInfo) {
            super(itemView, pathInfo);
            contentView4 = (TextView) itemView.findViewById(R.id.content);
            closeButton = (ImageView) itemView.findViewById(R.id.close);
            titleView = (TextView) itemView.findViewById(R.id.tv_top_title);
        }
    }

}
