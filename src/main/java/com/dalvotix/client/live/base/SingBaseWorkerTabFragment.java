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
