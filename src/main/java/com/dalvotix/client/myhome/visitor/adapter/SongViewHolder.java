/*
 * Shows one song of the original, cover or accompaniment sections and turns taps into adapter
 * calls. bind reads the player's current song first, then fills the name and a spannable line of
 * age, play icon and play count. When the row's key matches the current song, it tints the row and
 * shows the play icon. A row tap asks the adapter to play the section from this position, and the
 * more button opens the adapter's song menu. The optional ring button either sends the user to
 * login or builds a ringtone from the bound song. This holder consumes the adapter's playing flag
 * to run the icon animation once.
 */
package com.dalvotix.client.myhome.visitor.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.android.player.PlaybackServiceUtil;
import com.zaltatro.framework.component.utils.DateUtil;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.live_audio.base.BaseViewHolder2;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.visitor.MyHomeReportUtils;
import com.dalvotix.client.song2.RingtoneHelper;
import com.dalvotix.client.ringtone.RingtoneDonateController;
import com.dalvotix.client.util.ToolUtils;

import master.flame.danmaku.manager.VerticalCenterImageSpan;

/**
 * 原创
 * 翻唱
 * 伴奏
 */
public class SongViewHolder extends BaseViewHolder2<Song> implements View.OnClickListener {
    private View playIcon;
    private ImageView moreButton;
    private RelativeLayout playRow;
    private Song song;
    private TextView userText;
    private TextView nameText;
    private ImageView downloadIcon;
    private View ringButton;
    /**
     * Song the player service reported at the start of the latest bind. Both the tint test and the
     * count icon compare keys against it.
     */
    public Song currentSong;
    /**
     * Section tag set by the adapter just before bind ("yc", "fc" or "bz"). It is reported and
     * passed to playSong on row taps.
     */
    private String sourceType;
    private VisitorWorkAdapter adapter;

    public SongViewHolder(Activity activity, View itemView, VisitorWorkAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
        playIcon = itemView.findViewById(R.id.play_icon);
        moreButton = (ImageView) itemView.findViewById(R.id.play_more);
        playRow = (RelativeLayout) itemView.findViewById(R.id.play_view);
        userText = (TextView) itemView.findViewById(R.id.play_user);
        downloadIcon = (ImageView) itemView.findViewById(R.id.downloadState);
        nameText = (TextView) itemView.findViewById(R.id.play_name);
        ringButton = itemView.findViewById(R.id.setRing);
        // showRing is a field initializer, so it has already run after super returns and before
        // this test executes.
        if (showRing) {
            ringButton.setVisibility(View.VISIBLE);
            ringButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener reads the song field at click time, so it acts on whatever song
                    // was bound last. A logged-out user is sent to login through whichever of the
                    // two activity types hosts the list, and any other host does nothing.
                    if (!MyApplication.getInstance().isLogin) {
                        if(activity instanceof SingBaseCompatActivity){
                            ((SingBaseCompatActivity) activity).toLogin();
                        }else if(activity instanceof SingBaseWorkerFragmentActivity){
                            ((SingBaseWorkerFragmentActivity)activity).toLogin();
                        }
                    } else {
                        RingtoneHelper helper = new RingtoneHelper(activity, song, 4);
                        helper.setSong(song);
                        helper.makeRingtone();
                    }
                }
            });
        } else {
            ringButton.setVisibility(View.GONE);
        }

    }

    /**
     * Read once per holder at construction, so a later change of the setting does not show or hide
     * the button on existing holders.
     */
    private boolean showRing = RingtoneDonateController.isProducationEnabled();

    @Override
    public void bind(Song song, int position) {
        // Must run before setCountText, which picks its icon from currentSong.
        refreshCurrentSong();
        this.song = song;
        // onClick reads this position tag to know which row to play, so it is reset on every bind
        // of a recycled view.
        rootView.setTag(position);
        rootView.setOnClickListener(this);
        moreButton.setTag(position);
        moreButton.setOnClickListener(this);
        nameText.setText(song.getName());
        long time = ToolUtils.getServierTime(song.getCreatTime() + "");
        String timeString = DateUtil.twoDateDistance(context, time, System.currentTimeMillis());
        // The line is the age wrapped in spaces, then an icon span, then the formatted play count
        // followed by 次.
        setCountText(userText, " " + timeString + "     ", String.format(" %s次", ToolUtils.getFormatNumber(song.getPlayCount())), song);

        // Matching is by key, and with no current song every row takes the normal colours and
        // hides the icon.
        if (currentSong != null && currentSong.getKey().equals(song.getKey())) {
            nameText.setTextColor(context.getResources().getColor(R.color.green3));
            userText.setTextColor(context.getResources().getColor(R.color.green3));
            playIcon.setVisibility(View.VISIBLE);
            animateIcon(playIcon);
        } else {
            nameText.setTextColor(context.getResources().getColor(R.color.text10));
            userText.setTextColor(context.getResources().getColor(R.color.text9));
            playIcon.setVisibility(View.INVISIBLE);
        }
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void refreshCurrentSong() {
        currentSong = PlaybackServiceUtil.getPlayerSong();
    }

    @Override
    public void onClick(View v) {
        // Only play_more is told apart. Any other view using this listener, which here is the root
        // row, counts as a play tap and must carry an Integer tag.
        switch (v.getId()) {
            case R.id.play_more:
                adapter.showSongMenu(song);
                break;
            default:
                MyHomeReportUtils.reportHomepageWork(sourceType);
                int position = (int) v.getTag();
                adapter.playSong(v, sourceType, position);
        }
    }

    private void animateIcon(View icon) {
        // playSong sets the flag and this method clears it, so only the first current-song row
        // bound after a play animates. The icon grows scaleY from 0.2 to 1 over 300 ms.
        if (adapter.isPlaying()) {
            com.nineoldandroids.animation.ObjectAnimator animator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(icon, "scaleY", new float[]{0.2f, 1f});
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(300L);
            animator.start();
            adapter.setPlaying(false);
        }
    }

    private void setCountText(TextView t, String v, String count, Song song) {
        // The builder is a single field reused across binds, so it is cleared before each build.
        textBuilder.clear();
        t.setPadding(0, 0, 0, 0);
        textBuilder.append(v);
        // A single space carries the image span, so the icon takes that one character's slot
        // between the age and the count.
        SpannableString s = new SpannableString(" ");
        Drawable d = context.getResources().getDrawable(currentSong != null && currentSong.getKey().equals(song.getKey()) ? R.drawable.mywork_list_palycount_pre_icon : R.drawable.mywork_list_palycount_icon);
        // Bounds are set to a 10 dp square, converted with the text view's own context.
        d.setBounds(0, 0, ToolUtils.dip2px(t.getContext(), 10), ToolUtils.dip2px(t.getContext(), 10));
        VerticalCenterImageSpan span = new VerticalCenterImageSpan(d);
        s.setSpan(span, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textBuilder.append(s);
        textBuilder.append(count);
        t.setText(textBuilder);
    }

    SpannableStringBuilder textBuilder = new SpannableStringBuilder();

}
