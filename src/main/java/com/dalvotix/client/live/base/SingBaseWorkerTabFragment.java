package com.dalvotix.client.live.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.dalvotix.client.fragment.SingBaseWorkerFragment;

public class SingBaseWorkerTabFragment extends SingBaseWorkerFragment {

    /**
     * True only between onViewCreated and onDestroyView; subclasses check it before touching
     * views.
     */
    protected boolean viewReady;
    private LiveCallback host;
    /** The last visibility hint this tab got. */
    protected boolean userVisibleHint;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisibleHint = isVisibleToUser;
        onVisibilityChanged(isVisibleToUser);
    }

    /** The live room screen hosting this tab, or null when the host is no live room. */
    protected LiveBase getLiveBase() {
        return getActivity() instanceof LiveBase ? (LiveBase) getActivity() : null;
    }

    /** Told when this tab comes into or goes out of view. */
    public void onVisibilityChanged(boolean visible) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewReady = true;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super, so the flag already reads false during teardown.
        viewReady = false;

        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // host stays null when the activity does not implement LiveCallback.
        if (activity instanceof LiveCallback) {
            host = (LiveCallback) activity;
        }
    }
}
