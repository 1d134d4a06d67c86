/*
 * Shows a fixed-width dropdown menu with two items: one opens the music scan screen, and the other
 * passes a match request to the caller's listener. Either tap closes the popup, and the caller
 * decides on each showing whether the match item appears.
 */
package com.dalvotix.client.localmusic;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dalvotix.client.R;
import com.dalvotix.client.util.ToolUtils;

public class LocalSongPopup extends PopupWindow {
    public Context context;
    private PopupActionListener actionListener;

    /**
     * Field initializers run before this body, so clickListener already exists when it is attached
     * here; context is stored later but is only read at click time.
     */
    public LocalSongPopup(Context context,PopupActionListener actionListener) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_local_song, null);
        view.findViewById(R.id.scan_local_music).setOnClickListener(clickListener);
        view.findViewById(R.id.match_music_info).setOnClickListener(clickListener);
        setContentView(view);  //初始化弹出窗体内容
        setOutsideTouchable(true);  //设置能否点击之外的其他区域
        setFocusable(true);  //设置能否获取焦点
        setWidth( ToolUtils.dip2px(context, 156.0F));  //设置显示宽度
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);  //设置显示高度
        setBackgroundDrawable(new BitmapDrawable());  //设置自己的背景
        this.context = context;
        this.actionListener = actionListener;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.scan_local_music:
                    Intent intent = new Intent(context,ScanMusicActivity.class);
                    context.startActivity(intent);
                    dismiss();
                    break;
                case R.id.match_music_info:
                    // A null listener is allowed; the tap then only closes the popup.
                    if(actionListener != null){
                        actionListener.onMatchRequested();
                    }
                    dismiss();
                    break;
            }
        }
    };

    /**
     * The content view is reused across showings, so visibility is set both ways each time; GONE
     * also removes the item's space from the wrap-content height.
     */
    public void showMatchOption(View parent,boolean show){
        if(!show){
            this.getContentView().findViewById(R.id.match_music_info).setVisibility(View.GONE);
        }else{
            this.getContentView().findViewById(R.id.match_music_info).setVisibility(View.VISIBLE);
        }
        super.showAsDropDown(parent);
    }

    interface PopupActionListener{
        void onMatchRequested();
    }
}
