package com.dalvotix.client.live.core.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.live.model.LiveRoomInfo;
import com.dalvotix.client.live.session.LiveSession;
import com.dalvotix.client.widget.FrescoDraweeView;

/**
 * Shown over a live room that must be unlocked before it plays: the room's cover, its price, and
 * buttons to share the room, to pay for it (room kinds 1 and 2 are paid rooms) or to leave.
 */
public class LiveRoomDialog extends Dialog {

    public interface Listener {
        void onShareClicked();

        /** The pay button was pressed; mode is the room kind. */
        void onRechargeClicked(int mode);

        void onCloseClicked();
    }

    private final int roomKind;
    private final FrescoDraweeView coverView;
    private final TextView priceView;
    private Listener listener;
    private int coverStyle;

    public LiveRoomDialog(Context context, int roomKind) {
        super(context, R.style.dialogStyle);
        this.roomKind = roomKind;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        coverView = new FrescoDraweeView(context);
        int coverHeight = context.getResources().getDisplayMetrics().widthPixels / 2;
        layout.addView(coverView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, coverHeight));
        priceView = new TextView(context);
        layout.addView(priceView);

        Button shareButton = new Button(context);
        shareButton.setText("分享");
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onShareClicked();
                }
            }
        });
        layout.addView(shareButton);

        if (roomKind == 1 || roomKind == 2) {
            Button payButton = new Button(context);
            payButton.setText("购买");
            payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.onRechargeClicked(LiveRoomDialog.this.roomKind);
                    }
                }
            });
            layout.addView(payButton);
        }

        Button closeButton = new Button(context);
        closeButton.setText("退出");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCloseClicked();
                }
            }
        });
        layout.addView(closeButton);
        setContentView(layout);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** The cover's look as the room's info gives it; kept for the cover that is set next. */
    public void setCoverStyle(int coverStyle) {
        this.coverStyle = coverStyle;
    }

    public void setCoverUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            coverView.setImageURI(url);
        }
    }

    /** The coins the open room costs (its fee), 0 while no room is open. */
    public int getPrice() {
        LiveRoomInfo room = LiveSession.getRoomInfo();
        return room == null ? 0 : room.teachMoney;
    }

    @Override
    public void show() {
        int price = getPrice();
        priceView.setText(price > 0 ? price + "金豆" : "");
        super.show();
    }
}
