/*
 * Shows and hides a panel view with an in-animation and an out-animation that are loaded from
 * resources on first use and reused afterwards. Hiding ends with the view set to GONE and a
 * VideoFuncMessage carrying null posted on the SvEnvInnerManager event bus.
 */
package com.zaltatro.svedit.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.example.app.R;
import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svedit.event.VideoFuncMessage;

public class PanelAnimatorDelegate {

    private Animation showAnimation;
    private Animation hideAnimation;

    public void show(Context context, View view) {
        if (showAnimation == null) {
            showAnimation = AnimationUtils.loadAnimation(context, R.anim.sv_multi_dialog_bg_in);
            view.setAnimation(showAnimation);
        }
        view.setVisibility(View.VISIBLE);
        view.startAnimation(showAnimation);
    }

    /**
     * Does nothing unless the view is visible. The listener is built once and keeps the view from
     * the first call, so one delegate should serve one view.
     */
    public void hide(Context context, final View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (hideAnimation == null) {
            hideAnimation = AnimationUtils.loadAnimation(context, R.anim.sv_multi_dialog_bg_out);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    KGSvLog.d("SvFunAnimatorDelegate", "hidePanelAnim->onAnimationStart: view=" + view);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.GONE);
                    KGSvLog.d("SvFunAnimatorDelegate", "hidePanelAnim->onAnimationEnd: view=" + view);
                    // This is posted only after the hide animation ends, not when hide returns.
                    SvEnvInnerManager.getInstance().eventBusPost(new VideoFuncMessage(null));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.setAnimation(hideAnimation);
        }
        view.startAnimation(hideAnimation);
    }

    /**
     * Each animation stays null until show or hide first loads it, hence the checks.
     */
    public void cancelAnimations() {
        if (hideAnimation != null) {
            hideAnimation.cancel();
        }
        if (showAnimation != null) {
            showAnimation.cancel();
        }
    }
}
