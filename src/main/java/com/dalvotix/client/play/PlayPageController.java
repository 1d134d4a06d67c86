/*
 * Keeps the parsed lyric as two parallel lists, lineTimes sorted ascending and lines at the same
 * indexes, rebuilt by parse whenever updateLyric runs. setPosition, the play callbacks and
 * onResume call showLines, which shows the last line timed at or before the position plus the
 * lyric's delay, with the line after it. The loader callbacks pick the lyric text or a status
 * message. Text appears only after bindView has made the two views; before that, showText changes
 * nothing.
 */
package com.dalvotix.client.play;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.player.PlaybackServiceUtil;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.model.LyricBean;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.visitor.LifecycleDispatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The lyric page of the old play page (MusicHeartFragment): shows the playing song's lyric line
 * that matches the play position, with the next line under it. Lyrics come as LRC text
 * ("[mm:ss.xx]line"), from the song the lyric loader hands back or from the lyric cache.
 */
public class PlayPageController implements LifecycleDispatcher.Lifecycle {
    /**
     * Matches tags such as [01:23.45] or [01:23:45]; the fraction group is optional, so [01:23]
     * matches too.
     */
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");

    private final Activity activity;
    private TextView currentLineView;
    private TextView nextLineView;
    private LyricBean lyric;
    private final List<Long> lineTimes = new ArrayList<>();
    private final List<String> lines = new ArrayList<>();
    private long position;
    private int progress;

    public PlayPageController(Activity activity) {
        this.activity = activity;
    }

    /** The page's views are made inside the given page layout. */
    public void bindView(View page) {
        // A page that is not a ViewGroup gets no views, and both line views stay null.
        if (!(page instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) page;
        if (group instanceof LinearLayout) {
            ((LinearLayout) group).setGravity(Gravity.CENTER);
        }
        currentLineView = new TextView(activity);
        currentLineView.setTextColor(Color.WHITE);
        currentLineView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        currentLineView.setGravity(Gravity.CENTER);
        group.addView(currentLineView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        nextLineView = new TextView(activity);
        nextLineView.setTextColor(0x99ffffff);
        nextLineView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        nextLineView.setGravity(Gravity.CENTER);
        group.addView(nextLineView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        showLines();
    }

    /** Play progress in percent (0..100). */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    /** Play position in milliseconds; picks the lyric line shown. */
    public void setPosition(long position) {
        this.position = position;
        showLines();
    }

    public boolean hasLyric() {
        // A lyric whose text holds no timed lines counts as no lyric.
        return lyric != null && !lines.isEmpty();
    }

    public LyricBean getLyric() {
        return lyric;
    }

    public void updateLyric(LyricBean lyric) {
        this.lyric = lyric;
        parse(lyric == null ? null : lyric.getConTent());
        // showLines returns early when there are no lines, so the views are cleared here to drop
        // the previous song's text.
        if (lines.isEmpty()) {
            showText(null, null);
        }
        showLines();
    }

    public void onPlayPrepared() {
        position = 0;
        Song song = PlaybackServiceUtil.getPlayerSong();
        // The current lyric is kept only when the new song's hash matches the lyric's; otherwise
        // it is dropped so it never shows over another song.
        if (lyric != null && song != null && !TextUtils.equals(song.getHash(), lyric.getSongHash())) {
            updateLyric(null);
        } else {
            showLines();
        }
    }

    public void onPlayPaused() {
    }

    public void onPlayStopped() {
        position = 0;
        showLines();
    }

    public void onPlayEnd() {
        position = 0;
        showLines();
    }

    public void onPlayError() {
        showText("播放出错", null);
    }

    public void onBackStart(Song song) {
        // The loading text appears only when nothing is shown yet, so a lyric already on screen
        // stays while loading.
        if (!hasLyric()) {
            showText("正在加载歌词…", null);
        }
    }

    public void onBackFailure(Song song) {
        updateLyric(null);
        showText("暂无歌词", null);
    }

    /** The loader found the song; its lyric is the song's own text, else the cached one. */
    public void onBackSuccess(Song song) {
        if (song == null) {
            return;
        }
        LyricBean bean = null;
        // The song's own dynamic words win; the cache is read only when they are empty and the
        // song has a hash, and with neither the bean stays null.
        if (!TextUtils.isEmpty(song.getDynamicWords())) {
            bean = new LyricBean();
            bean.setSongHash(song.getHash());
            bean.setConTent(song.getDynamicWords());
        } else if (!TextUtils.isEmpty(song.getHash())) {
            bean = com.dalvotix.client.database.LyricCache.getLyric(MyApplication.getContext(), song.getHash());
        }
        updateLyric(bean);
        if (!hasLyric()) {
            showText("暂无歌词", null);
        }
    }

    public void onBackLocal(Song song) {
        onBackSuccess(song);
    }

    public void release() {
        lyric = null;
        lines.clear();
        lineTimes.clear();
    }

    @Override
    public void onResume() {
        showLines();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        release();
    }

    private void parse(String text) {
        lines.clear();
        lineTimes.clear();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        for (String raw : text.split("\\r?\\n")) {
            Matcher m = TIME_TAG.matcher(raw);
            List<Long> times = new ArrayList<>();
            int end = 0;
            while (m.find()) {
                // Worked: [01:23.45] gives 60000 + 23000 = 83000 ms; the fraction "45" is padded
                // to "4500" and cut to "450", for 83450 ms, while "5" becomes "500".
                long ms = Long.parseLong(m.group(1)) * 60000L + Long.parseLong(m.group(2)) * 1000L;
                if (m.group(3) != null) {
                    String frac = (m.group(3) + "00").substring(0, 3);
                    ms += Long.parseLong(frac);
                }
                times.add(ms);
                // end moves past each tag found, so the text after the last tag becomes the line.
                end = m.end();
            }
            if (times.isEmpty()) {
                // Lines with no numeric time tag, such as [ti:...] headers, are skipped.
                continue;
            }
            String line = raw.substring(end).trim();
            for (Long time : times) {
                int i = 0;
                // Insertion sort: each time goes after every equal or smaller one, so a line with
                // several tags is stored once per time and equal times keep file order.
                while (i < lineTimes.size() && lineTimes.get(i) <= time) {
                    i++;
                }
                lineTimes.add(i, time);
                lines.add(i, line);
            }
        }
    }

    private void showLines() {
        if (lines.isEmpty()) {
            return;
        }
        // The delay shifts the lookup time: position 10000 with delay 500 looks up 10500, so a
        // positive delay shows lines sooner.
        long at = position + (lyric == null ? 0 : lyric.getDelay());
        // Before the first timed line index stays 0, so the first line shows from the start.
        int index = 0;
        for (int i = 0; i < lineTimes.size(); i++) {
            if (lineTimes.get(i) <= at) {
                index = i;
            } else {
                break;
            }
        }
        // On the last line the next-line view is cleared.
        showText(lines.get(index), index + 1 < lines.size() ? lines.get(index + 1) : null);
    }

    private void showText(String current, String next) {
        if (currentLineView != null) {
            currentLineView.setText(current == null ? "" : current);
        }
        if (nextLineView != null) {
            nextLineView.setText(next == null ? "" : next);
        }
    }
}
