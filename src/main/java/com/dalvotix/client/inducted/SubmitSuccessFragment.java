/*
 * Shows a submit-success page whose next button posts ClaimParam(5, true) on the default EventBus
 * and logs a click. PropagandaActivity finishes when it receives a type-5 ClaimParam. The other
 * lifecycle hooks are empty, and createLogic returns null through onDrawn.
 */
package com.dalvotix.client.inducted;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;
import com.dalvotix.client.inducted.events.ClaimParam;
import com.dalvotix.client.inducted.stats.InductedEventTracker;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.ypy.eventbus.EventBus;

public class SubmitSuccessFragment extends SingBaseSupportFragment {
    private TextView nextButton;

    /**
     * Returns null, so no logic object is created for this fragment.
     */
    protected TemplateListLoader onDrawn() {
        return null;
    }

    @Override
    protected BaseLogic createLogic() {
        return onDrawn();
    }

    public static SubmitSuccessFragment newInstance() {
        return new SubmitSuccessFragment();
    }

    @Override
    protected void initViews(View view) {
        nextButton = (TextView) view.findViewById(R.id.next);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initAdapter() {
        // Relies on initViews having set nextButton before initAdapter runs.
        nextButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Carries type 5 and true; PropagandaActivity's handler checks only the type.
                EventBus.getDefault().post(new ClaimParam(5,true));
                InductedEventTracker.trackClick4123();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int status) {

    }

    @Override
    protected void initState2() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_submit_success;
    }

    @Override
    protected void handleArguments(Bundle bundle) {

    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }
}
