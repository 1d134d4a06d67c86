/*
 * Dialog that shows a numbered list of community rules. The constructor inflates the layout and
 * wires the close button, and showRules then appends one row per rule string to the layout's
 * container. Each row pairs a small number badge with the wrapping rule text, and both are
 * coloured through the skin manager.
 */
package com.dalvotix.client.community.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.util.DisplayUtil;

import java.lang.ref.WeakReference;

public class CommunityRuleDialog extends Dialog{
    /**
     * Weak reference used as the context for every view built in showRules.
     */
    private WeakReference<Context> contextRef;
    private LinearLayout layoutGroup;

    public CommunityRuleDialog(Context context) {
        super(context, R.style.dialogStyle);
        contextRef = new WeakReference<>(context);
        initViews();
    }

    private void initViews(){
        setContentView(R.layout.dialog_community_rule);
        layoutGroup = (LinearLayout) findViewById(R.id.layoutGroup);
        findViewById(R.id.bt_logout_dailog_exit).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Appends rows and never clears earlier ones, so calling it twice lists the rules twice. An
     * empty array adds nothing. Numbering starts at 1, so three rules get badges 1, 2 and 3.
     */
    public void showRules(String[] rules){
        // The 8dp value serves as the badge-to-text gap, the row spacing and the extra line
        // spacing. The badge is a fixed 16dp square that sits 0.5dp below the row top.
        int smallMargin = DisplayUtil.dip2px(contextRef.get(),8);
        int normalSize = DisplayUtil.dip2px(contextRef.get(),16);
        int marginTop = DisplayUtil.dip2px(contextRef.get(),0.5f);

        for (int i = 0; i < rules.length; i++) {
            LinearLayout ruleContainer = new LinearLayout(contextRef.get());
            ruleContainer.setOrientation(LinearLayout.HORIZONTAL);
            TextView numberView = new TextView(contextRef.get());
            numberView.setText((i+1)+"");
            numberView.setGravity(Gravity.CENTER);
            numberView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t4));
            numberView.setBackground(SkinManager.getInstance().getDrawable(R.drawable.umcsdk_login_btn_bg));
            numberView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
            // Font padding and view padding are removed so the 13dp digit fits inside the 16dp
            // badge.
            numberView.setIncludeFontPadding(false);
            numberView.setPadding(0,0,0,0);
            LinearLayout.LayoutParams numberLp = new LinearLayout.LayoutParams(normalSize, normalSize);
            numberLp.rightMargin = smallMargin;
            numberLp.topMargin = marginTop;
            ruleContainer.addView(numberView,numberLp);

            TextView ruleView = new TextView(contextRef.get());
            ruleView.setText(rules[i]);
            ruleView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
            ruleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
            ruleView.setLineSpacing(smallMargin,1f);

            ruleContainer.addView(ruleView);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.LEFT;
            lp.topMargin = smallMargin;
            layoutGroup.addView(ruleContainer,lp);
        }
    }

}
