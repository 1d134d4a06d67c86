/*
 * Shows one MV entry in the visitor works list and routes taps on it. The adapter creates it with
 * its relay listener and calls bindMv per row. bindMv fills the title, play count, age, cover and
 * badge, and keeps the entity. onClick reads that entity later to choose between the video record
 * player and MV detail, reporting the tap first.
 */
package com.dalvotix.client.myhome.visitor.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.framework.component.utils.DateUtil;
import com.dalvotix.client.R;
import com.dalvotix.client.live_audio.base.BaseViewHolder2;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.mv.entity.MVEntity;
import com.dalvotix.client.myhome.visitor.MyHomeReportUtils;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.report.UmsEventReporter;
import com.dalvotix.client.widget.FrescoDraweeView;

public class MvViewHolder extends BaseViewHolder2<Song> implements View.OnClickListener {

    private TextView titleText;
    private TextView timeText;
    private TextView playText;
    private TextView recordBadge;
    private FrescoDraweeView coverImage;
    /**
     * Entity from the latest bindMv call, read by onClick, so a bind has to come before any tap.
     */
    private MVEntity mvEntity;
    private VisitorWorkAdapter.ActionListener actionListener;

    public MvViewHolder(View itemView, VisitorWorkAdapter.ActionListener actionListener) {
        super(itemView);
        this.actionListener = actionListener;
        titleText = (TextView) itemView.findViewById(R.id.title_tv);
        timeText = (TextView) itemView.findViewById(R.id.time_user_tv);
        playText = (TextView) itemView.findViewById(R.id.mv_play_num_tv);
        recordBadge = (TextView) itemView.findViewById(R.id.record_view);
        coverImage = (FrescoDraweeView) itemView.findViewById(R.id.mv_img);
        // The whole row is the click target, and onClick does not check which view was tapped.
        itemView.setOnClickListener(this);

    }

    /**
     * Left empty because rows of this holder are filled through bindMv, not through the Song path.
     */
    @Deprecated
    @Override
    public void bind(Song object, int position) {
    }

    public void bindMv(MVEntity mvEntity, int position) {
        if (mvEntity != null) {
            titleText.setText(mvEntity.getTitle());
            // Play is a numeric string, and an empty one clears the count text instead of being
            // formatted.
            if (!TextUtils.isEmpty(mvEntity.getPlay())) {
                playText.setText(ToolUtils.getFormatNumber(Long.parseLong(mvEntity.getPlay())));
            } else {
                playText.setText("");
            }
            if (!TextUtils.isEmpty(mvEntity.getCreate_time())) {
                // create_time is in seconds and is scaled to milliseconds below, so "90" becomes
                // 90000. A value that fails to parse leaves time at 0.
                long time = 0;
                try {
                    time = Long.parseLong(mvEntity.getCreate_time());
                } catch (Exception e) {

                }
                timeText.setText(DateUtil.twoDateDistance(context, time * 1000, System.currentTimeMillis()));
            }
            // Both branches call setCustomImgUrl, so a recycled holder always has its cover url
            // replaced.
            if (!TextUtils.isEmpty(mvEntity.getCover_url())) {
                coverImage.setCustomImgUrl(ToolUtils.getPhoto(mvEntity.getCover_url(), 0, 0));
            } else {
                coverImage.setCustomImgUrl("");
            }
            // Type 1 is the only case that shows the badge, and onClick branches on the same test.
            if(mvEntity.getType() == 1){
                recordBadge.setVisibility(View.VISIBLE);
            }else{
                recordBadge.setVisibility(View.GONE);
            }

        }
        // Stored even when null, so the field always matches the latest bind.
        this.mvEntity = mvEntity;
    }

    @Override
    public void onClick(View v) {
        // Type 1 opens the video record player with the id parsed as an int. If the parse or the
        // launch throws, the MV detail screen opens instead.
        if(mvEntity.getType() == 1){
            UmsEventReporter.reportWholeVideoDetail(6);
            if(actionListener != null){
                actionListener.onAction("合拍视频","", mvEntity.getId());
            }
            try {
                ActivityUtils.toVideoRecordPlayerActivity(context, Integer.parseInt(mvEntity.getId()),mvEntity.getCover_url());
            } catch (Exception e) {
                e.printStackTrace();
                ActivityUtils.toMvDetail(context, mvEntity.getId());
            }
        }else{
            // Every other type goes to MV detail and adds two home page reports.
            if(actionListener != null){
                actionListener.onAction("MV","", mvEntity.getId());
            }
            ActivityUtils.toMvDetail(context, mvEntity.getId());
            MyHomeReportUtils.reportMyHomeMvTabPlay();
            MyHomeReportUtils.reportHomepageWork("mv");
        }
    }
}
