/*
 * A small popup of fixed width that offers the preset gift counts 1, 10, 100 and 1314 plus a
 * custom entry. Each entry reports its count to the listener, or -1 for the custom entry, and then
 * dismisses the popup. showAbove first marks the entry for the current count as selected. It then
 * places the popup just above the anchor, centred on it, using the content size measured once in
 * the constructor.
 */
package com.dalvotix.client.myhome.giftwall.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.util.DisplayUtil;

import java.util.ArrayList;

public class GiftSendCountPopup extends PopupWindow {
    public Activity activity;

    private View contentView;
    private TextView diyView, view1, view10, view100, view1314;
    private ArrayList<TextView> countViews;
    private OnCountSelectedListener listener;
    /**
     * Measured once in the constructor and used by showAbove for positioning.
     */
    private int contentHeight,contentWidth;

    public GiftSendCountPopup(Activity context, OnCountSelectedListener listener) {
        // 加载弹窗布局
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_gift_send_count, null);
        setContentView(contentView);

        // 设置弹窗属性
        setOutsideTouchable(true);
        // Together with outside-touchable, this lets touches outside the popup and the back key
        // dismiss it.
        setFocusable(true);

        // 设置弹窗尺寸
        setWidth(DisplayUtil.dip2px(context, 68f));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // 背景透明
        setBackgroundDrawable(new ColorDrawable(0));

        this.activity = context;
        this.listener = listener;

        // 初始化控件
        diyView = (TextView) contentView.findViewById(R.id.tv_diy);
        view1 = (TextView) contentView.findViewById(R.id.tv_1);
        view10 = (TextView) contentView.findViewById(R.id.tv_10);
        view100 = (TextView) contentView.findViewById(R.id.tv_100);
        view1314 = (TextView) contentView.findViewById(R.id.tv_1314);
        // The list order sets the indexes selectCount uses: 0 custom, 1 for one, 2 for ten, 3 for
        // a hundred, 4 for 1314.
        countViews = new ArrayList<>();
        countViews.add(diyView);
        countViews.add(view1);
        countViews.add(view10);
        countViews.add(view100);
        countViews.add(view1314);

        // 绑定点击事件
        bindClicks();

        // 测量contentView，获取宽高
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // UNSPECIFIED gives the content's natural size, which can differ from the 68dp popup width
        // set above.
        contentHeight = contentView.getMeasuredHeight();
        contentWidth = contentView.getMeasuredWidth();
    }

    private void bindClicks() {
        diyView.setOnClickListener(v -> {
            if (listener != null) {
                // -1 signals the custom entry rather than a real count.
                listener.onCountSelected(-1);
            }
            dismiss();
        });

        view1.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCountSelected(1);
            }
            dismiss();
        });
        view10.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCountSelected(10);
            }
            dismiss();
        });
        view100.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCountSelected(100);
            }
            dismiss();
        });
        view1314.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCountSelected(1314);
            }
            dismiss();
        });
    }

    /**
     * 在按钮之上显示弹窗
     *
     * @param anchor 锚点控件
     * @param count  当前选中的数量
     */
    public void showAbove(View anchor, long count) {
        selectCount(count);
        // 获取按钮在屏幕上的位置
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        // 计算弹窗显示位置，让弹窗底部对齐按钮顶部，并与按钮水平居中
        int x = location[0] + anchor.getWidth() / 2 - contentWidth / 2;
        // With the anchor at (100, 900) and 80 wide, and content 60 by 200, x = 100 + 40 − 30 =
        // 110 and y = 900 − 200 = 700. The popup's bottom then meets the anchor's top.
        int y = location[1] - contentHeight;

        // 使用showAtLocation显示弹窗
        showAtLocation(anchor, android.view.Gravity.NO_GRAVITY, x, y);
    }

    private void selectCount(long count) {
        // Any count that is not a preset, including custom values, keeps position 0 and highlights
        // the custom entry.
        int position = 0;
        if (count == 1) {
            position = 1;
        } else if (count == 10) {
            position = 2;
        } else if (count == 100) {
            position = 3;
        } else if (count == 1314) {
            position = 4;
        }
        
        // Every other entry is deselected, so exactly one entry is selected after each call.
        for (int i = 0; i < countViews.size(); i++) {
            if (i == position) {
                countViews.get(i).setSelected(true);
            } else {
                countViews.get(i).setSelected(false);
            }
        }
    }

    public interface OnCountSelectedListener {
        void onCountSelected(int count);
    }
}
