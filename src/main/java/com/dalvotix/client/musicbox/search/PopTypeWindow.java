/*
 * A PopupWindow that dismisses itself when its handler receives message 256. The constructors only
 * pass their arguments through to PopupWindow.
 */
package com.dalvotix.client.musicbox.search;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.PopupWindow;

public class PopTypeWindow extends PopupWindow {

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the window.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 256:
                    dismiss();
                    break;
                default:
                    // Any other message code goes to the default Handler handling.
                    super.handleMessage(msg);
                    break;
            }
        }

    };

    public PopTypeWindow() {
        super();
    }

    public PopTypeWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PopTypeWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
