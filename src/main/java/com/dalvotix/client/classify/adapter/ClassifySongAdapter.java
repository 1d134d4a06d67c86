/*
 * Shows a category's songs in a RecyclerView, one row per song. Each VH is wired once and filled
 * by bindData from the song at its adapter position, with skin colours marking the song now
 * playing. A row tap records a play event, queues the whole list from that row and opens the
 * song's detail or player screen. The "more" button reuses one song menu dialog held by the
 * adapter. Unlike the other song adapters here, setSongs refreshes the view itself, and a null
 * type only skips the category log.
 */
package com.dalvotix.client.classify.adapter;

import android.app.Activity;
import android.content.Context;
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
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.classify.ClassifyStatistics;
import com.dalvotix.client.classify.model.Type;
import com.dalvotix.client.dialog.SongMenuDialog2;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ClassifySongAdapter extends BasePathAdapter {

    /**
     * Weak so the adapter does not keep the context alive; get() yields null after it is
     * collected.
     */
    private WeakReference<Context> contextRef;
    private LayoutInflater inflater;
    private ArrayList<Song> songs;
    /**
     * One dialog serves all rows: it is built on the first "more" tap and retargeted with setSong
     * after that.
     */
    private SongMenuDialog2 songDialog;
    /**
     * May be null: both click handlers skip addClassifyLog when it is.
     */
    private Type type;//分类模型类

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position argument is ignored; the holder reads its own adapter position.
        bindItem((VH)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createVH(parent, viewType);
    }

    public ClassifySongAdapter(Context context, ArrayList<Song> songs, Type type, PathInfo pathInfo) {
        super(pathInfo);
        // setSongs calls notifyDataSetChanged, which is safe here because no observers are
        // registered during construction.
        setSongs(songs);
        contextRef = new WeakReference<>(context);
        inflater = LayoutInflater.from(context);
        this.type = type;
    }

    public VH createVH(ViewGroup parent, int position) {
        // The adapter is passed as the row's PathInfo.
        return new VH(inflater.inflate(R.layout.item_classify_song_item, parent, false) , this);
    }

    public void setSongs(ArrayList<Song> songs) {
        // A null list is replaced by an empty one, so the count drops to 0 rather than failing.
        if (songs == null) {
            this.songs = new ArrayList<>();
        } else {
            this.songs = songs;
        }
        // Refreshes every row after each swap, so callers need not notify on their own.
        notifyDataSetChanged();
    }

    public void bindItem(VH holder, int position) {
        holder.bindData();
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    public class VH extends BasePathVH {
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
                    // The play statistic is sent first, before the play pages are marked and
                    // playback starts.
                    ClassifyStatistics.recommendPlay();//分类统计点击播放事件
                    markPlayPages(outerAdapter().songs);
                    // Playback starts at the tapped row's layout position within the full list.
                    // For example, the first row gives index 0 and the whole list plays in order.
                    PlayerController.playSongList(songs, getLayoutPosition(), true);
                    // Opens the screen for the song at the same index that was just sent to the
                    // player.
                    ToolUtils.toMusicDetailOrPlayer((Context) contextRef.get(),songs.get(getLayoutPosition()));
                    if (type != null) {
                        MyApplication.getInstance().addClassifyLog(type);//分类统计播放次数
                    }
                }
            });
            setupListeners();
        }

        private void setupListeners() {
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // song stays null until the holder is first bound, so early taps are ignored.
                    if (song == null) {
                        return;
                    }
                    if(songDialog == null){
                        // No comment callback is attached to this dialog, unlike in the other song
                        // adapters.
                        songDialog = new SongMenuDialog2((Activity) contextRef.get(), song,"");
                    }else{
                        songDialog.setSong(song);
                    }
                    songDialog.show();
                    if (type != null) {
                        MyApplication.getInstance().addClassifyLog(type);
                    }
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
            // Reads the song by adapter position on every bind, which also refreshes the song used
            // by the "more" button.
            song = songs.get(getAdapterPosition());
            songNameView.setText(song.getName());
            // Only "yc" shows the tag; any other type hides it.
            if ("yc".equals(song.getType())) {
                originTagView.setVisibility(View.VISIBLE);
            } else {
                originTagView.setVisibility(View.GONE);
            }
            // With no user, the picture and singer are cleared.
            if (song.getUser() != null) {
                pic.setImageURI(song.getUser().getPhoto());
                singerView.setText(song.getUser().getName());
            } else {
                pic.setImageDrawable(null);
                singerView.setText("");
            }

            // The playing song is matched by key equality. Its name and singer take c8 from the
            // skin; other rows reset to t1 and t3, which is needed because rows are recycled. The
            // listeners view is left untouched.
            if (MyApplication.getInstance().getCurrentPlaySong() != null && MyApplication.getInstance().getCurrentPlaySong().getKey().equals(song.getKey())) {
                songNameView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                singerView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
            } else {
                songNameView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
                singerView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));
            }
        }

        /**
         * Gives the anonymous listener a named route to the outer adapter's songs.
         */
        final ClassifySongAdapter outerAdapter() {
            return ClassifySongAdapter.this;
        }
    }
}
