/*
 * Checks request results for two return codes that require face or real-name certification and
 * prompts the user with one reused confirm dialog that opens the matching certification screen.
 * The constructor registers with EventBus, so both onEventMainThread handlers receive completion
 * events on the main thread. They report success to the listener with the code saved by the latest
 * verifyResult call. Call stopListening when the owner is done, or the instance stays registered.
 */
package com.dalvotix.client.myhome;

import android.app.Activity;
import android.text.TextUtils;

import com.jalratia.wsing.base.LogicResult;
import com.dalvotix.client.holder.TaggedHolder;
import com.dalvotix.client.myhome.entity.OrderEvent;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.widget.LogoutDialog;
import com.ypy.eventbus.EventBus;

public class RealNameVerifier {

    private Activity activity;
    private AuthenticationListener listener;
    private LogoutDialog dialog;
    /**
     * Action of the latest prompt. The shared dialog's confirm listener reads it at click time, so
     * it runs whichever action was set last.
     */
    private LogoutDialog.ConfirmListener pendingAction;
    /**
     * -1 means nothing is pending. Every event of either handled type resets it, whether or not it
     * reported success.
     */
    private int pendingCode = -1;

    public RealNameVerifier(Activity act, AuthenticationListener listener) {
        EventBus.getDefault().register(this);
        this.listener = listener;
        this.activity = act;
    }

    public void onEventMainThread(OrderEvent event) {
        if (event.success == 1 && listener != null) {
            listener.onAuthenticationSuccess(pendingCode, event.faceid_order_no);
        }
        pendingCode = -1;
    }

    public void onEventMainThread(TaggedHolder event) {
        // Kind 1 counts as success. This event carries no order number, so null is passed on.
        if (event.getKind() == 1 && listener != null) {
            listener.onAuthenticationSuccess(pendingCode, null);
        }
        pendingCode = -1;
    }

    /** Returns false and prompts the user when the result asks for real-name or face verification. */
    public boolean verifyResult(int code, LogicResult result) {
        // Saved even when the result passes, so a later event would still report this code.
        pendingCode = code;
        if (result != null) {
            int retCode = result.getReturnCode();
            if (retCode == 200903) {
                // An empty message falls back to the built-in prompt. Passing false selects the
                // cancel/confirm button labels instead of the real-name ones.
                showVerifyDialog(TextUtils.isEmpty(result.getMessage()) ? "请先进行人脸审核" : result.getMessage(),
                        new LogoutDialog.ConfirmListener() {
                            @Override
                            public void rightClick() {
                                ActivityUtils.toFaceCertification(activity);
                            }
                        }, false);
                return false;
            } else if (retCode == 200900) {
                showVerifyDialog(TextUtils.isEmpty(result.getMessage()) ? "请先实名哦" : result.getMessage(),
                        new LogoutDialog.ConfirmListener() {
                            @Override
                            public void rightClick() {
                                ActivityUtils.toCertification(activity);
                            }
                        }, true);
                return false;
            }
        }
        // A null result or any other return code passes.
        return true;
    }

    private void showVerifyDialog(String msg, final LogoutDialog.ConfirmListener confirmListener, boolean forRealname) {
        pendingAction = confirmListener;
        // Built once. Its listeners are installed only here and are reused by every later prompt.
        if (dialog == null) {
            dialog = new LogoutDialog(activity);
            dialog.setCancelListener(new LogoutDialog.CancelListener() {
                @Override
                public void leftClick() {
                    dialog.cancel();
                }
            }).setConfirmListener(new LogoutDialog.ConfirmListener() {
                @Override
                public void rightClick() {
                    dialog.cancel();
                    pendingAction.rightClick();
                }
            });
        }
        // Labels are set on every call because both prompt kinds share one dialog instance.
        if (forRealname) {
            dialog.setCancelText("再想想").setExitText("去实名");
        } else {
            dialog.setCancelText("取消").setExitText("确认");
        }
        dialog.setTitle(msg);
        dialog.show();
    }

    public interface AuthenticationListener {
        void onAuthenticationSuccess(int pendingCode, String orderNo);
    }

    public void stopListening() {
        EventBus.getDefault().unregister(this);
    }

}
