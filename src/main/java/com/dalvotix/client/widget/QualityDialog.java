/*
 * Bottom-anchored dialog that offers up to three audio qualities of a QualityFile and reports the
 * one chosen when the download button is tapped. setup supplies the content view: it hides the
 * options the file lacks, labels the rest with sizes, preselects one and wires the click handlers.
 * It returns the dialog so setListener can be chained. onCreate then sizes and anchors the window
 * when the dialog is first shown. The choice is kept in quality as 1 for high, 2 for clear and 3
 * for standard, and is passed with the file to the listener before the dialog dismisses.
 */
package com.dalvotix.client.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.framework.download.provider.news.QualityFile;
import com.dalvotix.client.R;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.ToolUtils;

public class QualityDialog extends Dialog {//含音质选择的弹窗
    private LayoutInflater inflater;
    private QualityListener listener;
    private Context context;
    /**
     * Stays at 3 (standard) until setup or a tap sets it; setup leaves it unchanged for a type
     * outside 1 to 3.
     */
    public int quality = 3;

    public QualityDialog(Context context, int theme) {
        super(context, theme);
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        window.setGravity(Gravity.BOTTOM);//设置对话框显示在屏幕下部

        Rect mRectgle = new Rect();
        Window mWindow = window;
        mWindow.getDecorView().getWindowVisibleDisplayFrame(mRectgle);

        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Width comes from ToolUtils.getWidth and height wraps the content; the edited params take
        // effect only through setAttributes below.
        lp.width = ToolUtils.getWidth(getContext());

        window.setWindowAnimations(R.style.AnimationDialog);//设置动画样式
        window.setBackgroundDrawableResource(android.R.color.transparent);//设置背景色为透明
        window.setAttributes(lp);
    }

    public QualityDialog setup(int type, final Song song , final QualityFile file,int operationType) {//初始化View
        View root = inflater.inflate(R.layout.dialog_recharge_songs_sucesss, null);
        setContentView(root);

        TextView qualityContent = (TextView) root.findViewById(R.id.recharge_sucess_dest);
        TextView playerContent  = (TextView)root.findViewById(R.id.recharge_sucess_dest2);
        TextView lStandardQuality =  (TextView)root.findViewById(R.id.standard);
        TextView hClearQuality =  (TextView)root.findViewById(R.id.clear);
        TextView sHightQuality =  (TextView)root.findViewById(R.id.hight);

        final ImageView standardCheck =  (ImageView)root.findViewById(R.id.check_button1);
        final ImageView clearCheck =  (ImageView)root.findViewById(R.id.check_button2);
        final ImageView hightCheck =  (ImageView)root.findViewById(R.id.check_button3);
        final LinearLayout standard_layout = (LinearLayout)root.findViewById(R.id.check_layout1);
        final LinearLayout clear_layout = (LinearLayout)root.findViewById(R.id.check_layout2);
        final LinearLayout height_layout = (LinearLayout)root.findViewById(R.id.check_layout3);

        View line1 = root.findViewById(R.id.view_line1);
        View line2 = root.findViewById(R.id.view_line2);
        View line3 = root.findViewById(R.id.view_line3);
        final TextView downloadBtn = (TextView) root.findViewById(R.id.download_btn);//下载按钮

        // Each quality row and its divider are hidden when the file lacks that quality. A known
        // size is shown in brackets; otherwise a fixed label is used.
        if(!file.isLQ()){
            standard_layout.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
        } else {
            if (file.getLQualitySize() <= 0) {
                lStandardQuality.setText("流畅音质(约1-2M)");
            } else {
                lStandardQuality.setText("流畅音质" + "(" + formatSize(file.getLQualitySize()) + ")");
            }
        }

        if(!file.isHQ()){
            clear_layout.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
        } else {
            if ( file.getHQualitySize() <= 0) {
                hClearQuality.setText("清晰音质");
            } else {
                hClearQuality.setText("清晰音质" + "(" + formatSize(file.getHQualitySize()) + ")");
            }
        }

        if(!file.isSQ()) {
            height_layout.setVisibility(View.GONE);
            line3.setVisibility(View.GONE);
        } else {
            if ( file.getSQualitySize() <= 0) {
                sHightQuality.setText("高清音质");
            } else {
                sHightQuality.setText("高清音质" + "(" + formatSize(file.getSQualitySize()) + ")");
            }
        }

        int standardV = standard_layout.getVisibility();
        int clearV = clear_layout.getVisibility();
        int heightV = height_layout.getVisibility();

        //以下处理音质逻辑
        if(file.isLQ() && !file.isHQ() && file.isSQ()){//有流畅、高清，无清晰
            // Standard and high exist without clear, so only type 1 or 3 is kept and anything else
            // falls back to high (1).
            if(type != 1 && type != 3){
                type = 1;//重新设置音质
            }
        }
        // Only high exists, so high is forced whatever type was given.
        if(!file.isLQ() && !file.isHQ() && file.isSQ()){//只有高清
            type = 1;//重新设置音质
        }
        // Clear and high exist without standard, so only 1 or 2 is kept and anything else falls
        // back to high.
        if (!file.isLQ() && file.isHQ() && file.isSQ()){//无流畅，有清晰、高清
            if(type != 1 && type != 2){
                type = 1;
            }
        }

        // Other availability combinations keep type as given. Types 1 to 3 set quality and tick
        // the one matching check; any other value ticks none and leaves quality as it was.
        if(type == 1){  //初始选中,1高清音质，2清晰音质,3是流畅音质
            quality = 1;
            standardCheck.setSelected(false);
            clearCheck.setSelected(false);
            hightCheck.setSelected(true);
        } else if (type == 2){
            quality = 2;
            standardCheck.setSelected(false);
            clearCheck.setSelected(true);
            hightCheck.setSelected(false);
        } else if (type == 3){
            quality = 3;
            standardCheck.setSelected(true);
            clearCheck.setSelected(false);
            hightCheck.setSelected(false);
        }

        // Each row tap ticks its own check, clears the other two and records its quality code, so
        // exactly one check is ticked after any tap.
        standard_layout.setOnClickListener(new View.OnClickListener() {//流畅音质
            @Override
            public void onClick(View v) {
                standardCheck.setSelected(true);
                clearCheck.setSelected(false);
                hightCheck.setSelected(false);
                quality = 3;
            }
        });
        clear_layout.setOnClickListener(new View.OnClickListener() {//清晰音质
            @Override
            public void onClick(View v) {
                standardCheck.setSelected(false);
                clearCheck.setSelected(true);
                hightCheck.setSelected(false);
                quality = 2;
            }
        });
        height_layout.setOnClickListener(new View.OnClickListener() {//高清音质
            @Override
            public void onClick(View v) {
                standardCheck.setSelected(false);
                clearCheck.setSelected(false);
                hightCheck.setSelected(true);
                quality = 1;
            }
        });

        downloadBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a listener the button only dismisses the dialog.
                if (listener != null) {
                    listener.onQualityChosen(file, quality);
                }
                dismiss();
            }
        });
        String contentPrefix = "";
        String contentSuffix = "";
        // Only operationType 1011 wraps the song name with the prefix and suffix; otherwise the
        // title is just the name.
        if (operationType == 1011) {//购买成功时的提示文字
            contentPrefix = "购买  ";
            contentSuffix = " 成功!";
        }
        String songName;
        // Both branches use the song name for the title; the second line is filled with the user
        // name only when it is non-empty.
        if(!TextUtils.isEmpty(song.getUserName())){
            songName = song.getName();
            playerContent.setText(song.getUserName());
        }else {
            songName = song.getName();
        }
        String contentstr = contentPrefix + songName + contentSuffix;
        qualityContent.setText(contentstr);
        // Measures the title at 15dp. If it would take the width minus 30dp or more, the title
        // becomes focusable and scrolls as a marquee that repeats 3 times.
        Paint p = new Paint();
        p.setTextSize(ToolUtils.dip2px(getContext(),15));
        float playerContentWidth = p.measureText(contentstr);
        int widdth = ToolUtils.getWidth(getContext());
        int defaultWidth  = ToolUtils.dip2px(getContext(),30);
        if(playerContentWidth>=widdth - defaultWidth){
            qualityContent.setFocusable(true);
            qualityContent.setMarqueeRepeatLimit(3);
            qualityContent.setFocusableInTouchMode(true);
            qualityContent.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        }

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        return this;
    }
    /**
     * Uses binary units, testing the largest first: 1,610,612,736 gives "1.5G", 5,242,880 gives
     * "5.0M", and 157,286,400 gives "150M" because values over 100 drop the decimal.
     */
    private String formatSize(long size) {
        String result;
        if (size >= 1024 * 1024 * 1024) {
            float tempSize = (float) size / (1024 * 1024 * 1024);
            result = String.format("%.1fG", tempSize);
        } else if (size >= 1024 * 1024) {
            float tempSize = (float) size / (1024 * 1024);
            if (tempSize > 100) {
                result = String.format("%.0fM", tempSize);
            } else {
                result = String.format("%.1fM", tempSize);
            }
        } else if (size > 1024) {
            // The test is strictly greater than 1024, so exactly 1024 bytes prints as "1024B".
            float tempSize = (float) size / (1024);
            if (tempSize > 100) {
                result = String.format("%.0fK", tempSize);
            } else {
                result = String.format("%.1fK", tempSize);
            }
        } else {
            result = String.format("%dB", size);
        }
        return result;
    }
    public QualityDialog setListener(QualityListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The index argument receives the quality code 1, 2 or 3, not a row position.
     */
    public interface QualityListener {//外部回调下载按钮
        void onQualityChosen(QualityFile file, int index);
    }
}
