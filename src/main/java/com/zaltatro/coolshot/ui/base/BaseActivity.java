/*
 * Base activity that owns a LifecycleRegistry, feeds it each lifecycle event from the matching
 * framework callback, registers itself with AppContext between onCreate and onDestroy, and wires
 * an optional title bar. The registry is created in attachBaseContext, so it exists before
 * onCreate attaches the observer that AppContext's handler supplies. Setup events (create, start,
 * resume) are sent after the super call, and teardown events (pause, stop, destroy) are sent
 * before it. Title-bar views are found on demand by initTitileBar or the text setters. Taps on
 * back and next go through one shared listener to onClickBack and onClickNext, which subclasses
 * can override.
 */
package com.zaltatro.coolshot.ui.base;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.coolshot.config.AppContext;
import com.zaltatro.coolshot.res.AppRes;

/**
 * 功能：基类Activity
 */

public abstract class BaseActivity extends FragmentActivity implements LifecycleOwner {
// Data Members.


    private LifecycleRegistry lifecycleRegistry;

    private ImageView backButton;


    private TextView titleView;

    private TextView nextButton;

    @Override
    protected void attachBaseContext(Context base) {

        super.attachBaseContext(base);
        // Built here rather than in onCreate, so the registry already exists when onCreate adds
        // the observer and sends ON_CREATE.
        lifecycleRegistry = new LifecycleRegistry(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler may return no observer, and only a non-null one is added; adding it before
        // ON_CREATE lets it receive that first event.
        LifecycleObserver activityLifecycleObserver = AppContext.getInstance().getHandler().getLifecycle(this);
        if (activityLifecycleObserver != null) {
            lifecycleRegistry.addObserver(activityLifecycleObserver);
        }
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        // Paired with removeActivity in onDestroy, so AppContext tracks this activity for its
        // whole created lifetime.
        AppContext.getInstance().addActivity(this);

        // setStatusBarColor exists only from API 21, so older devices keep the default status bar
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(AppRes.ColorResources.coolshot_page_black_bg));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onPause() {
        // Teardown events are dispatched before super, mirroring the setup events that are
        // dispatched after super.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        super.onDestroy();
        // Runs after super.onDestroy, so the activity stays registered with AppContext throughout
        // its own teardown.
        AppContext.getInstance().removeActivity(this);
    }

    /**
     * Returns the registry driven by this class's callbacks, which is where the AppContext
     * observer was added; getLifecycle is not overridden in this class.
     */
    public Lifecycle getHyLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * 初始化titleBar，当layout中有titlebar布局时调用
     */
    public void initTitileBar() {
        // Any of the three views may be absent from the layout, so lookups can yield null and
        // listeners are set only on views that were found; calling again re-finds the views and
        // re-sets the listeners.
        this.backButton = (ImageView) findViewById(AppRes.IdRes.coolshot_iv_titlebar_back);
        titleView = findViewById(AppRes.IdRes.coolshot_tv_titlebar_title);
        this.nextButton = (TextView) findViewById(AppRes.IdRes.coolshot_btn_titlebar_next);
        if (backButton != null) {
            backButton.setOnClickListener(clickListener);
        }

        if (nextButton != null) {
            nextButton.setOnClickListener(clickListener);
        }
    }

    /**
     * 设置中间标题
     */
    public void setTitle(String title) {
        // On first use this falls back to a lookup plus initTitileBar, so callers need not set up
        // the bar first; if the layout has no title view, the text is dropped.
        if (this.titleView == null) {
            titleView = findViewById(AppRes.IdRes.coolshot_tv_titlebar_title);
            initTitileBar();
        }

        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setNextText(String title) {
        // Same on-demand setup as setTitle, applied to the next button.
        if (this.nextButton == null) {
            nextButton = findViewById(AppRes.IdRes.coolshot_btn_titlebar_next);
            initTitileBar();
        }
        if (nextButton != null) {
            nextButton.setText(title);
        }
    }

    /**
     * Shared by the back and next views; the clicked view's id picks the hook, and any other id is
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

    /**
     * Default back action closes the activity.
     */
    public void onClickBack() {
        this.finish();
    }

    /**
     * Does nothing by default; subclasses override it to react to the next button.
     */
    public void onClickNext() {

    }


    /**
     * Null until the title bar has been set up, and also null when the layout lacks the button.
     */
    public TextView getNextView() {
        return nextButton;
    }
}
