package com.dalvotix.client.live.ui;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvotix.client.live.active.RoomController;
import com.dalvotix.client.live.active.RoomManager;
import com.dalvotix.client.live.active.SpecialLiveRoomActivity;
import com.dalvotix.client.live.entity.GiftInfo;
import com.dalvotix.client.myhome.UserHelper;

/**
 * The flower panel of the activity live room (portrait): it shows the stars the user holds and
 * sends one to the picked receiver (the room's worker message 196609 sends it).
 */
public class FlowerController extends RoomController {
    private PopupWindow panel;
    private TextView countView;

    public FlowerController(SpecialLiveRoomActivity activity, RoomManager roomManager) {
        super(activity, roomManager);
    }

    /** Opens the panel for the receiver, width × height, placed at gravity in the window. */
    public void showGift(GiftInfo receiver, int width, int height, int gravity) {
        if (activity.isFinishing()) {
            return;
        }
        if (panel == null) {
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            countView = new TextView(activity);
            layout.addView(countView);
            Button send = new Button(activity);
            send.setText("送花");
            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.sendDelayedMessage(196609);
                    panel.dismiss();
                }
            });
            layout.addView(send);
            panel = new PopupWindow(layout, width, height, true);
            panel.setBackgroundDrawable(new ColorDrawable(0xcc000000));
        }
        panel.setWidth(width);
        panel.setHeight(height);
        showCount();
        if (receiver != null && receiver.receiverName != null) {
            countView.append("  送给 " + receiver.receiverName);
        }
        panel.showAtLocation(activity.getWindow().getDecorView(), gravity == 0 ? Gravity.BOTTOM : gravity, 0, 0);
    }

    /** Shows the user's star count again; the panel may be refreshed from any thread. */
    public void refresh() {
        if (countView == null) {
            return;
        }
        countView.post(new Runnable() {
            @Override
            public void run() {
                showCount();
            }
        });
    }

    private void showCount() {
        countView.setText("我的星星：" + UserHelper.getStarCount());
    }

    /** The signed-in user changed: an open panel is closed. */
    public void onLoginChanged() {
        if (panel != null && panel.isShowing()) {
            panel.dismiss();
        }
    }

    @Override
    public void destroy() {
        onLoginChanged();
    }
}
