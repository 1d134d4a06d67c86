/*
 * Lists a category's songs inside a recommendation screen, one row per song, using the same row
 * layout as the plain song adapter. bindData fills each row from its adapter position, and the
 * playing song is coloured with green text. A row tap sends statistics and a click report, queues
 * the whole list from that row and opens the player screen. The avatar opens the singer's visitor
 * page. The "more" button shows a shared song menu dialog whose comment callback is the adapter.
 * setSongs refreshes all rows, and type must be non-null because every click handler uses it.
 */
package com.dalvotix.client.classify.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.jalratia.wsing.template.common.adapter.BasePathVH;
import com.jalratia.wsing.base.contract.PathInfo;
import com.zaltatro.common.player.PlayerController;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.classify.ClassifyStatistics;
import com.dalvotix.client.classify.model.Type;
import com.dalvotix.client.dialog.SongMenuDialog2;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.ums.events.PageEvents;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ClassifySongAdapterInRec extends BasePathAdapter {

    /**
     * Held weakly; get() returns null once the context is gone, and the visitor page and colour
     * lookups read it at use time.
     */
    private WeakReference<Context> contextRef;
    private LayoutInflater inflater;
    private ArrayList<Song> songs;
    /**
     * A single dialog for all rows, created lazily and then repointed at whichever song was
     * tapped.
     */
    private SongMenuDialog2 songDialog;
    /**
     * Both the row tap and the "more" tap use it with no null check, so it must be set.
     */
    private Type type;//分类模型类

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder ignores position and reads its own adapter position.
        bindItem((VH)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createVH(parent, viewType);
    }

    public ClassifySongAdapterInRec(Context context, ArrayList<Song> songs, Type type, PathInfo pathInfo) {
        super(pathInfo);
        // A null list is stored as an empty one; the refresh this triggers is harmless during
        // construction.
        setSongs(songs);
        contextRef = new WeakReference<>(context);
        inflater = LayoutInflater.from(context);
        this.type = type;
    }

    public VH createVH(ViewGroup parent, int position) {
        // Passes the adapter as the holder's PathInfo.
        return new VH(inflater.inflate(R.layout.item_classify_song_item, parent, false) , this);
    }

    public void setSongs(ArrayList<Song> songs) {
        if (songs == null) {
            this.songs = new ArrayList<>();
        } else {
            this.songs = songs;
        }
        // Each new list redraws all rows, so callers need not notify separately.
        notifyDataSetChanged();
    }

    public void bindItem(VH holder, int position) {
        holder.bindData();
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    public class VH extends BasePathVH<Object> {
        private FrescoDraweeView pic;
        private TextView songNameView;
        private TextView originTagView;
        private TextView singerView;
        private TextView listenersView;
        private ImageView moreButton;

        private Song song;

        public VH(View itemView , PathInfo pathInfo) {
            super(itemView, pathInfo);
            initViews(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The statistic is sent with the category's style before any playback work.
                    ClassifyStatistics.sortSubscriptionPlay(type.getStyle());//分类统计点击播放歌曲事件
                    markPlayPages(outerAdapter().songs);//埋点播放
                    // Reports the tapped song's id converted to a string, taken from the same
                    // index that playback starts from.
                    PageEvents.reportClick1050(songs.get(getLayoutPosition()).getId()+"");
                    // Plays the whole list starting at the tapped layout position. For example,
                    // the fourth row gives index 3.
                    PlayerController.playSongList(songs, getLayoutPosition(), true);
                    // Opens the player screen rather than a detail screen, using the holder as the
                    // source.
                    ActivityUtils.toPlayerActivity(VH.this);
                    MyApplication.getInstance().addClassifyLog(type);//分类统计播放次数
                }
            });
            setupListeners();
        }

        private void setupListeners() {
            // Uses the song from the last bind and does nothing when it has no user.
            pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (song == null || song.getUser() == null) {
                        return;
                    }
                    // Passes the user id and the user object together, with the holder as the
                    // source of the navigation.
                    ActivityUtils.toVisitorActivity(contextRef.get(), song.getUser().getId(), song.getUser(), VH.this);
                }
            });
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing to show before the first bind.
                    if (song == null) {
                        return;
                    }
                    if(songDialog == null){
                        songDialog = new SongMenuDialog2((Activity) contextRef.get(), song,"");
                    }else{
                        songDialog.setSong(song);
                    }
                    // The click report is sent before the dialog is shown.
                    PageEvents.reportClick1051();
                    songDialog.show();
                    // The callback is reset to the adapter on every tap, after show(), so it is
                    // always the adapter whichever row opened the dialog.
                    songDialog.setCommentCallback(ClassifySongAdapterInRec.this);
                    MyApplication.getInstance().addClassifyLog(type);
                }
            });
        }

        private void initViews(View view) {
            pic = view.findViewById(R.id.pic);
            songNameView = view.findViewById(R.id.songname);
            originTagView = view.findViewById(R.id.origin_tag);
            singerView = view.findViewById(R.id.singer);
            listenersView = view.findViewById(R.id.listeners);
            moreButton = view.findViewById(R.id.play_more);
        }

        public void bindData() {
            // Refreshes the song that both the avatar and "more" listeners read.
            song = songs.get(getAdapterPosition());
            songNameView.setText(song.getName());
            // Only "yc" shows the tag; any other type hides it.
            if ("yc".equals(song.getType())) {
                originTagView.setVisibility(View.VISIBLE);
            } else {
                originTagView.setVisibility(View.GONE);
            }
            // Without a user, the avatar and singer text are cleared so that a recycled row does
            // not keep the previous singer.
            if (song.getUser() != null) {
                pic.setImageURI(song.getUser().getPhoto());
                singerView.setText(song.getUser().getName());
            } else {
                pic.setImageDrawable(null);
                singerView.setText("");
            }

            // Compares keys to find the playing song, which gets green name and singer text. Other
            // rows get the primary and secondary text colours back, since rows are recycled.
            if (MyApplication.getInstance().getCurrentPlaySong() != null && MyApplication.getInstance().getCurrentPlaySong().getKey().equals(song.getKey())) {
                songNameView.setTextColor(ResourcesCompat.getColor(contextRef.get().getResources(), R.color.colorTextGreen, null));
                singerView.setTextColor(ResourcesCompat.getColor(contextRef.get().getResources(), R.color.colorTextGreen, null));
            } else {
                songNameView.setTextColor(ResourcesCompat.getColor(contextRef.get().getResources(), R.color.colorTextPrimary, null));
                singerView.setTextColor(ResourcesCompat.getColor(contextRef.get().getResources(), R.color.colorTextSecondary, null));
            }
        }

        /**
         * Used by the row listener to reach the outer adapter's song list.
         */
        final ClassifySongAdapterInRec outerAdapter() {
            return ClassifySongAdapterInRec.this;
        }
    }
}
