/*
 * Controls an error and empty-state overlay for one screen. It finds the overlay views by id in a
 * view or an activity and switches a ViewFlipper between panes: 0 for no-data or network text, 1
 * for server error, 2 for no network. It also shows or hides the overlay container. Clicks on the
 * three tappable views go to an optional ErrCallback, and each view then disables itself for one
 * second through a main-looper Handler to absorb repeated taps. Callers pick a show method to
 * reveal the right pane, then call showContent or startLoadMore to hide the overlay.
 */
package com.dalvotix.client.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dalvotix.client.R;

public class ErrViewUtil {
    private ErrCallback errCallback;
    private Handler uiHandler;
    private RelativeLayout rl_find_front;
    private TextView tv_no_data;
    private ViewFlipper vf_fing_front;
    private TextView net_error_tv;
    private RelativeLayout no_wifi_ll;
    private TextView net_error_tv2;

     /**
      * The layout must contain all six ids, since addListeners calls methods on three of the
      * looked-up views straight away.
      */
     public ErrViewUtil(View frontView) {
            rl_find_front = frontView.findViewById(R.id.rl_find_front);
            tv_no_data = frontView.findViewById(R.id.no_data_tv);
            vf_fing_front = frontView.findViewById(R.id.data_error);
            net_error_tv = frontView.findViewById(R.id.net_error_tv);
            net_error_tv2 = frontView.findViewById(R.id.net_error_tv2);
            no_wifi_ll = frontView.findViewById(R.id.no_wifi);
            // Bound to the main looper so the delayed re-enable runs on the UI thread.
            uiHandler = new Handler(Looper.getMainLooper());
            addListeners();
        }

    public ErrViewUtil(Activity activity) {
        rl_find_front = activity.findViewById(R.id.rl_find_front);
        tv_no_data = activity.findViewById(R.id.no_data_tv);
        vf_fing_front = activity.findViewById(R.id.data_error);
        net_error_tv = activity.findViewById(R.id.net_error_tv);
        net_error_tv2 = activity.findViewById(R.id.net_error_tv2);
        no_wifi_ll = activity.findViewById(R.id.no_wifi);
        uiHandler = new Handler(Looper.getMainLooper());
        addListeners();
    }

    private void addListeners() {
        net_error_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(errCallback!=null){
                    errCallback.onNetOrServerErrClick();
                }
                // Blocks further taps until the runnable posted below re-enables the view 1000 ms
                // later.
                net_error_tv.setEnabled(false);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        net_error_tv.setEnabled(true);
                    }
                },1000);
            }
        });

        no_wifi_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(errCallback!=null){
                    errCallback.onNoWifiClick();
                }
                no_wifi_ll.setEnabled(false);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        no_wifi_ll.setEnabled(true);
                    }
                },1000);
            }
        });

        tv_no_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(errCallback!=null){
                    errCallback.onNoDataClick();
                }
                tv_no_data.setEnabled(false);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tv_no_data.setEnabled(true);
                    }
                },1000);
            }
        });
    }

    public void setErrCallback(ErrCallback errCallback) {
        this.errCallback = errCallback;
    }

    /**
     * 加载更多
     */
    public void startLoadMore() {
        // Same effect as showContent: the whole overlay container is hidden.
        rl_find_front.setVisibility(View.GONE);
    }

    /**
     * 数据异常（服务器异常）
     *
     * @param content
     */
    public void showServerErr(String content) {
        show_front_view();
        net_error_tv.setVisibility(View.VISIBLE);
        net_error_tv2.setVisibility(View.VISIBLE);
        // A null or empty content keeps whatever text net_error_tv showed last, not the default
        // server message.
        if (!TextUtils.isEmpty(content)) {
            net_error_tv.setText(content);
        }
        net_error_tv.setEnabled(true);
        vf_fing_front.setDisplayedChild(1);
    }

    /**
     * 数据异常（服务器异常）
     */
    public void showServerErr() {
        show_front_view();
        net_error_tv.setVisibility(View.VISIBLE);
        // This overload hides the second line but keeps its space, because INVISIBLE is used
        // rather than GONE.
        net_error_tv2.setVisibility(View.INVISIBLE);
        net_error_tv.setText("服务器开小差了");
        net_error_tv.setEnabled(true);
        vf_fing_front.setDisplayedChild(1);
    }

    /**
     * 没有网络时的显示
     */
    public void showNoWifi() {
        show_front_view();
        net_error_tv.setVisibility(View.VISIBLE);
        // Pane 2 is the no-network view; no_wifi_ll is re-enabled so its tap reaches
        // onNoWifiClick.
        vf_fing_front.setDisplayedChild(2);
        no_wifi_ll.setEnabled(true);
    }

    /**
     * 网络错误时的显示
     */
    public void showNetErr() {
        show_front_view();
        // A network error reuses pane 0 but leaves the text enabled, so a tap calls onNoDataClick.
        tv_no_data.setText("网络堵车了\n点击屏幕再试试");
        tv_no_data.setVisibility(View.VISIBLE);
        tv_no_data.setEnabled(true);
        vf_fing_front.setDisplayedChild(0);
    }

    /**
     * 没有数据时的显示
     */
    public void showNoData() {
        show_front_view();
        tv_no_data.setText("木有数据哦。");
        tv_no_data.setVisibility(View.VISIBLE);
        // Disabled so a plain empty state ignores taps until enableNodataView is called.
        tv_no_data.setEnabled(false);
        vf_fing_front.setDisplayedChild(0);
    }

    /**
     * 启用空数据视图点击
     */
    public void enableNodataView() {
        tv_no_data.setEnabled(true);
    }

    /**
     * 没有数据时的显示——自定义文字
     */
    public void showNoData(String errMsg) {
        showNoData(errMsg,true);
    }

    public void showNoData(String errMsg,boolean hasDrawable) {
        show_front_view();
        tv_no_data.setText(errMsg);
        tv_no_data.setVisibility(View.VISIBLE);
        // No method here restores cleared drawables, so later showNoData calls on the same view
        // also show no icon.
        if(!hasDrawable){
            tv_no_data.setCompoundDrawables(null,null,null,null);
        }
        tv_no_data.setEnabled(false);
        vf_fing_front.setDisplayedChild(0);
    }
    /**
     * 显示加载View
     */
    public void show_front_view() {
        rl_find_front.setVisibility(View.VISIBLE);
    }

    /**
     * 显示内容
     */
    public void showContent() {
        rl_find_front.setVisibility(View.GONE);
    }


    /**
     * One method per tappable view; each is called before that view is disabled for a second.
     */
    public interface ErrCallback{
        void onNoWifiClick();
        void onNoDataClick();
        void onNetOrServerErrClick();
    }


}
