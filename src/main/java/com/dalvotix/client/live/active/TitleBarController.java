package com.dalvotix.client.live.active;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvotix.client.live.model.LiveRoomInfo;
import com.dalvotix.client.util.ToolUtils;

/**
 * The portrait title bar of the activity live room: the room's name, its notice, how long the
 * show has been live and the award count; and whether the danmaku is on.
 */
public class TitleBarController extends BarController {
    private TextView titleView;
    private TextView noticeView;
    private TextView infoView;
    private boolean barrageEnabled;
    private long liveTime;
    private int count;

    public TitleBarController(SpecialLiveRoomActivity activity, RoomManager roomManager) {
        super(activity, roomManager);
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);
        if (view instanceof ViewGroup) {
            LinearLayout texts = new LinearLayout(view.getContext());
            texts.setOrientation(LinearLayout.VERTICAL);
            titleView = new TextView(view.getContext());
            noticeView = new TextView(view.getContext());
            infoView = new TextView(view.getContext());
            texts.addView(titleView);
            texts.addView(noticeView);
            texts.addView(infoView);
            ((ViewGroup) view).addView(texts);
        } else if (view instanceof TextView) {
            titleView = (TextView) view;
        }
    }

    /** The view the room's notice is written to, null while the bar has none. */
    public TextView getNoticeView() {
        return noticeView;
    }

    public void setBarrageEnabled(boolean enabled) {
        barrageEnabled = enabled;
        showInfo();
    }

    /** How long the show has been live, in seconds. */
    public void setLiveTime(long seconds) {
        liveTime = seconds;
        showInfo();
    }

    public void updateCount(int count) {
        this.count = count;
        showInfo();
    }

    public void showVideoTip() {
        ToolUtils.showToast(activity, "该房间有视频直播，可切换到视频观看");
    }

    @Override
    public void refresh() {
        LiveRoomInfo info = roomManager.getRoomInfo();
        if (titleView != null && info != null) {
            titleView.setText(TextUtils.isEmpty(info.liveName) ? info.getDefaultTitle() : info.liveName);
        }
        showInfo();
    }

    private void showInfo() {
        if (infoView == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        if (liveTime > 0) {
            text.append(String.format("%02d:%02d:%02d", liveTime / 3600, liveTime / 60 % 60, liveTime % 60));
        }
        if (count > 0) {
            text.append(text.length() > 0 ? "  " : "").append("书卷 ").append(count);
        }
        if (barrageEnabled) {
            text.append(text.length() > 0 ? "  " : "").append("弹幕");
        }
        infoView.setText(text);
    }
}
