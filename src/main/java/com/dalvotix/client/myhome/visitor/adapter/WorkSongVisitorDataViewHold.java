/*
 * Binds one work row on a visitor's home page: the song name, a relative creation time followed by
 * either a status label or a play count with icon, and a highlight when the row's song is the
 * player's current song. bindData first refreshes playingSong from the player, stores the row's
 * Song in the song field, and tags the root and the more button with the position so that onClick
 * can hand it back to the adapter. The adapter holds the shared state: it opens the song dialog,
 * plays songs, and owns the MV-expanded flag that gates the icon animation. Call setSourceId
 * before a row can be clicked, because the click reports and plays with that value.
 */
package com.dalvotix.client.myhome.visitor.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.contract.PathInfo;
import com.nineoldandroids.animation.ObjectAnimator;
import com.zaltatro.android.player.PlayerFacade;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.utils.DateUtil;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.live_audio.base.KKBaseViewHolder;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.visitor.MyHomeReport;
import com.dalvotix.client.ringtone.RingtoneDonateController;
import com.dalvotix.client.util.ToolUtils;

import master.flame.danmaku.manager.VerticalCenterImageSpan;

public class WorkSongVisitorDataViewHold extends KKBaseViewHolder<Song> implements View.OnClickListener {
    private View playIcon;
    private RelativeLayout playView;
    private TextView playUser, playName;
    private ImageView playMore;
    private ImageView downloadState;
    private Song song;
    /**
     * Reloaded from PlayerFacade at the start of every bindData. When it is null, no row is
     * highlighted.
     */
    public Song playingSong;
    /**
     * Shared by setStatusText and setPlayCountText and cleared at the start of each, so one holder
     * reuses one builder on every bind.
     */
    SpannableStringBuilder builder = new SpannableStringBuilder();
    private WorkSongVisitorAdapter adapter;
    private String sourceId;
    private boolean showSetRing;
    private View setRing;

    public WorkSongVisitorDataViewHold(final Activity activity, View itemView, WorkSongVisitorAdapter adapter, PathInfo pathInfo) {
        super(itemView, pathInfo);
        itemView.setBackgroundColor(0x00000000);
        // Read once here, so the ringtone button's visibility and listener stay fixed for the
        // holder's lifetime.
        showSetRing = RingtoneDonateController.isProducationEnabled();
        this.adapter = adapter;
        playIcon = itemView.findViewById(R.id.play_icon);
        playMore = itemView.findViewById(R.id.play_more);
        playView = itemView.findViewById(R.id.play_view);
        playUser = itemView.findViewById(R.id.play_user);
        downloadState = itemView.findViewById(R.id.downloadState);
        playName = itemView.findViewById(R.id.play_name);
        setRing = itemView.findViewById(R.id.setRing);
        if (showSetRing) {
            setRing.setVisibility(View.VISIBLE);
            setRing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A logged-out user is sent to login only if the host is one of these two
                    // activity types. For any other host the click does nothing.
                    if (!MyApplication.getInstance().isLogin) {
                        if (activity instanceof SingBaseCompatActivity)
                            ((SingBaseCompatActivity) activity).toLogin();
                        else if (activity instanceof SingBaseWorkerFragmentActivity) {
                            ((SingBaseWorkerFragmentActivity) activity).toLogin();
                        }
                        return;
                    }
                    // Reads the song field at click time, so the ringtone is set for whichever
                    // song was last bound to this row.
                    RingtoneDonateController ringtoneDonateController = new RingtoneDonateController(activity, song, 4);
                    ringtoneDonateController.setSong(song);
                    ringtoneDonateController.checkNetworkAndDownload();
                }
            });
        } else {
            setRing.setVisibility(View.GONE);
        }

    }


    @Override
    public void bindData(final Song data, int position) {
        // Runs first so that the highlight check below compares against the player's current song
        // rather than a stale one.
        refreshPlayingSong();
        song = data;
        // onClick casts this position tag back to int and passes it to adapter.playSong.
        rootView.setTag(position);
        rootView.setOnClickListener(this);
        playMore.setTag(position);
        playMore.setOnClickListener(this);
        playName.setText(data.getName());
        long servierTime = ToolUtils.getServierTime(data.getCreatTime() + "");
        // Statuses -4, -3 and -2 each show a fixed label after the time. There is no case 0, so
        // status 0 falls to default, where the inner check shows the review label. Status -1, 1
        // and every other value show the play count.
        switch (data.getStatus()) {
            case -4:
                setStatusText(playUser, DateUtil.twoDateDistance(context, servierTime, System.currentTimeMillis()) + "     ", "  不通过", data);
                break;
            case -3:
                setStatusText(playUser, " " + DateUtil.twoDateDistance(context, servierTime, System.currentTimeMillis()) + "     ", "  运营隐藏", data);
                break;
            case -2:
                setStatusText(playUser, DateUtil.twoDateDistance(context, servierTime, System.currentTimeMillis()) + "     ", "  已隐藏", data);
                break;
            case -1:
            case 1:
            default:
                if (data.getStatus() == 0) {
                    setStatusText(playUser, DateUtil.twoDateDistance(context, servierTime, System.currentTimeMillis()) + "     ", "  审核中", data);
                } else {
                    setPlayCountText(playUser, DateUtil.twoDateDistance(context, servierTime, System.currentTimeMillis()) + "     ", String.format(" %s次", ToolUtils.getFormatNumber(data.getPlayCount())), data);
                }
                break;
        }
        // Rows match by key, not by identity. The matching row gets c8 on both texts and a visible
        // play icon. Every other row gets t2/t3 colours and an icon that is invisible but still
        // laid out.
        if (playingSong != null && playingSong.getKey().equals(data.getKey())) {
            playName.setTextColor(context.getResources().getColor(R.color.b_color_c8));
            playUser.setTextColor(context.getResources().getColor(R.color.b_color_c8));
            playIcon.setVisibility(View.VISIBLE);
            animateIcon(playIcon);
        } else {
            playName.setTextColor(context.getResources().getColor(R.color.b_color_t2));
            playUser.setTextColor(context.getResources().getColor(R.color.b_color_t3));
            playIcon.setVisibility(View.INVISIBLE);
        }
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void refreshPlayingSong() {
        playingSong = PlayerFacade.getCurrentSong();
    }

    private void animateIcon(final View playIcon) {
        // Animates only while the adapter's flag is set, then clears it. After an expansion, only
        // the first playing-row bind animates; later rebinds show the icon without scaling.
        if (!adapter.isMvExpanded()) {
            return;
        }

        ObjectAnimator animator = ObjectAnimator.ofFloat(playIcon, "scaleY", new float[]{0.2f, 1f});
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(300L);
        animator.start();

        adapter.setMvExpanded(false);
    }

    /**
     * Callers pass the relative time in status and the label in time. The first string is appended
     * at normal size and the second at 11dp, with the true flag making it a dip value. The song
     * parameter is not read.
     */
    private void setStatusText(TextView textView, final String status, final String time, final Song song) {
        builder.clear();
        textView.setPadding(0, 0, 0, 0);
        builder.append(status);
        SpannableString reviewing = new SpannableString(time);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(11, true);
        reviewing.setSpan(sizeSpan, 0, reviewing.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(reviewing);
        textView.setText(builder);
    }


    private void setPlayCountText(TextView textView, final String status, final String time, final Song song) {
        // Picks the icon by comparing against the application's current play song, not the
        // playingSong field. A key match selects the pre icon.
        Song playSong = MyApplication.getInstance().getCurrentPlaySong();
        builder.clear();
        textView.setPadding(0, 0, 0, 0);
        builder.append(status);
        // A single space carries the image span, so the drawable is drawn in place of that
        // character, between the time and the count.
        SpannableString drawableSs = new SpannableString(" ");
        Drawable d = SkinManager.getInstance().getDrawable((playSong != null && playSong.getKey().equals(song.getKey())) ? R.drawable.mywork_list_palycount_pre_icon : R.drawable.mywork_list_palycount_icon);
        // An ImageSpan drawable needs bounds to render; here it is a 10dp square.
        d.setBounds(0, 0, ToolUtils.dip2px(textView.getContext(), 10), ToolUtils.dip2px(textView.getContext(), 10));
        VerticalCenterImageSpan span = new VerticalCenterImageSpan(d);
        int start = 0;
        int end = drawableSs.length();
        drawableSs.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(drawableSs);

        SpannableString reviewing = new SpannableString(time);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(11, true);
        reviewing.setSpan(sizeSpan, 0, reviewing.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(reviewing);
        textView.setText(builder);
    }

    @Override
    public void onClick(View view) {
        // The more button opens the song dialog. Any other view using this listener, here the row
        // root, sends a homepage-work report and then plays the row at its tagged position.
        switch (view.getId()) {
            case R.id.play_more:
                adapter.showSongDialog(song);
                break;
            default:
                MyHomeReport.reportHomepageWork(sourceId);
                adapter.playSong(view, sourceId, (int) view.getTag());
                break;
        }
    }
}
