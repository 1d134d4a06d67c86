package com.dalvotix.client.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.util.AppUtil;

/**
 * How the older player screen is used (message 589830 of NewPlayActivity): its three pages, the
 * cover, and seeking within the buffered part. Closed by its button or an outside tap.
 */
public class PlayTipDialog extends Dialog {

    private static final String TIPS = "左右滑动切换播放列表、歌词和灵感页\n"
            + "点击封面进入音乐人主页\n"
            + "拖动进度条可跳到已缓冲的位置";

    public PlayTipDialog(Context context) {
        super(context, R.style.MyDialog);
        int padding = AppUtil.dip2px(context, 16.0F);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);
        TextView text = new TextView(context);
        text.setText(TIPS);
        text.setTextColor(Color.BLACK);
        text.setLineSpacing(0, 1.4f);
        root.addView(text);
        TextView ok = new TextView(context);
        ok.setText("知道了");
        ok.setPadding(0, padding, 0, 0);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(ok);
        setContentView(root);
        setCanceledOnTouchOutside(true);
    }
}
