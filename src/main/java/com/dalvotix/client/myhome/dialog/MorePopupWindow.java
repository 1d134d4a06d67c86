/*
 * Drop-down menu that switches between two options, jd and ld, highlighting the chosen one and
 * telling a listener. show inflates and wires the buttons, so it must run before any click or
 * colour update. Each tap stores the new type, recolours both buttons, calls the matching listener
 * method and dismisses. On dismiss, the host activity window's alpha is set back to 1.
 */
package com.dalvotix.client.myhome.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;

public class MorePopupWindow extends PopupWindow {
    public Context context;
    private int type;
    public MoreMenuListener listener;
    private TextView jdButton;
    private TextView ldButton;
    private AppCompatActivity activity;

    public MorePopupWindow(Context context, int type, AppCompatActivity activity) {
        // A blank View satisfies the superclass constructor; show sets the real content.
        super(new View(context));
        this.context = context;
        this.type = type;
        this.activity = activity;
    }

    public void setListener(MoreMenuListener listener) {
        this.listener = listener;
    }

    /**
     * Inflates and configures the menu; this method does not itself attach the window to the
     * screen.
     */
    public void show() {
        // Each call inflates a fresh layout and replaces the content view and both button fields.
        View view = LayoutInflater.from(context).inflate(R.layout.item_paylog_more, null);
        jdButton = (TextView) view.findViewById(R.id.bt_more_jd);
        ldButton = (TextView) view.findViewById(R.id.bt_more_ld);

        jdButton.setOnClickListener(clickListener);
        ldButton.setOnClickListener(clickListener);

        setContentView(view);
        setOutsideTouchable(true);
        setFocusable(true);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background lets the outside-touch setting close the popup on older platform
        // versions.
        setBackgroundDrawable(new BitmapDrawable());
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Resets the host window's alpha to 1 whenever the menu closes, including after a
                // button tap.
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                activity.getWindow().setAttributes(lp);
            }
        });
        updateTextColors();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bt_more_jd:
                    // type 0 marks jd as selected and 1 marks ld; the value also sets the colours
                    // on the next show.
                    type = 0;
                    updateTextColors();
                    if (listener != null) {
                        listener.onJdSelected();
                    }
                    break;
                case R.id.bt_more_ld:
                    type = 1;
                    updateTextColors();
                    if (listener != null) {
                        listener.onLdSelected();
                    }
                    break;
            }
            dismiss();
        }
    };

    /**
     * The selected option gets c8 and the other gets t1; any type other than 0 or 1 leaves both
     * colours unchanged. It needs the buttons created by show.
     */
    private void updateTextColors() {
        if (type == 0) {
            jdButton.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
            ldButton.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
        } else if (type == 1) {
            ldButton.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
            jdButton.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
        }
    }

    public interface MoreMenuListener {
        void onJdSelected();

        void onLdSelected();
    }
}
