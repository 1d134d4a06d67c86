/*
 * A follow button for a Plate. bind and bindWithSource store the plate and its follow state, and
 * updateFollow draws that state. The click listener is installed when disableFakeBold runs. It
 * requires login, blocks the button for one second, and acts only on a plate that is not yet
 * followed. On such a click it shows the button as followed at once, reports stats, notifies
 * careListener and sends a subscribe request through TopicApi. Request results go to
 * followCallback. If the view has since been bound to another plate, failures only show a toast.
 */
package com.dalvotix.client.widget.business;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.api.TopicApi;
import com.dalvotix.client.community.CommunityStats;
import com.dalvotix.client.community.event.InfoListItem;
import com.dalvotix.client.community.entity.Plate;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.login.LoginPanel;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FollowTextView;
import com.dalvotix.client.widget.LogoutDialog;
import com.ypy.eventbus.EventBus;

public class CarePlateView extends FollowTextView {
    public CarePlateView(Context context) {
        super(context);
    }

    public CarePlateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CarePlateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CarePlateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private boolean followed = false;
    private Plate plate;

    /**
     * With 0 the view hides once followed. Any other value keeps it visible with the followed
     * style. The default is 1.
     */
    private int model = 1;
    private String sourceName;
    /**
     * The follow state comes from plate.getIs_attend() == 1, and a null plate counts as not
     * followed. A non-empty sourceName turns on stats reporting when the user clicks.
     */
    public CarePlateView bindWithSource(Plate plate, String name) {
        sourceName = name;
        CarePlateView view = bind(plate, plate != null && plate.getIs_attend() == 1);
        return view;
    }

    /**
     * Binding a null plate turns later clicks into no-ops. sourceName is kept from any earlier
     * bindWithSource.
     */
    public CarePlateView bind(Plate plate, boolean bFollowed) {
        this.plate = plate;
        followed = bFollowed;
        updateFollow(followed);
        return this;
    }

    @Override
    protected void disableFakeBold() {
        super.disableFakeBold();
        super.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (null == plate) return;
                if (!MyApplication.getInstance().isLogin) {
                    showLoginDialog();
                    return;
                }
                // Blocks repeat taps for 1000 ms on top of the debounce. The button is re-enabled
                // after the delay whatever the request's outcome.
                setEnabled(false);
                CarePlateView.this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setEnabled(true);
                    }
                },1000);
                // Only unfollowed plates are handled. A click on a followed plate just disables
                // the button for one second.
                if (!followed) {
                    // The button shows as followed before the request is sent.
                    // followCallback.onFail turns it back.
                    updateFollow(true);
                    if (!TextUtils.isEmpty(sourceName)) {
                        CommunityStats.reportCircleFollow(CommunityStats.getCircleFollowIndex(sourceName));
                    }
                    if (null != careListener) {
                        // onCare fires before the request, so it is called even when the subscribe
                        // later fails.
                        careListener.onCare(plate);
                    }
                    // The plate is captured so the callbacks can tell whether the view was bound
                    // to a different plate while the request was pending.
                    final Plate requested = plate;
                    TopicApi.getInstance().subscribeTopic(requested.getId(), getContext().getClass().getSimpleName(), new TopicApi.TopicCodeCallback() {
                        @Override
                        public void onSuccess(String result) {
                            // Marks the requested plate as attended, so a later bindWithSource with the
                            // same plate shows it followed.
                            requested.setIs_attend(1);
                            // The shared success handling runs even if the view has been rebound.
                            // Its toast and event are therefore still posted.
                            followCallback.onSuccess(result);
                        }

                        @Override
                        public void onFail(String code, String msg) {
                            // After a rebind, the new plate's button is left alone and only the
                            // message is shown.
                            if (requested == plate) {
                                followCallback.onFail(code, msg);
                            } else {
                                ToolUtils.showToast(getContext(), msg);
                            }
                        }

                        @Override
                        public void onCodeFail(String code, String msg) {
                            if (requested == plate) {
                                followCallback.onCodeFail(code, msg);
                            } else {
                                ToolUtils.showToast(getContext(), msg);
                            }
                        }
                    });
                }
            }
        });
    }

    public void setOnCareListener(OnCareListener listener) {
        careListener = listener;
    }

    /**
     * Success shows a toast and posts InfoListItem(null, 2) on the default EventBus. onFail shows
     * the button as unfollowed again. onCodeFail leaves it shown as followed.
     */
    private TopicApi.TopicCodeCallback followCallback = new TopicApi.TopicCodeCallback() {

        @Override
        public void onSuccess(String result) {
            ToolUtils.showToast(getContext(), "关注成功");
            EventBus.getDefault().post(new InfoListItem(null, 2));
        }

        @Override
        public void onFail(String code, String msg) {
            ToolUtils.showToast(getContext(), msg);
            updateFollow(false);
        }

        @Override
        public void onCodeFail(String code, String msg) {
            ToolUtils.showToast(getContext(), msg);
            updateFollow(true);
        }
    };

    private TopicApi.TopicCallback cancelCallback = new TopicApi.TopicCallback() {

        @Override
        public void onSuccess(String result) {
            updateFollow(false);
        }

        @Override
        public void onFail(String code, String msg) {
            updateFollow(true);
        }
    };

    public void setModel(int model) {
        this.model = model;
    }

    /**
     * setFollow runs in every model. Model 0 also hides the view while it is followed and shows it
     * again when unfollowed.
     */
    public void updateFollow(boolean followed) {
        this.followed = followed;
        if (model != 0){
            setFollow(followed);
        } else {
            setFollow(followed);
            if (this.followed) {
                setVisibility(View.GONE);
            } else {
                setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Created on first use and then reused for every later prompt.
     */
    private LogoutDialog dialog;
    private OnCareListener careListener;

    public void showLoginDialog() {

        // When LoginPanel.requireLogin returns true, the dialog is not shown.
        if (LoginPanel.requireLogin(getContext()))
            return;
        if (null == dialog) {
            dialog = new LogoutDialog(getContext())
                    .setCancelText("取消")
                    .setExitText("登录")
                    .setTitle("该操作要登录才能使用哦!")
                    .setCancelListener(new LogoutDialog.CancelListener() {
                        @Override
                        public void leftClick() {
                            dialog.cancel();
                        }
                    })
                    .setConfirmListener(new LogoutDialog.ConfirmListener() {
                        @Override
                        public void rightClick() {
                            Intent intent = new Intent(getContext(), LoginActivity.class);
                            getContext().startActivity(intent);
                            dialog.cancel();
                        }
                    });
        }
        dialog.show();
    }

    public interface OnCareListener {
        void onCare(Plate plate);
    }
}
