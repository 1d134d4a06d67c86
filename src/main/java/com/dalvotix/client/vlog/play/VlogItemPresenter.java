/*
 * Abstract base for the presenter of one item in the vlog player. It holds a weak reference to the
 * host activity, a logic object of type L, the item's index and an optional VlogEntity. Subclasses
 * bind views and implement the lifecycle and playback hooks, and they receive logic results
 * through BaseLogic.LogicCallback. Screen-based sizes and shared layout params are computed once,
 * in the constructor.
 */
package com.dalvotix.client.vlog.play;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.live_audio.widget.present.layout.ScreenMetrics;
import com.dalvotix.client.vlog.VlogEntity;

import java.lang.ref.WeakReference;

public abstract class VlogItemPresenter<L extends BaseLogic> implements BaseLogic.LogicCallback{
    /**
     * Weak, so the presenter does not keep the activity alive. getActivity can return null once it
     * is collected, and showToast then does nothing.
     */
    protected WeakReference<SingBaseCompatActivity> activityRef;

    private L logic;

    private int index;

    protected int screenWidth;
    protected int screenHeight;
    protected int itemWidth;
    protected int itemHeight;

    private VlogEntity vlogEntity;

    private RelativeLayout.LayoutParams layoutParams;

    public VlogItemPresenter(SingBaseCompatActivity activity, L logic, int index){
        this.activityRef = new WeakReference<SingBaseCompatActivity>(activity);
        this.index = index;
        this.logic = logic;
        initSizes();
    }

    /**
     * The first two assignments are overwritten. The final values are itemWidth = screen height
     * and itemHeight = screen width, so a 1080x1920 screen gives itemWidth 1920 and itemHeight
     * 1080. Values are read from ScreenMetrics only at construction and do not follow later
     * changes.
     */
    private void initSizes(){
        int widthPixels = ScreenMetrics.screenWidth;
        itemWidth = widthPixels;
        itemHeight  = (int) (widthPixels * 0.5625f);
        itemHeight = widthPixels;
        itemWidth  = ScreenMetrics.screenHeight;
        // Match-parent params centred in the parent. getLayoutParams returns this same instance on
        // every call.
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        screenWidth = ScreenMetrics.screenWidth;
        screenHeight = ScreenMetrics.screenHeight;
    }

    public RelativeLayout.LayoutParams getLayoutParams(){
        return layoutParams;
    }

    public abstract void bindViews(View itemView);

    public abstract void onLoadingStateChanged(boolean loading);

    public abstract void onVisibilityChanged(boolean isInstantiateItem);



    public L getLogic() {
        return logic;
    }

    public int getIndex(){
        return index;
    }

    public SingBaseCompatActivity getActivity(){
        if (activityRef == null){
            return null;
        }
        return activityRef.get();
    }

    public VlogEntity getVlogEntity() {
        return vlogEntity;
    }

    public void setVlogEntity(VlogEntity vlogEntity) {
        this.vlogEntity = vlogEntity;
    }

    public abstract void onShow();

    /**
     * Silently drops the message when the activity is gone.
     */
    protected void showToast(String msg){
        if (getActivity() == null){
            return;
        }
        ToastUtils.show(getActivity(),msg, Toast.LENGTH_SHORT);
    }

    public abstract void dismissLoading();

    public abstract void setRetryListener();


    public abstract void onStart();

    public abstract void onStop();
    public abstract void onResume();
    public abstract void onPause();
    public abstract void onDestroy();
    public abstract void onPlayStart();
    public abstract void onPlayEnd();
    public abstract void onPrepared();
    public abstract void onError();
    public abstract void onCompletion();


}
