/*
 * Shows a large medal built from a user photo over a background image chosen by medal level.
 * initView inflates the layout into the view itself, and bindViews looks up the children once, so
 * setMedal works any time after construction.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalvotix.client.R;
import com.dalvotix.client.util.ToolUtils;

public class MedalLevelBigView extends RelativeLayout {
    private RelativeLayout medalLayout;
    private ImageView medalBg;
    private FrescoDraweeView medalUser;

    public MedalLevelBigView(Context context) {
        super(context);
        initView();
    }

    public MedalLevelBigView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        initView();
    }

    public MedalLevelBigView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
        initView();
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MedalLevelView);
        a.recycle();
    }

    private void initView() {
        View view = inflate(getContext(), R.layout.doki_medal_big_layout, this);
        bindViews(view);

    }

    private void bindViews(View view) {
        medalLayout = (RelativeLayout) view.findViewById(R.id.medalLayout);
        medalBg = (ImageView) view.findViewById(R.id.medalBg);
        medalUser = (FrescoDraweeView) view.findViewById(R.id.medalUser);
    }

    /**
     * The photo URL comes from ToolUtils.getPhoto with p, 400 and 500, and the level from
     * MedalLevelView.getMedalLevel(l). Higher levels pick lower-numbered icons: 0 and 1 share
     * hit_medal4_icon, 2 uses medal3, 3 uses medal2, and every other value, negatives included,
     * uses medal1.
     */
    public void setMedal(int l, String p) {
        medalUser.setCustomImgUrl(ToolUtils.getPhoto(p, 400, 500));
        int level = MedalLevelView.getMedalLevel(l);
        switch (level) {
            case 1:
            case 0:
                medalBg.setImageResource(R.drawable.hit_medal4_icon);
                break;
            case 2:
                medalBg.setImageResource(R.drawable.hit_medal3_icon);
                break;
            case 3:
                medalBg.setImageResource(R.drawable.hit_medal2_icon);
                break;
            default:
                medalBg.setImageResource(R.drawable.hit_medal1_icon);
                break;
        }
    }


}
