/*
 * Tip dialog with a single confirm button that dismisses it. Every dismissal, by the button or by
 * the back key, reaches the DismissListener. The window is transparent, 76% of the screen width
 * and 248 dp high, and a touch outside does not close it.
 */
package com.zaltatro.coolshot.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import com.zaltatro.coolshot.res.R;

public class HeadphonesTipsDialog extends Dialog implements View.OnClickListener {
    private final View confirmButton;
    private DismissListener dismissListener;

    public HeadphonesTipsDialog(Context context) {
        super(context, R.style.Theme_AppCompat_Dialog);
        setContentView(R.layout.coolshot_mv_headphones_tips_dialog);
        confirmButton = findViewById(R.id.coolshot_btn_confirm);
        confirmButton.setOnClickListener(this);
        // The field is read at dismiss time, so setListener may be called any time before the
        // dialog closes.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onDismissed();
                }
            }
        });
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // e.g. a 1080 px wide screen gives 820 px; the height is 248 dp converted with the
            // density.
            window.getAttributes().width = (int) (dm.widthPixels * 0.76f);
            window.getAttributes().height = (int) (248 * dm.density);
        }
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    public void setListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public interface DismissListener {
        void onDismissed();
    }
}
