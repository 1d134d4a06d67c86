/*
 * Popup menu with two text choices, jd and ld, that marks the current choice by color and reports
 * taps to a MorePopupListener. The constructor only stores the context, initial selection and host
 * activity. setup must run before the popup is shown: it inflates item_paylog_more, wires both
 * buttons and sets the popup options, and updateColors needs the buttons it finds. A tap updates
 * selected, recolors the buttons, notifies the listener and dismisses the popup. On dismiss, the
 * host activity's window alpha is set back to 1.
 */
package com.dalvotix.client.myhome.paylog;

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

public class PayLogMorePopup extends PopupWindow{

    public Context context;
    private int selected;
    private TextView jdButton, ldButton;
    public MorePopupListener listener;
    private AppCompatActivity host;

    public PayLogMorePopup(Context context, int selected, AppCompatActivity host) {
        // A placeholder View satisfies the superclass constructor, and setup later replaces it
        // with the real content view.
        super(new View(context));
        this.context = context;
        this.selected = selected;
        this.host = host;
    }

    public void setListener(MorePopupListener listener) {
        this.listener = listener;
    }

    public void setup() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.item_paylog_more, null);
        jdButton = (TextView)contentView.findViewById(R.id.bt_more_jd);
        ldButton = (TextView)contentView.findViewById(R.id.bt_more_ld);
        jdButton.setOnClickListener(clickHandler);
        ldButton.setOnClickListener(clickHandler);
        setContentView(contentView);
        // Allows taps outside the popup to reach it, and focus lets it receive key input; the
        // empty BitmapDrawable gives the window a background.
        setOutsideTouchable(true);
        setFocusable(true);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new BitmapDrawable());
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                //还原屏幕或窗口透明度
                WindowManager.LayoutParams lp = host.getWindow().getAttributes();
                lp.alpha = 1f;
                host.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                host.getWindow().setAttributes(lp);
            }
        });
        updateColors();


    }

    /**
     * Created as a field initializer, so it already exists when setup attaches it to both buttons.
     */
    private View.OnClickListener clickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bt_more_jd:
                    // The selection is recorded before updateColors and the listener run, so both
                    // see the new value.
                    selected = 0;
                    updateColors();
                    if (listener != null) {
                        listener.onJdClick();
                    }
                    break;
                case R.id.bt_more_ld:
                    selected = 1;
                    updateColors();
                    if (listener != null) {
                        listener.onLdClick();
                    }
                    break;
            }
            // Every click, even from a view id matching neither case, dismisses the popup and so
            // runs the alpha restore in onDismiss.
            dismiss();
        }
    };

    /**
     * c8 marks the selected button and t1 the other one; a selected value other than 0 or 1 leaves
     * both colors unchanged. Calling this before setup throws, because both buttons are still
     * null.
     */
    private void updateColors() {
        if (selected == 0) {
            jdButton.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
            ldButton.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
        } else if (selected == 1){
            ldButton.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
            jdButton.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
        }
    }

    public interface MorePopupListener{
        void onJdClick();
        void onLdClick();
    }
}
