/*
 * Binds song rows for another user's works tabs on top of BaseComSongAdapter. Each row's user line
 * is replaced with the time since creation plus either a review-status label or a play count with
 * an icon. One shared SpannableStringBuilder is cleared and rebuilt for every bound row. The
 * adapter also reuses a single song-menu dialog, gates ringtone downloads behind login, and tags
 * the playlist dialog with a source label derived from tabKey.
 */
package com.dalvotix.client.myhome.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.widget.TextView;

import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.contract.PathInfo;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.utils.DateUtil;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.adapter.BaseComSongAdapter;
import com.dalvotix.client.dialog.SongMenuDialog2;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.visitor.stats.VisitorTabStats;
import com.dalvotix.client.ringtone.RingtoneDonateController;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;

import master.flame.danmaku.manager.VerticalCenterImageSpan;

/**
 * 别人的主页，作品
 */
public class OtherWorksAdapter extends BaseComSongAdapter {
    /**
     * Shared by every row and cleared at the start of each text helper, so binding one row never
     * leaves text from another.
     */
    SpannableStringBuilder titleBuilder = new SpannableStringBuilder();
    /**
     * Only "yc", "fc" and "bz" produce a playlist source label; any other key yields an empty
     * label.
     */
    private String tabKey;

    public OtherWorksAdapter(PathInfo pathInfo, ArrayList<Song> songs, Activity activity, String tabKey) {
        super(pathInfo, songs, activity);
        // The checkbox setting is read once, at construction.
        setShowCheckBox(RingtoneDonateController.isProducationEnabled());
        this.tabKey = tabKey;
    }

    @Override
    public void showSongMenu(final Song song) {
        // The dialog is created on first use and then reused by swapping in the new song. Its
        // onCreate removes the home item when the song belongs to the current user.
        if (songMenuDialog == null) {
            songMenuDialog = new SongMenuDialog2(activity, song, "") {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    if (this.song != null) {
                        if (this.song.getUser().getId() == UserApi.getUserId()) {
                            songMenuDialog.removeHomeItem();
                        }
                    }
                }
            };
        } else {
            songMenuDialog.setSong(song);
        }
        if (callback != null) {
            callback.onHeaderPlayed();
        }
        // The ownership check is repeated on every call, since the reused dialog gets a new song
        // each time and does not pass through creation again.
        if (song.getUser().getId() == UserApi.getUserId()) {
            songMenuDialog.removeHomeItem();
        }
        songMenuDialog.setCallback(songMenuListener);
        songMenuDialog.show();

        // Only main songs get the "主打歌" label; all other songs report an empty string, together
        // with the song id and type string.
        VisitorTabStats.reportTabStyClick(song.isMainSong() ? "主打歌" : "", String.valueOf(song.getId()), song.getStrType());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        try {
            if (holder instanceof BaseComSongAdapter.ViewHolder) {
                // Rows are offset by one from the list, so row 1 shows songs index 0.
                Song song = songs.get(position - 1);
                if (song != null) {
                    long creatTime = ToolUtils.getServierTime("" + song.getCreatTime());
                    // -4 shows "不通过", -3 shows "运营隐藏", -2 shows "已隐藏" and 0 shows "审核中". Any other
                    // status shows the play count. The trailing five spaces separate the time from
                    // what follows.
                    switch (song.getStatus()) {
                        case -4: {
                            //审核不通过
                            setTimeAndStatus(((ViewHolder) holder).userText, DateUtil.twoDateDistance(getContext(), creatTime, System.currentTimeMillis()) + "     ", "  不通过", song);
                            break;
                        }
                        case -3: {
                            //运营隐藏
                            setTimeAndStatus(((ViewHolder) holder).userText, " " + DateUtil.twoDateDistance(getContext(), creatTime, System.currentTimeMillis()) + "     ", "  运营隐藏", song);
                            break;
                        }
                        case -2: {
                            //已隐藏
                            setTimeAndStatus(((ViewHolder) holder).userText, DateUtil.twoDateDistance(getContext(), creatTime, System.currentTimeMillis()) + "     ", "  已隐藏", song);
                            break;
                        }
                        case 0: {
                            //审核中
                            setTimeAndStatus(((ViewHolder) holder).userText, DateUtil.twoDateDistance(getContext(), creatTime, System.currentTimeMillis()) + "     ", "  审核中", song);
                            break;
                        }
                        default: {
                            //设置创建时间 + 播放次数
                            setTimeAndPlayCount(((ViewHolder) holder).userText,
                                    " " + DateUtil.twoDateDistance(activity, creatTime, System.currentTimeMillis()) + "     ",
                                    String.format(" %s次", ToolUtils.getFormatNumber(song.getPlayCount())), song);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception, the row is bound again by the base class, so it keeps the base
            // text instead of a half-built one.
            super.onBindViewHolder(holder, position);
        }
    }

    /**
     * Builds the text as time, then a single space replaced by a 10dp icon centred vertically,
     * then the count in 11sp. The highlighted icon is chosen only when the currently playing song
     * has the same key as this row's song.
     */
    private void setTimeAndPlayCount(TextView textView, String str1, String str2, Song song) {
        Song playingSong = MyApplication.getInstance().getCurrentPlaySong();
        titleBuilder.clear();
        textView.setPadding(0, 0, 0, 0);
        titleBuilder.append(str1);
        SpannableString spaceStr = new SpannableString(" ");
        Drawable drawable = SkinManager.getInstance().getDrawable((playingSong != null && playingSong.getKey().equals(song.getKey()))
                ? R.drawable.mywork_list_palycount_pre_icon : R.drawable.mywork_list_palycount_icon);
        drawable.setBounds(0, 0, ToolUtils.dip2px(textView.getContext(), 10.0f), ToolUtils.dip2px(textView.getContext(), 10.0f));
        spaceStr.setSpan(new VerticalCenterImageSpan(drawable), 0, spaceStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleBuilder.append(spaceStr);
        SpannableString playCountStr = new SpannableString(str2);
        playCountStr.setSpan(new AbsoluteSizeSpan(11, true), 0, playCountStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleBuilder.append(playCountStr);//播放次数
        textView.setText(titleBuilder);
    }

    /**
     * Same layout as the play-count text but without an icon: the time, then the status label in
     * 11sp.
     */
    private void setTimeAndStatus(TextView textView, String str1, String str2, Song song) {
        titleBuilder.clear();
        textView.setPadding(0, 0, 0, 0);
        titleBuilder.append(str1);
        SpannableString spannableString = new SpannableString(str2);
        spannableString.setSpan(new AbsoluteSizeSpan(11, true), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleBuilder.append(spannableString);//审核状态
        textView.setText(titleBuilder);
    }

    /**
     * The base handler runs first. Without a login, a login screen is opened only from a
     * SingBaseCompatActivity, and the download is skipped either way.
     */
    @Override
    public void onSongMoreClicked(Song item) {
        super.onSongMoreClicked(item);
        if (!MyApplication.getInstance().isLogin) {
            if (activity instanceof SingBaseCompatActivity) {
                ((SingBaseCompatActivity) activity).toLogin();
            }
            return;
        }
        RingtoneDonateController controller = new RingtoneDonateController(activity, item, 2);
        controller.setSong(item);
        controller.checkNetworkAndDownload();
    }

    @Override
    public void showPlaylistDialog() {
        super.showPlaylistDialog();
        // The source is always "leading_Guest", and the label comes from tabKey through the nested
        // conditional.
        playlistDialog.setSourceInfo("leading_Guest", "yc".equals(tabKey) ? "原创" : "fc".equals(tabKey) ? "翻唱" : "bz".equals(tabKey) ? "伴奏"
                : "");
    }
}
