/*
 * A click listener that opens RegRuleActivity for an agreement page, plus a helper that shows a
 * reminder toast and shakes a view to draw attention to it.
 */
package com.dalvotix.client.util;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.R;
import com.dalvotix.client.login.RegRuleActivity;

public class OnAgreementListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        // The page address and title go to the activity as DES_URL and DES_TITLE extras, and the
        // activity is started from the clicked view's context.
        Intent intent = new Intent(view.getContext(), RegRuleActivity.class);
        intent.putExtra("DES_URL", "https://music.example/topic/help/agreement6.html");
        intent.putExtra("DES_TITLE", "用户自制内容协议");
        view.getContext().startActivity(intent);
    }

    /**
     * The toast is always shown, but the shake runs only when the view is non-null, so callers can
     * pass null to get just the toast.
     */
    public static void showToast(View view, Context context) {
        ToastUtils.show(context, R.string.send_protocol_tips);
        if (view != null) {
            OnAgreementListener.toShakeAnimPlay(view);
        }
    }

    /**
     * Rotation alternates between -3 and +3 degrees at every tenth of the animation, which gives a
     * swing every 100 ms over 1000 ms. It starts and ends at 0, so the view finishes unrotated.
     */
    static void toShakeAnimPlay(View view) {
        PropertyValuesHolder rotation = PropertyValuesHolder.ofKeyframe(View.ROTATION,
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(.1f, -3f),
                Keyframe.ofFloat(.2f, 3f),
                Keyframe.ofFloat(.3f, -3f),
                Keyframe.ofFloat(.4f, 3f),
                Keyframe.ofFloat(.5f, -3f),
                Keyframe.ofFloat(.6f, 3f),
                Keyframe.ofFloat(.7f, -3f),
                Keyframe.ofFloat(.8f, 3f),
                Keyframe.ofFloat(.9f, -3f),
                Keyframe.ofFloat(1f, 0f));
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, rotation);
        objectAnimator.setDuration(1000);
        objectAnimator.start();
    }
}
