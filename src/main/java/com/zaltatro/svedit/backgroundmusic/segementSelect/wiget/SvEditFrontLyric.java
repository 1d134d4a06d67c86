/*
 * A RelativeLayout that inflates a lyric bar with a text on the left and an image button on the
 * right, both drawn at 0.8 alpha. setNoticeTime writes a formatted time with a fixed suffix into
 * the text, and only while the bar is visible. One click listener is forwarded to both children.
 * setVisiability switches the whole layout between VISIBLE and GONE.
 */
package com.zaltatro.svedit.backgroundmusic.segementSelect.wiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.res.R;
import com.zaltatro.api.session.SvEditSessionManager;
import com.zaltatro.common.utils.TimeFormatter;
import com.zaltatro.svedit.backgroundmusic.entity.AudioEntity;

public class SvEditFrontLyric extends RelativeLayout {
    public TextView leftText;
    public ImageButton rightButton;
    private boolean visible = true;

    public SvEditFrontLyric(Context context) {
        this(context, null);
    }

    public SvEditFrontLyric(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SvEditFrontLyric(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot is true, so the inflated children become children of this layout, which is
        // why initViews can find them with findViewById.
        LayoutInflater.from(getContext()).inflate(R.layout.sv_eidt_lyric_layout, this, true);
        initViews();

        setViewAlpha(leftText, 0.8F);
        setViewAlpha(rightButton, 0.8F);
    }

    private void initViews() {
        leftText = (TextView) findViewById(R.id.edit_slide_lyric_info_left_text);
        rightButton = (ImageButton) findViewById(R.id.player_slide_lyric_info_right_btn);
    }

    private void setViewAlpha(View view, float alpha) {
        // A start and end alpha that are equal, zero duration and fillAfter keep the view drawn at
        // that alpha once the instant animation ends. The view's own alpha property is left
        // unchanged.
        AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, alpha);
        alphaAnimation.setDuration(0);
        alphaAnimation.setFillAfter(true);
        view.startAnimation(alphaAnimation);
    }

    public void setVisiability(boolean visible) {
        applyVisibility(visible, this);
    }

    /**
     * 0 and 8 are the values of View.VISIBLE and View.GONE. If the first view already has the
     * target state, no view is changed, even when later views differ. An empty array returns at
     * once.
     */
    private void applyVisibility(boolean applied, View... views) {
        if ((views.length <= 0) ||
                (views[0].getVisibility() == (applied ? 0 : 8)))
            return;
        for (View view : views) {
            view.setVisibility(applied ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * A hidden bar is not updated, so after it becomes visible again the text shows the last time
     * written while it was visible.
     */
    public void setNoticeTime(long time) {
        if (getVisibility() != VISIBLE) {
            return;
        }
        AudioEntity audioEntity = null;
        if (SvEditSessionManager.getInstance().getBackgroundMusicPlayEntity() != null
                && SvEditSessionManager.getInstance().getBackgroundMusicPlayEntity().kadian != null) {
            audioEntity = SvEditSessionManager.getInstance().getBackgroundMusicPlayEntity().kadian.audio;
        }
        if (audioEntity != null) {
            int dragStart = audioEntity.start;
            int dragEnd = audioEntity.end;
            leftText.setText(TimeFormatter.formatTime(time) + "开始截取");
        } else {
            leftText.setText(TimeFormatter.formatTime(time) + "开始截取");
        }
    }

    /**
     * The same listener serves the button and the text, so a tap on either one starts the same
     * action.
     */
    public void setSeekToBtnClickListener(OnClickListener listener) {
        rightButton.setOnClickListener(listener);
        leftText.setOnClickListener(listener);
    }
}
