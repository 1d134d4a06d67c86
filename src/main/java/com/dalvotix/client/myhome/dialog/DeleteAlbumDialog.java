/*
 * Bottom-anchored, full-width sheet with a single delete entry and a dismiss control; tapping the
 * entry reports action 1008 to the listener. When type is 0 the report waits for a second
 * confirmation dialog, and for any other type it is sent straight away. The sheet closes after the
 * tap in both cases.
 */
package com.dalvotix.client.myhome.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dalvotix.client.R;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LogoutDialog;

/**
 * 删除专辑
 */
public class DeleteAlbumDialog extends Dialog implements View.OnClickListener {
    private Context context;

    private LinearLayout moreSongView;

    /**
     * 0 asks for confirmation before deleting, and any other value skips it; it stays 0 until
     * setType is called.
     */
    private int type;
    protected DeleteAlbumListener listener;

    public DeleteAlbumDialog(Context context) {
        super(context, R.style.dialog_play_feature);
        this.context = context;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_buy_album_delete);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        // The width comes from ToolUtils.getWidth; together with bottom gravity and a WRAP_CONTENT
        // height, this pins the sheet to the bottom edge.
        lp.width = ToolUtils.getWidth(getContext());
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        moreSongView = (LinearLayout) findViewById(R.id.more_song_view7);
        moreSongView.setOnClickListener(this);
    }

    public void setListener(DeleteAlbumListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.more_song_view7) {
            if (type != 0) {
                if (listener != null) {
                    listener.onAction(1008);
                }
            } else {
                confirmDelete();
            }
        }
        // cancel runs for every click routed here, so the sheet closes even as the confirmation
        // dialog opens from the stored context.
        cancel();
    }

    protected void confirmDelete() {
        // Only rightClick reports 1008; this dialog sends nothing to the listener in any other
        // case.
        LogoutDialog dialog = new LogoutDialog(context).setTitle("确定删除所选专辑?").setMessage("删除专辑");
        dialog.setCheckBoxVisible(false);
        dialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
            @Override
            public void rightClick() {
                if (listener != null) {
                    listener.onAction(1008);
                }
            }
        });
        dialog.show();
    }

    public interface DeleteAlbumListener {
        void onAction(int action);
    }
}
