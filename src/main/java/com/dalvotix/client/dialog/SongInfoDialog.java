/*
 * Builds a scrolling white panel in code with one text view for the song details and one for the
 * lyric. The lyric is fixed when the dialog is built, while setSong fills both views and can be
 * called again for another song. Passing null to setSong keeps whatever text was shown before.
 */
package com.dalvotix.client.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.model.LyricBean;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.AppUtil;

import java.util.Locale;

/**
 * The playing song's details on the old play page: name, singer and length, with the lyric it was
 * opened with below them.
 */
public class SongInfoDialog extends Dialog {
    /**
     * May be null, in which case the lyric view is left empty.
     */
    private final LyricBean lyric;
    private final TextView infoView;
    private final TextView lyricView;

    public SongInfoDialog(Activity activity, LyricBean lyric) {
        super(activity, R.style.MyDialog);
        this.lyric = lyric;
        int padding = AppUtil.dip2px(activity, 14.0F);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        content.setPadding(padding, padding, padding, padding);
        infoView = new TextView(activity);
        infoView.setTextColor(Color.BLACK);
        content.addView(infoView);
        lyricView = new TextView(activity);
        lyricView.setTextColor(Color.DKGRAY);
        lyricView.setPadding(0, padding, 0, 0);
        content.addView(lyricView);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(content);
        setContentView(scroll);
        setCanceledOnTouchOutside(true);
    }

    public void setSong(Song song) {
        if (song == null) {
            return;
        }
        // Milliseconds are cut to whole seconds. The hour form is used only from one hour up:
        // 3725000 ms gives 3725 s and "1:02:05"; 185000 ms gives "03:05".
        long seconds = song.getDuration() / 1000;
        String length = seconds >= 3600
                ? String.format(Locale.getDefault(), "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
        // When the singer is empty, the uploader's user name is shown in its place.
        infoView.setText("歌曲：" + song.getName() + "\n歌手：" + (TextUtils.isEmpty(song.getSinger()) ? song.getUserName() : song.getSinger())
                + "\n时长：" + length);
        String text = lyric == null ? null : lyric.getConTent();
        // Every bracketed tag is removed, so "[00:12.30]hello" becomes "hello"; a null or empty
        // lyric shows nothing.
        lyricView.setText(TextUtils.isEmpty(text) ? "" : text.replaceAll("\\[[^\\]]*\\]", ""));
    }
}
