/*
 * Builds a three-row menu in code and turns a tap into one message for the handler it was given,
 * then closes itself. The dialog only sends the message; what the message does is up to the
 * handler.
 */
package com.dalvotix.client.setting;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvotix.client.util.ToolUtils;

/**
 * Bottom menu for choosing a new avatar: "拍照" posts message 6 (camera) and "从相册选择" posts
 * message 5 (gallery) to the handler, as UploadActivity's handleUiMessage expects; "取消" only
 * closes the menu.
 */
public class AvatarPickDialog extends Dialog implements View.OnClickListener {
    private final Handler handler;
    private TextView cameraView;
    private TextView galleryView;

    public AvatarPickDialog(Activity activity, Handler handler) {
        super(activity);
        this.handler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // The camera and gallery rows are kept in fields because onClick tells the rows apart by
        // identity. The cancel row needs no field and falls through to dismiss.
        cameraView = addItem(layout, "拍照");
        galleryView = addItem(layout, "从相册选择");
        addItem(layout, "取消");
        setContentView(layout);
        // Set after setContentView so the window spans its parent's width and wraps the three
        // rows' height. Each row's MATCH_PARENT width then fills it.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private TextView addItem(LinearLayout layout, String text) {
        TextView item = new TextView(getContext());
        // 14 dp converted to pixels for the screen's density and used on all four sides.
        int padding = ToolUtils.dip2px(getContext(), 14);
        item.setPadding(padding, padding, padding, padding);
        item.setGravity(android.view.Gravity.CENTER);
        item.setText(text);
        item.setOnClickListener(this);
        layout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return item;
    }

    @Override
    public void onClick(View v) {
        if (v == cameraView) {
            handler.sendEmptyMessage(6);
        } else if (v == galleryView) {
            handler.sendEmptyMessage(5);
        }
        // Runs for every row, so any tap closes the menu after sending at most one message.
        dismiss();
    }
}
