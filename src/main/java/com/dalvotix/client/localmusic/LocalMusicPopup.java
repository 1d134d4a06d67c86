/*
 * Shows a drop-down menu with two actions for the local music list. One action opens
 * ScanMusicActivity through the stored context. The other hands off to the PopupActionListener
 * supplied by the creator. Both actions dismiss the popup afterwards. Callers show it through
 * showDropDownWithOption, which decides whether the match row appears and then anchors the popup
 * below a view.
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

public class LocalMusicPopup extends PopupWindow {

    public Context context;
    private PopupActionListener callback;
    /**
     * Both menu rows share this listener, which dispatches on view id. It reads context and
     * callback only at click time, so they are already set by the end of the constructor even
     * though the listeners are attached earlier.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.scan_local_music:
                    Intent intent = new Intent(context,ScanMusicActivity.class);
                    context.startActivity(intent);
                    dismiss();
                    break;
                case R.id.match_music_info:
                    // A null callback is allowed; the match item then only closes the popup.
                    if(callback != null){
                        callback.onMatchRequested();
                    }
                    dismiss();
                    break;
            }

        }
    };

    interface PopupActionListener{
        void onMatchRequested();
    }

    public LocalMusicPopup(Context context, PopupActionListener callback) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_local_song, null);
        contentView.findViewById(R.id.scan_local_music).setOnClickListener(itemClickListener);
        contentView.findViewById(R.id.match_music_info).setOnClickListener(itemClickListener);

        // 设置弹出窗体的View
        this.setContentView(contentView);
        // 设置弹出窗体可点击
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        // The width is 156 passed through ToolUtils.dip2px and the height wraps the content, so
        // hiding a row shrinks the popup.
        this.setWidth(ToolUtils.dip2px(context, 156.0F));
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(new BitmapDrawable());
        this.context = context;
        this.callback = callback;
    }
    public void showDropDownWithOption(View anchor,boolean isOptionalShow){
        // The match row is set on every show, not once, so the same popup can be shown with or
        // without it. GONE takes the row out of layout rather than leaving a blank gap.
        if(!isOptionalShow){
            getContentView().findViewById(R.id.match_music_info).setVisibility(View.GONE);
        }else{
            getContentView().findViewById(R.id.match_music_info).setVisibility(View.VISIBLE);
        }
        super.showAsDropDown(anchor);
    }

}
