/*
 * Shows a user's circle as a tinted icon, a member count line and a button whose label and target
 * depend on whether the circle exists. bindCircle stores both ids that the debounced button click
 * reads, so it runs before taps. initLeaderView inflates a guide overlay from a ViewStub. When
 * that overlay is dismissed, it ends the guide step, posts an event and turns off the circle hint
 * in the owning adapter.
 */
package com.dalvotix.client.myhome.visitor.adapter;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.leaders.LeaderManager;
import com.dalvotix.client.leaders.entity.LeaderEntity;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.live_audio.base.KKBaseViewHolder;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.ypy.eventbus.EventBus;
import com.jalratia.wsing.base.contract.PathInfo;

public class WorkSongCirleHold extends KKBaseViewHolder {
    private ImageView circleIcon;
    private TextView circleCountText;
    private TextView toCircleText;
    /**
     * A positive circleId means the user has a circle; 0 or less sends the button to the page for
     * circleActiveId instead.
     */
    int circleId;
    int circleActiveId;
    private View leaderView;
    private WorkSongVisitorAdapter adapter;

    public WorkSongCirleHold(View rootView, PathInfo pathInfo, WorkSongVisitorAdapter adapter) {
        super(rootView, pathInfo);
        this.adapter = adapter;
        circleIcon = (ImageView) rootView.findViewById(R.id.circle);
        circleCountText = (TextView) rootView.findViewById(R.id.circleCount);
        toCircleText = (TextView) rootView.findViewById(R.id.toCircle);

        circleIcon.setColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_t1));

        toCircleText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // A positive id opens the circle's info list with the fixed value 20; otherwise
                // the H5 page for circleActiveId opens.
                if (circleId > 0) {
                    ActivityUtils.toCmyInfoListActivity(getContext(), "", circleId, "", 20);
                } else {
                    ActivityUtils.toCircleActiveH5(getContext(), circleActiveId);
                }
            }
        });
    }

    public void bindCircle(int pCircleActiveId, int pCircleId, int memberCount) {
        circleId = pCircleId;
        circleActiveId = pCircleActiveId;
        if (circleId > 0) {
            if (memberCount > 0) {
                // The member count goes through ToolUtils.getFormatNumber before the text; 0 or
                // less shows the empty-circle prompt instead.
                circleCountText.setText(String.format("%s人已加入", ToolUtils.getFormatNumber(memberCount)));
            } else {
                circleCountText.setText("还没有人加入哦~");
            }
            toCircleText.setText("去逛圈");
        } else {
            toCircleText.setText("去创圈");
            circleCountText.setText("TA还没有圈子哦~");
        }
    }

    @Override public void bindData(Object data, int position) {

    }

    public void initLeaderView() {
        ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.view_stub);
        // A ViewStub leaves the hierarchy after its first inflate, so a later call finds null and
        // reuses the leaderView set earlier.
        if (viewStub != null) {
            leaderView = viewStub.inflate();
        }
        LeaderManager.getInstance().showLead(leaderView, new LeaderManager.DismissCallback() {
            @Override
            public void onDismiss() {
                // On dismiss, the guide under "NAME_MUSICIAN" with step 3 is ended, subscribers
                // get a LeaderEntity, and the adapter's circle hint flag is cleared.
                LeaderManager.getInstance().endShow("NAME_MUSICIAN", 3);
                EventBus.getDefault().post(new LeaderEntity("NAME_MUSICIAN", 3, 1));
                adapter.setShowCircleHint(false);
            }
        });
    }
}
