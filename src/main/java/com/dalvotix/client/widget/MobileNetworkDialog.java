package com.dalvotix.client.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dalvotix.client.R;
import com.dalvotix.client.model.Song;

/**
 * Asks before a song is played over mobile data. "继续" hands the action to the player screen's
 * UI handler as message 109 (arg1: 1 previous, 2 play, 3 next; obj: the song), as the screen
 * does itself on wifi; "取消" only closes the dialog.
 */
public class MobileNetworkDialog extends ConfirmDialog {

    private final Handler handler;
    private final Song song;
    private int action;

    public MobileNetworkDialog(Context context, Handler handler, Song song) {
        super(context);
        this.handler = handler;
        this.song = song;
        setMessage(context.getString(R.string.tips_2g3g_net));
        setLeftText("取消");
        setRightText("继续");
        setRightClickListener(new RightClickListener() {
            @Override
            public void rightClick() {
                Message message = MobileNetworkDialog.this.handler.obtainMessage();
                message.what = 109;
                message.arg1 = action;
                message.obj = MobileNetworkDialog.this.song;
                MobileNetworkDialog.this.handler.sendMessage(message);
            }
        });
    }

    /** 1 previous, 2 play, 3 next. */
    public void setAction(int action) {
        this.action = action;
    }
}
