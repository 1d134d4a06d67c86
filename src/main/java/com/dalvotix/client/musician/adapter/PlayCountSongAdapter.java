/*
 * Extends SongListAdapter so that each song row's user text view shows a relative creation time, a
 * play-count icon and a formatted play count. Binding runs the base bind first and then overwrites
 * that text view, using the inherited songs, activity and currentSong fields. Header rows are set
 * to zero and every row reports view type 1, so adapter positions map straight onto song indexes.
 * Song clicks are posted on the default EventBus as a PlaySongEvent.
 */
package com.dalvotix.client.musician.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.zaltatro.framework.component.utils.DateUtil;
import com.dalvotix.client.R;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.musician.entity.PlaySongEvent;
import com.dalvotix.client.util.ToolUtils;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

import master.flame.danmaku.manager.VerticalCenterImageSpan;

public class PlayCountSongAdapter extends SongListAdapter {
    /**
     * One builder is shared by every bind and cleared at the start of each, so binds must not
     * interleave.
     */
    SpannableStringBuilder textBuilder = new SpannableStringBuilder();

    public PlayCountSongAdapter(ArrayList<Song> songs, Activity activity) {
        super(songs, activity);
        // Zeroing the inherited header count is what lets onBindViewHolder index songs with the
        // raw position.
        headerCount = 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        try {
            if (holder instanceof SongViewHolder) {

                Song song = songs.get(position);
                if (song != null) {
                    long schedule = ToolUtils.getServierTime("" + song.getCreatTime());
                    long now = System.currentTimeMillis();
                    String strScedul = DateUtil.twoDateDistance(activity, schedule, now);
                    // The leading space and the five trailing spaces set the time text apart from
                    // the icon that follows it.
                    String schedulStr = " " + strScedul + "     ";
                    bindPlayInfo(((SongViewHolder) holder).userView, schedulStr, String.format(" %s次", ToolUtils.getFormatNumber(song.getPlayCount())), song);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If any step of the extra formatting throws, the base bind runs again, so the row
            // keeps its default content.
            super.onBindViewHolder(holder, position);
        }
    }

    private void bindPlayInfo(TextView textView, String schedulStr, String formatPlayCount, Song song) {
        textBuilder.clear();
        textView.setPadding(0, 0, 0, 0);
        textBuilder.append(schedulStr);
        // The single space is drawn as the icon span. The icon is 10dp square and uses the
        // highlighted drawable when this song's key equals currentSong's key.
        SpannableString iconString = new SpannableString(" ");
        Drawable drawable = activity.getResources().getDrawable((currentSong != null && currentSong.getKey().equals(song.getKey())) ? R.drawable.mywork_list_palycount_pre_icon : R.drawable.mywork_list_palycount_icon);
        drawable.setBounds(0, 0, ToolUtils.dip2px(textView.getContext(), 10.0F), ToolUtils.dip2px(textView.getContext(), 10.0F));
        iconString.setSpan(new VerticalCenterImageSpan(drawable), 0, iconString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textBuilder.append(iconString);
        textBuilder.append(formatPlayCount);
        textView.setText(textBuilder);
    }
    @Override
    public int getItemCount() {
        return songs != null && songs.size() > 0 ? songs.size() : 0;
    }
    @Override
    public int getItemViewType(int position) {
        // Always 1, so every position is bound as a song row.
        return 1;
    }

    @Override
    public void onSongClick(Song song) {

        EventBus.getDefault().post(new PlaySongEvent(1, song));

    }
    @Override
    protected boolean isNavigateOnClick() {
        return false;
    }
}
