/*
 * Backs a list view whose first row is a "play all" header and whose remaining rows are songs, so
 * list positions run one ahead of indexes into songs. getView picks the row layout from
 * getItemViewType, reuses holders stored in view tags, and fills song rows through bindSongInfo
 * and then bindPlayingState. The header's select icon and each row's more button send clicks to
 * this adapter's onClick, which branches on the view id. A click on the more button opens a
 * reusable per-song menu; any other click opens a multi-select dialog that is built once and then
 * reused.
 */
package com.dalvotix.client.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.download.provider.news.KGDBDownloadOperation;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.MultiSelectSongListDialog;
import com.dalvotix.client.dialog.SongMoreDialog;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.loadimage.ImageLoaderManager;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.visitor.VisitorActivity;
import com.dalvotix.client.ums.SourcePathHelper;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;

/**
 * Callers set the public fields (songs, playingSong, listeners, compactMode) directly, and the
 * next getView pass reads them.
 */
public class SongListAdapter2 extends BaseSongAdapter implements View.OnClickListener {
    /**
     * Rows whose song key equals this song's key are drawn as playing; null means no row is
     * highlighted.
     */
    public Song playingSong;
    private LayoutInflater inflater;
    /**
     * Read only when a row is first inflated, so a recycled row keeps the layout it was built with
     * if this flag changes later.
     */
    public boolean compactMode;
    /**
     * Drives the header label: zero or less shows the plain label, and a positive value adds a
     * count suffix.
     */
    private int songCount;
    private boolean pendingReset;
    public ArrayList<Song> songs;
    public View.OnClickListener itemClickListener;
    public SongAdapterListener adapterListener;
    public SongMoreDialog.Callback menuCallback;
    /**
     * Created on the first multi-select click; its delete, download and add-to-songlist sections
     * are fixed at that moment.
     */
    public MultiSelectSongListDialog dialog;
    public Activity activity;
    /**
     * Reused across more-button clicks and rebound to each newly chosen song.
     */
    private SongMoreDialog songMenuDialog;
    private View.OnClickListener headClickListener;
    /**
     * Shared by every setTextWithSuffix call and cleared at the start of each call.
     */
    private SpannableStringBuilder textBuilder;


    public SongListAdapter2(Activity activity, View.OnClickListener headClickListener) {
        super();
        this.activity = activity;
        this.headClickListener = headClickListener;
        inflater = LayoutInflater.from(activity);
        textBuilder = new SpannableStringBuilder();
    }

    /**
     * A null or empty list yields no rows at all, not even the header; otherwise the header adds
     * one row, so 3 songs give 4 rows.
     */
    @Override
    public int getCount() {
        if (songs == null) {
            return 0;
        }
        int size = songs.size();
        if (size <= 0) {
            return 0;
        }
        return size + 1;
    }

    @Override
    public Object getItem(int position) {
        return getSong(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Maps a list position to a song by skipping the header: position 3 returns songs.get(2), and
     * position 0 returns null.
     */
    public Song getSong(int p) {
        if (p == 0) {
            return null;
        }
        return songs.get(p - 1);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == 0) {
            return getHeadView(position, convertView, parent);
        }
        if (type == 2) {
            return getCertainMemberView(position, convertView, parent);
        }
        int songPosition = position;
        // With two view types the header occupies position 0, so list position 1 becomes song
        // index 0.
        if(getViewTypeCount() == 2){
            songPosition--;
        }
        final Song song = songs.get(songPosition);
        View v = convertView;
        final SongHolder holder;
        // A new row is inflated when there is nothing to recycle or the recycled view's tag is not
        // a SongHolder.
        if (v == null || !(v.getTag() instanceof SongHolder)) {
            v = inflater.inflate(R.layout.mylist_song_adapter, parent, false);
            holder = new SongHolder();
            holder.a = v.findViewById(R.id.play_icon);
            holder.b = (ImageView) v.findViewById(R.id.play_more);
            holder.d = (TextView) v.findViewById(R.id.type_img);
            holder.c = (TextView) v.findViewById(R.id.play_name);
            holder.e = (TextView) v.findViewById(R.id.play_user);
            holder.h = (ImageView) v.findViewById(R.id.downloadState);
            // Hidden at inflation; bindSongInfo later decides whether this icon shows for the
            // bound song.
            if (holder.h != null) {
                holder.h.setVisibility(View.GONE);
            }
            if (compactMode) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.topMargin = ToolUtils.dip2px(activity, 4.0f);
                holder.c.setLayoutParams(layoutParams);
                holder.e.setVisibility(View.GONE);
            }
            // Routes more-button clicks to onClick, which identifies them by the play_more id.
            holder.b.setOnClickListener(this);
            v.setOnClickListener(itemClickListener);
            v.setTag(holder);
        } else {
            holder = (SongHolder) v.getTag();
        }
        // Set on every bind because a recycled row may now show a different song, and onClick
        // reads the song back from this tag.
        holder.b.setTag(song);
        holder.g = songPosition;
        holder.f = song;
        // Also stores the holder under a keyed tag so it can be found by the layout id as well as
        // by the plain tag.
        v.setTag(R.layout.mylist_song_adapter, holder);
        bindSongInfo(holder, songPosition, song);
        bindPlayingState(holder, songPosition, song);
        return v;
    }

    /**
     * Inflates only when convertView is null and otherwise trusts that the recycled view carries a
     * HeadHolder, which the type split in getItemViewType provides. Icon and name are tagged with
     * the root view on every bind so headClickListener can reach the whole header.
     */
    private View getHeadView(int position, View convertView, ViewGroup parent) {
        View root = convertView;
        HeadHolder h;
        if (root == null) {
            h = new HeadHolder();
            root = inflater.inflate(R.layout.mylist_song_head, null);
            h.b = (ImageView) root.findViewById(R.id.play_select);
            h.b.setOnClickListener(this);
            h.c = (ImageView) root.findViewById(R.id.play_icon);
            h.d = (TextView) root.findViewById(R.id.play_name);
            root.setTag(h);
        } else {
            h = (HeadHolder) root.getTag();
        }
        h.c.setOnClickListener(headClickListener);
        h.c.setTag(root);
        h.d.setOnClickListener(headClickListener);
        h.d.setTag(root);
        bindHeader(h);
        return root;
    }

    /**
     * Builds a user card whose click opens the visitor page; its fields are filled from the first
     * song's member only when position is 0.
     */
    private View getCertainMemberView(int position, View convertView, ViewGroup parent) {
        UserHeaderHolder h = null;
        if (convertView == null || !(convertView.getTag() instanceof UserHeaderHolder)) {
            convertView = inflater.inflate(R.layout.item_search_user, null);
            h = new UserHeaderHolder();
            h.a = (ImageView) convertView.findViewById(R.id.iv_search_user_icon);
            h.b = (ImageView) convertView.findViewById(R.id.user_v);
            h.c = (TextView) convertView.findViewById(R.id.tv_search_user_name);
            h.e = (RelativeLayout) convertView.findViewById(R.id.rl_topic);
            h.d = (TextView) convertView.findViewById(R.id.tv_search_user_rq);
            convertView.setTag(h);
        } else {
            h = (UserHeaderHolder) convertView.getTag();
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVisitorPage();
            }
        });
        if (position == 0) {
            bindCertainMember(h, position, songs.get(0));
        }
        return convertView;
    }

    /**
     * With songCount 12 the text becomes "全部播放 (共12首)"; the label plus its space is 5 chars, so
     * grey 13dp spans cover chars 5 to 5 + 6 = 11, exactly the suffix. headText is cleared first
     * because it is reused across binds.
     */
    private void bindHeader(HeadHolder h) {
        if (songCount <= 0) {
            h.d.setText("全部播放");
        } else {
            headText.clear();
            String itemNum = String.format("(共%s首)", songCount);
            headText.append("全部播放 " + itemNum);
            ForegroundColorSpan span1 = new ForegroundColorSpan(activity.getResources().getColor(R.color.text_second));
            AbsoluteSizeSpan span2 = new AbsoluteSizeSpan(ToolUtils.dip2px(activity, 13.0f));
            headText.setSpan(span1, 5, itemNum.length() + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            headText.setSpan(span2, 5, itemNum.length() + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableStringBuilder borderText = new SpannableStringBuilder();
            h.d.setText(headText);
        }
    }


    /**
     * Matches by key rather than by object identity; INVISIBLE instead of GONE keeps the
     * indicator's space, so row text doesn't shift when the playing song changes.
     */
    public void bindPlayingState(SongHolder holder, int position, Song song) {
        if (playingSong != null && playingSong.getKey().equals(song.getKey())) {
            holder.e.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
            holder.a.setVisibility(View.VISIBLE);
            clearPendingReset(holder.a);
        } else {
            holder.e.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));
            holder.a.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The user line falls back in order: the song's user name, then its user object's name, then
     * the singer. In compact mode that line is hidden and left untouched.
     */
    public void bindSongInfo(SongHolder holder, int position, Song song) {
        holder.c.setText(song.getName());
        if (!compactMode) {
            if (!TextUtils.isEmpty(song.getUserName())) {
                holder.e.setText(song.getUserName());
            } else if (song.getUser() != null && !TextUtils.isEmpty(song.getUser().getName())){
                holder.e.setText(song.getUser().getName());
            }else {
                holder.e.setText(song.getSinger());
            }
        }
        // -10 triggers a database lookup by key, and the result is stored on the song so later
        // binds skip the query.
        if (song.getDownloadState() == -10) {
            song.setDownloadState(KGDBDownloadOperation.queryDownloadState(MyApplication.getContext(), song.getKey()));
        }
        if (holder.h != null) {
            // State 12 shows the icon at full opacity; any other state hides it and dims title and
            // user to 0.6 while the app reports no connectivity.
            if (song.getDownloadState() == 12) {
                holder.h.setVisibility(View.VISIBLE);
                holder.c.setAlpha(1.0f);
                holder.e.setAlpha(1.0f);
            } else {
                holder.h.setVisibility(View.GONE);
                if (!MyApplication.getInstance().isConnectivity) {
                    holder.c.setAlpha(0.6f);
                    holder.e.setAlpha(0.6f);
                } else {
                    holder.c.setAlpha(1.0f);
                    holder.e.setAlpha(1.0f);
                }
            }
        }
    }

    /**
     * The topic area is hidden when the member is missing, has ID 0, or has an empty name.
     * Popularity is the sum of getFcrq and getYcrq, so 1200 and 300 pass 1500 to the number
     * formatter.
     */
    public void bindCertainMember(UserHeaderHolder holder, int position, Song song) {
        if (song.getCertainMember() == null || song.getCertainMember().getID() == 0 || TextUtils.isEmpty(song.getCertainMember().getNN())) {
            holder.e.setVisibility(View.GONE);
        } else {
            holder.e.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(song.getCertainMember().getI())) {
                ImageLoaderManager.getInstance().displayByType(ToolUtils.getPhoto(song.getCertainMember().getI(), activity), holder.a, 0, true);
            }
            HonorPicLoader.loadHonorPic(song.getCertainMember().getBigV(),holder.b);
            holder.c.setText(song.getCertainMember().getNN());
            setTextWithSuffix(holder.d, "", "人气 " + ToolUtils.getFormatNumber(song.getCertainMember().getFcrq() + song.getCertainMember().getYcrq()));
        }
    }

    /**
     * Produces source, a space, then suffix at 11dp, with padding reset to zero; with an empty
     * source, as bindCertainMember passes, the text starts with that space.
     */
    public void setTextWithSuffix(TextView txt, String source, String suffix) {
        textBuilder.clear();
        txt.setPadding(0, 0, 0, 0);
        textBuilder.append(source);
        SpannableString s1 = new SpannableString(" ");
        textBuilder.append(s1);
        SpannableString s = new SpannableString(suffix);
        AbsoluteSizeSpan span1 = new AbsoluteSizeSpan(11, true);
        s.setSpan(span1, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textBuilder.append(s);
        txt.setText(textBuilder);
    }

    /**
     * Opens the visitor page for the first song's member ID, tagging the launch with a fixed
     * source path label.
     */
    public void openVisitorPage() {
        Intent i = new Intent();
        i.setClass(activity, VisitorActivity.class);
        i.putExtra("com.dalvotix.client.userId", songs.get(0).getCertainMember().getID());
        SourcePathHelper.startActivityWithPath(i, new PathInfo() {
            @Override
            public String getOtherName() {
                return "";
            }

            @Override
            public String getPrePath() {
                return "";
            }

            @Override
            public String getSourcePath() {
                return "搜索-歌曲";
            }
        }, activity);
    }


    /**
     * The text builder bindHeader clears and refills for the header label.
     */
    SpannableStringBuilder headText;

    /**
     * onSongsSelected receives the full list on multi-select clicks, and onPlayAll is called
     * before the per-song menu opens.
     */
    public interface SongAdapterListener {
        void onPlayAll();

        void onSongsSelected(ArrayList<Song> songs);
    }

    private class HeadHolder {
        private ImageView b;
        private ImageView c;
        private TextView d;
    }

    public class UserHeaderHolder {
        public ImageView a;
        public ImageView b;
        public TextView c;
        public TextView d;
        public RelativeLayout e;

    }


    /**
     * Fields are set in getView: a is the playing indicator, b the more button, c the name, d the
     * type label, e the user line, f the bound song, g its index in songs, and h the download
     * icon.
     */
    public class SongHolder {
        public View a;
        public ImageView b;
        public TextView c;
        public TextView d;
        public TextView e;
        public Song f;
        public int g;
        public ImageView h;
    }

    /**
     * Clears the pending-reset flag.
     */
    private void clearPendingReset(View v) {
        if (!pendingReset) {
            return;
        }
        pendingReset = false;
    }

    /**
     * Any clicked view other than the more button, here the header's select icon, takes the
     * multi-select branch.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.play_more) {
            if (adapterListener != null) {
                adapterListener.onSongsSelected(songs);
            }
            if (songs != null) {
                if (dialog == null) {
                    dialog = new MultiSelectSongListDialog(activity);
                    // The delete, download and add-to-songlist checks come from the base adapter
                    // and are read only when the dialog is first built.
                    if (canDelete()) {
                        dialog.setDeleteLayoutVisibility(View.VISIBLE);
                        // The activity becomes the multi-select listener only when deletion is
                        // enabled and it implements the interface.
                        if (activity instanceof MultiSelectSongListDialog.MultiSelectListener)
                            dialog.setMultiSelectListener((MultiSelectSongListDialog.MultiSelectListener) activity);
                    } else {
                        dialog.setDeleteLayoutVisibility(View.GONE);
                    }

                    if (canDownload()) {
                        dialog.setDownloadLayoutVisibility(View.VISIBLE);
                    } else {
                        dialog.setDownloadLayoutVisibility(View.GONE);
                    }

                    if (canAddToSonglist()) {
                        dialog.setAddSonglistLayoutVisibility(View.VISIBLE);
                    } else {
                        dialog.setAddSonglistLayoutVisibility(View.GONE);
                    }
                }
                // The song list is handed over on every click, so the reused dialog sees the
                // current list.
                dialog.setSongs(songs);
            }
            // The dialog is shown only when there is at least one song.
            if (songs.size() > 0) {
                dialog.show();
            }
        } else {

            // Reads the song tagged in getView; a missing tag ends the click.
            Song song = (Song) v.getTag();
            if (song == null) {
                return;
            }
            if (songMenuDialog == null) {
                // indexOf returns the first equal entry's index, or -1 when the song is no longer
                // in the list.
                songMenuDialog = new SongMoreDialog(activity, song, songs.indexOf(song));
            } else {
                songMenuDialog.bindSong(song, songs.indexOf(song));
            }
            if (adapterListener != null) {
                adapterListener.onPlayAll();
            }
            songMenuDialog.setCallback(menuCallback);
            // Comment actions from the menu carry the same source path label as the visitor page.
            songMenuDialog.setCommentCallback(new PathInfo() {
                @Override
                public String getOtherName() {
                    return "";
                }

                @Override
                public String getPrePath() {
                    return "";
                }

                @Override
                public String getSourcePath() {
                    return "搜索-歌曲";
                }
            });
            songMenuDialog.show();
        }
    }
}
