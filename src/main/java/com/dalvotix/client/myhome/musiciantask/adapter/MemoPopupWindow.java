/*
 * Shows a small memo bubble above an anchor view. The text is wrapped into balanced rows of up to
 * nine characters. A main-thread Handler closes the popup five seconds after each showMemo call.
 * Tapping the content, touching outside or any other dismiss path removes the pending close
 * message, so none stays queued after the popup is gone.
 */
package com.dalvotix.client.myhome.musiciantask.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.util.DisplayUtil;

public class MemoPopupWindow extends PopupWindow {

    private TextView memoText;
    private View contentView;
    /**
     * Kept so showMemo can convert its dp offsets to pixels.
     */
    private Context context;
    private Handler handler;

    public MemoPopupWindow(Context context) {

        contentView = LayoutInflater.from(context).inflate(R.layout.pop_task_memo, null);
        setContentView(contentView);
        setOutsideTouchable(true);
        setFocusable(true);
        // Fixed 144dp width; the height follows the number of wrapped rows.
        setWidth(DisplayUtil.dip2px(context, 144));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        // message 1 closes the popup automatically
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    dismiss();
                }
            }
        };
        // Transparent background, so only the inflated layout is visible.
        setBackgroundDrawable(new ColorDrawable(0x00000000));

        memoText = (TextView) contentView.findViewById(R.id.memo);
        contentView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                dismiss();
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (handler != null) {
                    handler.removeMessages(1);
                }
            }
        });
    }

    /**
     * Clears the pending auto-close as well, so a message queued by showMemo cannot fire after an
     * explicit close.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (handler != null) {
            handler.removeMessages(1);
        }
    }

    /**
     * Shows the memo split into rows of at most nine characters and hides it after five seconds.
     */
    public void showMemo(View anchor, String content) {
        if (memoText != null) {
            // For 20 characters this gives 3 rows: two of length 7, and the last row takes the
            // remaining 6. Empty content gives 0 rows and is set as is.
            int rowNum = content.length() % 9 > 0 ? (content.length() / 9) + 1 : content.length() / 9;
            if (rowNum > 0) {
                // Ceiling of length over rows spreads the characters evenly. It never exceeds
                // nine, because rowNum is the ceiling of length over nine.
                int rowLength = (content.length() + rowNum - 1) / rowNum;
                StringBuilder memoBuilder = new StringBuilder();
                for (int i = 0; i < rowNum - 1; i++) {
                    memoBuilder.append(content.substring(i * rowLength, i * rowLength + rowLength));
                    memoBuilder.append("\n");
                }
                // The last row takes everything after the earlier rows, so no trailing newline is
                // added.
                memoBuilder.append(content.substring(rowLength * (rowNum - 1)));
                memoText.setText(memoBuilder.toString());
            } else {
                memoText.setText(content);
            }
        }
        // Shifted 31dp left and 130dp up from the anchor's bottom-left corner, which places the
        // bubble above the anchor.
        showAsDropDown(anchor, -DisplayUtil.dip2px(context, 31), -DisplayUtil.dip2px(context, 130));
        if (handler != null) {
            // Drops any earlier close message, so repeated calls restart the five-second timer
            // instead of closing early.
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 5000);
        }
    }
}
