/*
 * Shows a category's songs in a RecyclerView, one row per entry of the songs list, in the "plus"
 * item layout. Each VH finds its row views once, then bindData fills them from the song at its
 * adapter position, adds spacing around the first row and highlights the row whose key matches the
 * currently playing song. Tapping a row plays the whole list from that row, records category
 * statistics and opens the detail or player screen. The "more" button opens one song menu dialog
 * that all rows share and retarget. setSongs does not refresh the view, so callers must notify the
 * adapter after swapping lists.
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
import com.zaltatro.android.player.PlayerFacade;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.classify.ClassifyStatistics;
import com.dalvotix.client.classify.model.Type;
import com.dalvotix.client.dialog.SongMenuDialog2;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.StatusBarHelper;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ClassifySiftSongAdapter extends BasePathAdapter {

    /**
     * Held weakly, so get() returns null once the context has been collected; click handlers and
     * colour lookups read it through get() at use time.
     */
    private WeakReference<Context> contextRef;
    private LayoutInflater inflater;
    private ArrayList<Song> songs;
    /**
     * Shared by every row: the first "more" tap creates it, and later taps point it at their own
     * song instead of building a new one.
     */
    private SongMenuDialog2 songDialog;
    /**
     * Both click handlers call type.getStyle() or addClassifyLog(type) without a null check, so a
     * non-null type is expected before any row is tapped.
     */
    private Type type;//分类模型类

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // position is not forwarded to the data; bindData looks up its song by the holder's own
        // adapter position.
        bindItem((VH)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType arrives in createVH as its unused position parameter; every row uses the same
        // layout.
        return createVH(parent, viewType);
    }

    public ClassifySiftSongAdapter(Context context, ArrayList<Song> songs, Type type, PathInfo pathInfo) {
        super(pathInfo);
        // A null list becomes an empty list here, so getItemCount returns 0 rather than throwing.
        setSongs(songs);
        contextRef = new WeakReference<>(context);
        inflater = LayoutInflater.from(context);
        this.type = type;
    }

    public VH createVH(ViewGroup parent, int position) {
        // The adapter itself is passed as the holder's PathInfo, which links each row to the
        // adapter's path.
        return new VH(inflater.inflate(R.layout.item_classify_song_item_plus, parent, false) , this);
    }

    /**
     * Keeps the caller's list reference rather than a copy, and calls no notify method, so later
     * changes to that list or a new list only appear after the caller notifies the adapter.
     */
    public void setSongs(ArrayList<Song> songs) {
        if (songs == null) {
            this.songs = new ArrayList<>();
        } else {
            this.songs = songs;
        }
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
                    // Marks the play pages with the whole list before playback is started from it.
                    markPlayPages(outerAdapter().songs);
                    // The row's layout position is the start index into the full list. For
                    // example, tapping the third row starts playback at index 2 and queues the
                    // rest of the list.
                    PlayerFacade.playList(songs, getLayoutPosition(), true);
                    ClassifyStatistics.recommendMusicPlay(type.getStyle());//分类统计点击播放歌曲事件
                    // Opens the screen for the same song that was just sent to the player.
                    ToolUtils.toMusicDetailOrPlayer(contextRef.get(),songs.get(getLayoutPosition()));
                    MyApplication.getInstance().addClassifyLog(type);//分类统计播放次数
                }
            });
            setupListeners();
        }

        private void setupListeners() {
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // song is only set by bindData, so a tap before the first bind does nothing.
                    if (song == null) {
                        return;
                    }
                    if(songDialog == null){
                        // The comment callback is attached only when the dialog is built, so it
                        // stays bound to the holder whose tap created it.
                        songDialog = new SongMenuDialog2((Activity) contextRef.get(), song,"");
                        songDialog.setCommentCallback(VH.this);
                    }else{
                        songDialog.setSong(song);
                    }
                    songDialog.show();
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

            // This makes the listeners text visible only until the first bind: bindData hides it
            // again at the end of every bind.
            listenersView.setVisibility(View.VISIBLE);
        }

        public void bindData() {
            // The adapter position indexes straight into songs. The adapter must have been
            // notified of any list change, or the index can point past the list's end.
            song = songs.get(getAdapterPosition());

            // The first row gets a 15dp top margin. Every row, including the first, gets an 18dp
            // bottom margin. Both are converted to pixels for the current screen.
            if (getAdapterPosition() == 0) {
                StatusBarHelper.setMargins(itemView,0,DisplayUtil.dip2px(itemView.getContext(),15),0,DisplayUtil.dip2px(itemView.getContext(),18));
            }else{
                StatusBarHelper.setMargins(itemView,0,0,0,DisplayUtil.dip2px(itemView.getContext(),18));
            }

            songNameView.setText(song.getName());
            // Only "yc" shows the origin tag. Any other type hides it.
            if ("yc".equals(song.getType())) {
                originTagView.setVisibility(View.VISIBLE);
            } else {
                originTagView.setVisibility(View.GONE);
            }
            // With no user, the picture and singer text are cleared.
            if (song.getUser() != null) {
                pic.setImageURI(song.getUser().getPhoto());
                singerView.setText(song.getUser().getName());
            } else {
                pic.setImageDrawable(null);
                singerView.setText("");
            }

            // A row counts as playing when the current song's key equals this song's key. It then
            // gets colour c8 on all three texts; otherwise the name uses t1 and singer and
            // listeners use t3. The other branch is needed because recycled rows must reset their
            // colours.
            if (MyApplication.getInstance().getCurrentPlaySong() != null && MyApplication.getInstance().getCurrentPlaySong().getKey().equals(song.getKey())) {
                songNameView.setTextColor(ResourcesCompat.getColor(contextRef.get().getResources(), R.color.b_color_c8, null));
                singerView.setTextColor(ResourcesCompat.getColor(contextRef.get().getResources(), R.color.b_color_c8, null));
                listenersView.setTextColor(ResourcesCompat.getColor(contextRef.get().getResources(), R.color.b_color_c8, null));
            } else {
                songNameView.setTextColor(ResourcesCompat.getColor(contextRef.get().getResources(), R.color.b_color_t1, null));
                singerView.setTextColor(ResourcesCompat.getColor(contextRef.get().getResources(), R.color.b_color_t3, null));
                listenersView.setTextColor(ResourcesCompat.getColor(contextRef.get().getResources(), R.color.b_color_t3, null));
            }
            listenersView.setVisibility(View.GONE);
        }

        /**
         * Lets the anonymous click listener reach the outer adapter's songs field explicitly.
         */
        final ClassifySiftSongAdapter outerAdapter() {
            return ClassifySiftSongAdapter.this;
        }
    }
}
