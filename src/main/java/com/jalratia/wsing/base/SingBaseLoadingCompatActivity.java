/*
 * Adds loading, empty and error states to the base page. findViews finds the loading root and an
 * error flipper, beginAction shows loading and hides the error view, and onLogicCallback hides
 * loading and then shows flipper child 0 or 1, depending on the callback code. Tapping the error
 * view runs beginAction again, so subclasses that override findViews or beginAction must keep
 * these steps.
 */
package com.jalratia.wsing.base;

import android.view.View;
import android.widget.LinearLayout;

import com.dalvotix.client.R;
import com.dalvotix.client.widget.ViewFlipperImpl;

public abstract class SingBaseLoadingCompatActivity<T extends BaseLogic> extends SingBaseCompatActivity<T> {

    private ViewFlipperImpl dataErrorView;
    protected LinearLayout loadingRoot;


    @Override
    protected void findViews() {
        findLoadingViews();
    }

    @Override
    protected void beginAction() {
        dataErrorView.setVisibility(View.GONE);
        loadingRoot.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLogicCallback(LogicResult result, int callbackType) {
        // Loading is hidden for every callback code; only 10309 and 10310 show the error view.
        loadingRoot.setVisibility(View.GONE);
        onLoadingFinished();
        switch (callbackType) {
            case 10309:
                showEmptyPage();
                break;
            case 10310:
                showErrorPage();
                break;
        }
    }


    protected void findLoadingViews() {
        loadingRoot = (LinearLayout) findViewById(R.id.loading_root);
        dataErrorView = (ViewFlipperImpl) findViewById(R.id.data_error);

    }

    protected void showErrorPage() {
        showRetryButton();
        dataErrorView.setDisplayedChild(1);
    }

    protected void showEmptyPage() {
        showRetryButton();
        dataErrorView.setDisplayedChild(0);
    }


    private void showRetryButton() {
        beforeShowDataError();
        dataErrorView.setVisibility(View.VISIBLE);
        // Replaces any earlier listener each time; a tap retries by running beginAction again.
        dataErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beginAction();
            }
        });
    }



    /**
     * 显示数据异常视图之前调用
     */
    protected abstract void beforeShowDataError();

    /**
     * 加载结束、隐藏loading后调用
     */
    protected abstract void onLoadingFinished();

}
