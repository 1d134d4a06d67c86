/*
 * Fragment counterpart of the activity base. In onCreate it adds the observer supplied by
 * AppContext's handler to the fragment's lifecycle. It routes title-bar back and next taps to
 * overridable hooks, and the default back action pops the fragment back stack. It also creates its
 * own LifecycleRegistry in onAttach.
 */
package com.zaltatro.coolshot.ui.base;

import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleRegistry;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.coolshot.config.AppContext;
import com.zaltatro.coolshot.res.AppRes;

public abstract class BaseFragment2 extends Fragment {
// Data Members.

    private LifecycleRegistry lifecycleRegistry;

    private ImageView backButton;

    private TextView titleView;

    private TextView nextButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        lifecycleRegistry = new LifecycleRegistry(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        LifecycleObserver fragmentLifecycleObserver = AppContext.getInstance().getHandler().getLifecycle(this);
        if (fragmentLifecycleObserver != null) {
            // Added to the lifecycle returned by getLifecycle; a null observer from the handler is
            // skipped.
            getLifecycle().addObserver(fragmentLifecycleObserver);
        }
    }

    /**
     * 当layout中有titlebar布局时调用
     */
    public void initTitleBar() {
        // Relies on getView, so it must run once onCreateView has returned a view, as in
        // onViewCreated; before that, getView returns null.
        this.backButton = (ImageView) getView().findViewById(AppRes.IdRes.coolshot_iv_titlebar_back);
        titleView = getView().findViewById(AppRes.IdRes.coolshot_tv_titlebar_title);
        this.nextButton = (TextView) getView().findViewById(AppRes.IdRes.coolshot_btn_titlebar_next);
        if (backButton != null) {
            backButton.setOnClickListener(clickListener);
        }

        if (nextButton != null) {
            nextButton.setOnClickListener(clickListener);
        }
    }

    /**
     * Dispatches by view id in the same way as BaseActivity; ids other than back and next are
     * ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == AppRes.IdRes.coolshot_iv_titlebar_back) {
                onClickBack();
            } else if (v.getId() == AppRes.IdRes.coolshot_btn_titlebar_next) {
                onClickNext();
            }
        }
    };

    public void onClickBack() {
        // Pops the top entry of the fragment manager's back stack; subclasses may override this,
        // as LocalVideoEditFragment does.
        getFragmentManager().popBackStack();
    }

    public void onClickNext() {

    }


    public TextView getNextView() {
        return nextButton;
    }
}
