/*
 * A bottom sheet dialog with two choices and a cancel button. The first choice starts the
 * single-song picker and the second starts the song-list picker; each sends its own report through
 * DynamicSquareReport first and closes the dialog after starting the activity. The constructor
 * only keeps an inflater, so setupDialog must run before show for the dialog to have content,
 * listeners and its bottom-aligned, full-width window.
 */
package com.dalvotix.client.find.release.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.find.DynamicSquareReport;
import com.dalvotix.client.find.release.ui.ChooseSongActivity;
import com.dalvotix.client.find.release.ui.ChooseSongListActivity;
import com.dalvotix.client.util.ToolUtils;

public class SelectSongDialog extends Dialog {
    private LayoutInflater inflater;
    public SelectSongDialog(Context context) {
        super(context, R.style.select_dialogStyle);
        inflater = LayoutInflater.from(context);
    }
    /**
     * Returns this so a caller can chain show() on the result.
     */
    public SelectSongDialog setupDialog(){
        // Inflated with no parent, so the root's own layout sizes are not used; the window height
        // and width set below decide the size.
        View contentView = inflater.inflate(R.layout.release_dynamic_select_dialog, null);
        setContentView(contentView);
        LinearLayout checkLayout1 = (LinearLayout)contentView.findViewById(R.id.check_layout1);
        LinearLayout checkLayout2 = (LinearLayout)contentView.findViewById(R.id.check_layout2);
        TextView cancelBtn = (TextView)contentView.findViewById(R.id.cancel_btn);
        checkLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DynamicSquareReport.reportMasterAddMusic(getContext());
                Intent intent = new Intent(getContext(), ChooseSongActivity.class);
                // ChooseSongActivity gets "from_key" set to 1; the song-list picker below gets no
                // extra.
                intent.putExtra("from_key",1);
                getContext().startActivity(intent);
                dismiss();
            }
        });
        checkLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DynamicSquareReport.reportMasterAddSheet(getContext());
                Intent intent = new Intent(getContext(), ChooseSongListActivity.class);
                getContext().startActivity(intent);
                dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        Rect rect = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        // 165 dp converted to pixels for the current screen density.
        attributes.height = ToolUtils.dip2px(getContext(),165.0F);
        attributes.width = ToolUtils.getWidth(getContext());
        window.setWindowAnimations(R.style.AnimationDialog);
        // A transparent window background lets the inflated layout's own background show without
        // the default dialog frame.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Changes to the attributes object take effect only once it is set back on the window.
        window.setAttributes(attributes);
        return this;
    }
}
