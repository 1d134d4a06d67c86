/*
 * A fixed-size popup offering three time ranges, which drops down below an anchor. Clicking a
 * range reports 1, 2 or 3 to the listener and dismisses the popup. showAt highlights the current
 * range and then shows the popup below the anchor. setLabels can replace the text of all three
 * options.
 */
package com.dalvotix.client.myhome.giftwall.view;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.util.DisplayUtil;

import java.util.ArrayList;

/**
 * 时间筛选弹窗
 * 选项：tv_week、tv_month、tv_all
 */
public class GiftTimeFilterPopup extends PopupWindow {
    public Activity activity;

    private View contentView;
    private TextView weekView, monthView, allView;
    /**
     * The order week, month, all means index = type − 1, the mapping selectTab relies on.
     */
    private final ArrayList<TextView> tabViews;
    private OnTimeSelectedListener listener;

    public GiftTimeFilterPopup(Activity context, OnTimeSelectedListener listener) {
        // 加载弹窗布局
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_gift_wall, null);
        setContentView(contentView);

        // 设置弹窗属性
        setOutsideTouchable(true);
        setFocusable(true);

        // 设置弹窗尺寸
        setWidth(DisplayUtil.dip2px(context, 75f));
        // The height is fixed at 155dp whatever the content, unlike the count popup, which wraps
        // its content.
        setHeight(DisplayUtil.dip2px(context, 155f));

        // 背景透明
        setBackgroundDrawable(new ColorDrawable(0));

        this.activity = context;
        this.listener = listener;

        // 初始化控件
        weekView = (TextView) contentView.findViewById(R.id.tv_week);
        monthView = (TextView) contentView.findViewById(R.id.tv_month);
        allView = (TextView) contentView.findViewById(R.id.tv_all);
        tabViews = new ArrayList<>();
        tabViews.add(weekView);
        tabViews.add(monthView);
        tabViews.add(allView);

        // 绑定点击事件
        bindClicks();
    }

    /**
     * All three views are set in the constructor, so the null checks only matter if the layout
     * lacks one of the ids.
     */
    public void setLabels(String week, String month, String all) {
        if (weekView != null) weekView.setText(week);
        if (monthView != null) monthView.setText(month);
        if (allView != null) allView.setText(all);
    }

    private void bindClicks() {
        // The values 1, 2 and 3 reported by the three clicks match the values showAt expects for
        // its selected argument.
        weekView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onTimeSelected(1);
            }
            dismiss();
        });

        monthView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onTimeSelected(2);
            }
            dismiss();
        });

        allView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onTimeSelected(3);
            }
            dismiss();
        });
    }

    /**
     * 在锚点控件下方显示弹窗
     * @param anchor  锚点控件（触发按钮）
     * @param selected 当前选中项：1=tv_week, 2=tv_month, 3=tv_all
     */
    public void showAt(View anchor, int selected) {
        selectTab(selected);
        // 获取锚点在屏幕上的位置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            int displayHeight = anchor.getResources().getDisplayMetrics().heightPixels;
            int bottom = rect.bottom;
        }

        // showAsDropDown places the popup's top-left corner at the anchor's bottom-left corner.
        showAsDropDown(anchor);
    }

    /**
     * Type 1 selects index 0, type 3 selects index 2; a value outside 1 to 3, such as 0, leaves
     * every option deselected.
     */
    private void selectTab(int tab) {
        for (int i = 0;i < tabViews.size();i++){
            if (i == tab - 1){
                tabViews.get(i).setSelected(true);
            }else {
                tabViews.get(i).setSelected(false);
            }
        }
    }

    public interface OnTimeSelectedListener {
        void onTimeSelected(int type);
    }
}
