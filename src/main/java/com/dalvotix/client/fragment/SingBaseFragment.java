/*
 * Base fragment that hooks each screen into Umeng page analytics and into the playback loading
 * indicator. On resume it first matches loadingIcon to PlaybackServiceUtil.isPlaying() and then
 * reports a page start under getPageName(); on pause it reports the matching page end.
 */
package com.dalvotix.client.fragment;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltatro.android.player.PlaybackServiceUtil;
import com.zaltatro.framework.component.base.BaseFragment;
import com.dalvotix.client.R;
import com.dalvotix.client.util.ToolUtils;
import com.umeng.analytics.MobclickAgent;

public class SingBaseFragment extends BaseFragment {
    private View.OnClickListener clickListener = new ViewClickListener(this);

    /**
     * 获取当前fragment在友盟中的页面名称(类的名字)
     */
    protected String getPageName() {
        // Uses the runtime class, so each subclass is reported under its own fully qualified name
        // unless it overrides this.
        return this.getClass().getName();
    }

    private AnimationDrawable loadingAnimation;
    protected ImageView loadingIcon;

    protected void setLoadingState(boolean isPlaying) {
        // Nothing happens until a subclass assigns loadingIcon; true shows the animation list and
        // starts it, false shows the static stop image.
        if (loadingIcon != null) {
            if (isPlaying) {
                loadingIcon.setImageResource(R.drawable.loading_play_animation_list);
                // The drawable must be read after setImageResource, and the cast holds only while
                // that resource is an animation list.
                loadingAnimation = (AnimationDrawable) loadingIcon
                        .getDrawable();
                loadingAnimation.start();
            } else {
                loadingIcon.setImageResource(R.drawable.loading_stop);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        // 统计页面结束
        super.onPause();
        // Uses the same name as onResume so Umeng can pair this end with its start.
        MobclickAgent.onPageEnd(getPageName());
    }

    @Override
    public void onResume() {
        // 统计页面开始
        super.onResume();
        setLoadingState(PlaybackServiceUtil.isPlaying());
        MobclickAgent.onPageStart(getPageName());
    }

    /** Opens the play page, as the activities' play button does. */
    private static class ViewClickListener implements View.OnClickListener {
        private final SingBaseFragment fragment;

        ViewClickListener(SingBaseFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Looks up the host activity at click time rather than keeping one.
            ToolUtils.toPlayActivity(fragment.getActivity());
        }
    }
}
