/*
 * Bottom-anchored dialog with two choices and a cancel button. Each choice records a report event,
 * opens a song-picking screen and closes the dialog, while cancel only closes it. The constructor
 * only keeps an inflater. build() inflates the layout, wires the click handlers and sizes the
 * window, so it must run before show(), and it returns the dialog for chaining.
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

public class SelectDialog extends Dialog {

    private LayoutInflater inflater;

    public SelectDialog(Context context) {
        super(context, R.style.select_dialogStyle);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Each call inflates a fresh layout and replaces the content view, so the listeners attach to
     * the new views.
     */
    public SelectDialog build() {
        View view = inflater.inflate(R.layout.release_dynamic_select_dialog, null);
        setContentView(view);
        LinearLayout checkLayout1 = (LinearLayout) view.findViewById(R.id.check_layout1);
        LinearLayout checkLayout2 = (LinearLayout) view.findViewById(R.id.check_layout2);
        TextView cancelButton = (TextView) view.findViewById(R.id.cancel_btn);
        checkLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DynamicSquareReport.reportMasterAddMusic(getContext());
                Intent intent = new Intent(getContext(), ChooseSongActivity.class);
                // Only the single-song screen gets the from_key extra with value 1; the song-list
                // intent carries no extras.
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
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Back press and taps outside the window close the dialog just as the cancel button does.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        Rect rect = new Rect();
        View decorView = window.getDecorView();
        decorView.getWindowVisibleDisplayFrame(rect);
        // Height is fixed at 165 dp, converted to pixels by ToolUtils.dip2px; width comes from
        // ToolUtils.getWidth.
        layoutParams.height = ToolUtils.dip2px(getContext(),165.0F);
        layoutParams.width = ToolUtils.getWidth(getContext());
        window.setWindowAnimations(R.style.AnimationDialog);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // The height and width edits on layoutParams take effect only once the attributes are
        // written back here.
        window.setAttributes(layoutParams);
        return this;
    }
}
