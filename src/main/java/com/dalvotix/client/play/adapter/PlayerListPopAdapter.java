/*
 * Shows a list of Song objects as rows and highlights the row whose song equals the one the
 * application reports as currently playing. onCreateViewHolder and onBindViewHolder hand off to
 * createHolder and bindHolder, which build a VH per row and let it read songs at the bound
 * position. Row taps and delete-icon taps go to the ActionListener given to setListener. setSongs
 * only swaps the list reference and does not call notifyDataSetChanged.
 */
package com.dalvotix.client.play.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.adapter.BaseViewHolder;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.ConfigManager;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

public class PlayerListPopAdapter extends BasePathAdapter {
    private Context context;
    private ArrayList<Song> songs;
    private ActionListener listener;
    /**
     * Only tested for null: when it is non-null each VH wires its delete icon, and that click is
     * passed to listener.onSongDelete, not to this object.
     */
    private View.OnClickListener deleteListener;
    /**
     * Passed unchanged to onSongClick with every row tap.
     */
    private int sourceType;
    public interface ActionListener {
        public void onSongClick(Song s, int sourceType);
        public void onSongDelete(Song s);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public PlayerListPopAdapter(Context context, View.OnClickListener deleteListener, PathInfo pathInfo, int sourceType) {
        super(pathInfo);
        this.context = context;
        this.deleteListener = deleteListener;
        this.sourceType = sourceType;
    }

    public void setListener(ActionListener l) {
        this.listener = l;
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }

    public void setSongs(ArrayList<Song> songs) {
        this.songs = songs;
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.player_list_pop_item, null);
        VH vh = new VH(view, this);
        return vh;
    }

    public void bindHolder(BaseViewHolder holder, int position) {
        holder.bindData(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter stays empty until setSongs supplies a
        // list.
        return songs != null ? songs.size():0;
    }

    private class VH extends BaseViewHolder {
        private FrescoDraweeView iconView;
        private TextView numberView;
        private TextView nameView;
        private TextView userView;
        private ImageView deleteView;
        /**
         * Song last bound to this row; it is null until bindData runs, and both click handlers
         * ignore taps while it is null.
         */
        private Song s;

        public VH(View itemView, PathInfo pathInfo) {
            super(itemView,pathInfo);

            iconView = (FrescoDraweeView) itemView.findViewById(R.id.userIcon);
            numberView = (TextView) itemView.findViewById(R.id.number);
            nameView = (TextView) itemView.findViewById(R.id.songName);
            userView = (TextView) itemView.findViewById(R.id.songUser);
            deleteView = (ImageView) itemView.findViewById(R.id.delete_img);

            // The delete handler is installed once per holder and reads s at tap time, so it
            // follows whichever song the holder was last bound to.
            if (PlayerListPopAdapter.this.deleteListener != null) {
                deleteView.setOnClickListener(new DebouncedClickListener(){
                    @Override
                    public void onDebouncedClick(View view) {
                        if (PlayerListPopAdapter.this.listener != null && s != null)
                            listener.onSongDelete(s);
                    }
                });
            }
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (PlayerListPopAdapter.this.listener != null && s != null)
                        listener.onSongClick(s,sourceType);
                }
            });
        }

        @Override
        public void bindData(int position) {
            // RecyclerView uses -1 (NO_POSITION) for a holder without a position; the row then
            // keeps whatever it showed before.
            if(position==-1)
                return;
            // Stores the row index on the delete icon under the key R.id.delete_img.
            deleteView.setTag(R.id.delete_img,position);
            this.s = songs.get(position);

            Song curPlaySong = MyApplication.getInstance().getCurrentPlaySong();
            // Song.equals decides the highlight: the playing row shows the singer's photo in place
            // of its number and gets the tinted background.
            if (curPlaySong!= null && curPlaySong.equals(s)) {
                itemView.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.transparent_8_white));
                iconView.setVisibility(View.VISIBLE);
                iconView.setCustomImgUrl(ToolUtils.getPhoto(s.getUser().getPhoto(), 200, 200));
                numberView.setVisibility(View.INVISIBLE);
            } else {
                iconView.setVisibility(View.INVISIBLE);
                numberView.setVisibility(View.VISIBLE);
                // Zero-pads one-digit numbers: position 0 shows "01", position 8 shows "09",
                // position 9 shows "10".
                if (position + 1 < 10) {
                    numberView.setText(String.valueOf("0" + (position + 1)));
                } else {
                    numberView.setText(String.valueOf(position + 1));
                }
                // Both branches set the background and the visibility of icon and number, because
                // a recycled holder may still carry the other state.
                itemView.setBackgroundResource(R.drawable.client_listview_select_play);
            }

            // A song with unlock set hides the singer and fills the format string with
            // ConfigManager.tryduration divided by 1000; a value of 30000 fills in 30.
            if (s.unlock){
                userView.setVisibility(View.GONE);
                nameView.setText(String.format("试听%ss解锁歌曲信息", ConfigManager.tryduration / 1000L));
            }else{
                userView.setVisibility(View.VISIBLE);
                nameView.setText(s.getName());
                userView.setText(s.getUser().getName());
            }
        }
    }
}
