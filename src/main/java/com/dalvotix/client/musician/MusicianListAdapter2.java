/*
 * Binds a ranked list of songs, each carrying its user, into recycled list rows that show the
 * rank, popularity, follow state, latest work and play or loading state. Row views are cached in a
 * ViewHolder kept as the row's tag. The play area, song name and follow area all use this adapter
 * as their click listener. On each bind they are tagged with the song or the position, so the
 * click handling can tell which row was hit. Playback status is read from PlaybackServiceUtil only
 * while binding, so a row reflects a playback change only when the list is redrawn.
 */
package com.dalvotix.client.musician;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.android.player.PlaybackServiceUtil;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.live.util.VipIconHelper;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.concurrent.CopyOnWriteArrayList;

public class MusicianListAdapter2 extends MusicianListAdapter {
    private int itemWidth;

    public MusicianListAdapter2(CopyOnWriteArrayList<Song> songs,
                                Context context, Handler mHandler) {
        super(songs, context, mHandler);
        // 135dp converted to pixels; getView uses it as the fixed row height.
        itemWidth = ToolUtils.dip2px(context, 135);
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public Object getItem(int position) {
        return getSong(position);
    }

    public Song getSong(int position) {
        return this.songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from song ids, so two rows with the same song id report the same id.
        return getSong(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Inflation, view lookup and listener setup run only for a new row; a recycled row reuses
        // its holder from the tag.
        if (convertView == null) {

            convertView = View.inflate(context,
                    R.layout.item_musician_mrb_content, null);

            holder = new ViewHolder();
            holder.avatarView = (FrescoDraweeView) convertView.findViewById(R.id.iv_musician_icon);
            holder.vipIconView = (ImageView) convertView.findViewById(R.id.user_v);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_musician_name);
            holder.songNameView = (TextView) convertView.findViewById(R.id.tv_musician_songname);
            holder.playIconView = (ImageView) convertView.findViewById(R.id.iv_player);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_item_channel_songlist);//加载进度条
            holder.followLayout = (LinearLayout) convertView.findViewById(R.id.layout_follow);
            holder.recommendView = (TextView) convertView.findViewById(R.id.tv_musician_recommend);
            holder.followTextView = (TextView) convertView.findViewById(R.id.tv_musician_name_follow);
            holder.rqView = (TextView) convertView.findViewById(R.id.tv_musician_rq);
            holder.contentView = convertView.findViewById(R.id.ll_content);
            holder.playSelectView = convertView.findViewById(R.id.fl_musician_play_select);
            holder.numberView = (TextView) convertView.findViewById(R.id.tv_musician_num);

            convertView.setTag(holder);

            // Listeners are attached once per created view; the row each click refers to comes
            // from the tags refreshed at the end of every bind.
            holder.playSelectView.setOnClickListener(this);
            holder.songNameView.setOnClickListener(this);
            holder.followLayout.setOnClickListener(this);

            // Every row gets a fixed height of itemWidth pixels, whatever its content.
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, itemWidth));

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Song song = getSong(position);
        User user = song.getUser();
        VipIconHelper.showBigV(user.getBigv(), holder.vipIconView);

        holder.nameView.setText(user.getName());
        holder.rqView.setText("人气:  " + ToolUtils.getFormatNumber(user.getRq()));

        // Rank is padded to two digits: position 0 gives "01", position 8 gives "09", position 9
        // gives "10".
        String num = String.valueOf(position + 1);
        if (position < 9) {
            num = "0" + num;
        }
        holder.numberView.setText(num);
        // Positions 0 to 2 (the top three ranks) get the highlight colour, and all others get
        // grey. Both branches set a colour because recycled rows keep their old one.
        if (position < 3) {
            holder.numberView.setTextColor(Color.parseColor("#fd4083"));
        } else {
            holder.numberView.setTextColor(Color.parseColor("#797979"));
        }

        // The followed style needs both a non-zero follow flag and a logged-in user; otherwise the
        // row shows the add-follow style.
        if (user.getFollow() != 0 && MyApplication.getInstance().isLogin) {
            // Clears the add-follow icon that a recycled row may still carry.
            holder.followTextView.setCompoundDrawables(null, null, null, null);
            holder.followLayout.setBackgroundResource(R.drawable.shape_musician_follow_bg);
            holder.followTextView.setText("已关注");
            holder.followTextView.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.followLayout.setBackgroundResource(R.drawable.musician_follow_bg_normal);
            Drawable drawable = context.getResources().getDrawable(R.drawable.add_follow);
            // setCompoundDrawables draws nothing for a drawable without bounds, so the icon is
            // sized to its intrinsic minimum first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.followTextView.setCompoundDrawables(drawable, null, null, null);
            holder.followTextView.setText("关注");
            holder.followTextView.setTextColor(context.getResources().getColor(R.color.green3));
        }

        holder.recommendView.setText(user.getMemo());

        // A song id above zero means there is a latest work to show. Otherwise the song views are
        // made INVISIBLE, which keeps their layout space.
        if (song.getId() > 0) {
            holder.songNameView.setText("最新作品: " + song.getName());
            holder.songNameView.setVisibility(View.VISIBLE);

            Song currentSong = PlaybackServiceUtil.getPlayerSong();
            // The play icon is shown selected only while the player is playing this same song id.
            if (PlaybackServiceUtil.isPlaying() && currentSong.getId() == song.getId()) {
                holder.playIconView.setSelected(true);
            } else {
                holder.playIconView.setSelected(false);
            }

            // When the player's song equals this one and the player state is 3, the progress bar
            // replaces the play icon.
            if (currentSong != null && song.equals(currentSong) && PlaybackServiceUtil.getState() == 3) {
                holder.playIconView.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
            } else {
                holder.playIconView.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
            }
        } else {
            holder.songNameView.setVisibility(View.INVISIBLE);
            holder.playIconView.setVisibility(View.INVISIBLE);
            holder.progressBar.setVisibility(View.INVISIBLE);
        }

        // Tags are rewritten on every bind because a recycled view still holds the previous row's
        // song and position.
        holder.playSelectView.setTag(song);
        holder.songNameView.setTag(song);
        holder.followLayout.setTag(position);

        // The avatar is loaded from the song's photo, not from the user object.
        holder.avatarView.setImageURI(song.getPhoto(), context);

        return convertView;
    }


    /**
     * 列表项控件缓存
     */
    public static class ViewHolder {

        FrescoDraweeView avatarView;
        private ImageView vipIconView;
        TextView nameView;
        TextView songNameView;
        ImageView playIconView;
        ProgressBar progressBar;
        View followLayout;
        TextView recommendView;
        TextView followTextView;
        TextView rqView;
        View contentView;
        View playSelectView;
        TextView numberView;
    }
}
