/*
 * A bottom sheet for one list item that offers delete, share and upload, and hides one button
 * based on the mode given to the constructor. Before the sheet is used, the caller stores the item
 * index with setPosition and a callback with setListener. A tap on any action button cancels the
 * sheet, then reports the stored index and an action code (1 delete, 2 share, 3 upload) to that
 * callback. Mode 2 hides upload, mode 1 hides share, and any other mode shows all three buttons.
 */
package com.dalvotix.client.arranger.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.dalvotix.client.R;
import com.dalvotix.client.util.ToolUtils;

/**灵感库更多按钮*/

public class ArrangerMoreDialog extends Dialog {
    private TableRow tableRow;
    private LinearLayout shareButton;
    private LinearLayout deleteButton;
    private LinearLayout uploadButton;
    /**
     * This is read only in onCreate, where it picks the hidden button: 2 hides upload, 1 hides
     * share.
     */
    private int mode;
    private MoreActionListener listener;
    /**
     * This is the index of the list item the sheet acts on. It is returned unchanged with every
     * action and stays 0 if setPosition is never called.
     */
    private int position;

    public ArrangerMoreDialog(Context context, int mode) {
        super(context, R.style.dialog_play_feature);
        this.mode = mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_arranger);
        tableRow = (TableRow) findViewById(R.id.tableRow);

        shareButton = (LinearLayout) findViewById(R.id.more_share);
        deleteButton = (LinearLayout) findViewById(R.id.more_delete);
        uploadButton = (LinearLayout) findViewById(R.id.more_upload);
        Window dialogWindow = getWindow();
        // The attributes are changed on a copy and take effect only when written back with
        // setAttributes below.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        // The width comes from ToolUtils.getWidth and the height wraps the buttons, so the sheet
        // sits on the bottom edge at that width.
        lp.width = ToolUtils.getWidth(getContext());
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        if (mode == 2)//已上传
        {
            uploadButton.setVisibility(View.GONE);
        } else if (mode == 1)//本地
        {
            shareButton.setVisibility(View.GONE);
        }
        findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        uploadButton.setOnClickListener(actionClickListener);
        shareButton.setOnClickListener(actionClickListener);
        deleteButton.setOnClickListener(actionClickListener);
    }

    /**
     * All three action buttons share this listener. The sheet is cancelled before the callback
     * runs, so any dialog the callback opens appears after this one is gone. With no listener set,
     * a tap only closes the sheet.
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cancel();
            switch (v.getId()) {
                case R.id.more_delete:
                    if (listener != null) {
                        listener.onMoreAction(position, 1);
                    }
                    break;
                case R.id.more_share:
                    if (listener != null) {
                        listener.onMoreAction(position, 2);
                    }
                    break;
                case R.id.more_upload:
                    if (listener != null) {
                        listener.onMoreAction(position, 3);
                    }
                    break;
            }
        }
    };

    public void setListener(MoreActionListener listener) {
        this.listener = listener;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * The callback receives the stored index and an action code; MyArrangerListFragment implements
     * it to run the chosen action.
     */
    public interface MoreActionListener {
        public void onMoreAction(int position, int action);
    }
}
