/*
 * Builds a rationale for the permission library that shows an explanatory dialog while the system
 * permission prompt is running. showRationale starts the real request at once. It then builds the
 * dialog on the UI thread and posts a task that shows it 500 ms later. dismissDialog cancels that
 * pending task and closes any open dialog. A cache key is fixed at construction from the custom
 * key or from the dialog text, and getKey hands it back to the library. Instances come only from
 * the nested Builder, which rejects a missing title, message or content.
 */
package com.dalvotix.client.permissions;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.apmlib.apm.ApmReporter;
import com.zaltatro.common.dfid.utils.ThreadUtils;
import com.zaltatro.common.permission.RequestExecutor;
import com.zaltatro.common.permission.rationale.BaseRationale;
import com.dalvotix.client.dialog.PermissionRationaleDialog;
import com.dalvotix.client.ums.request.crypto.HashUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 权限对话框
 */
public class PermissionDialogTask extends BaseRationale<List<String>> {

    /**
     * 标题
     */
    private String title;

    /**
     * 内容
     */
    private String message;

    private Dialog dialog;

    /**
     * A weak reference, so the delayed show task does not keep an Activity alive after it is
     * closed.
     */
    private WeakReference<Context> contextRef;

    /**
     * 允许范围
     */
    private ArrayList<String> content;

    /**
     * unique key for cache
     */
    private String cacheKey;

    /**
     * custom key for cache
     */
    private String customKey;

    private boolean dialogShown = false;

    private boolean cancelable = true;

    /**
     * 授权
     */
    private TaskCallback confirmCallback;

    /**
     * 拒绝
     */
    private TaskCallback cancelCallback;

    private PermissionDialogTask(String title, String message, ArrayList<String> content, String customKey, TaskCallback confirmCallback, TaskCallback cancelCallback, boolean cancelable) {
        this.title = title;
        this.message = message;
        this.content = content;
        this.customKey = customKey;
        this.confirmCallback = confirmCallback;
        this.cancelCallback = cancelCallback;
        this.cancelable = cancelable;
        // A non-empty custom key wins, so tasks with different text but the same key share one
        // cache entry; otherwise title followed by message is hashed.
        if (!TextUtils.isEmpty(customKey)) {
            this.cacheKey = HashUtil.hash(customKey);
        } else {
            this.cacheKey = HashUtil.hash(TextUtils.concat(title, message).toString());
        }
    }

    @Override
    public String getKey(List<String> permissions) {
        String hashKey = "";
        // Below API 19 the stored hash is not returned: the call is reported through ApmReporter
        // and an empty key comes back.
        if (Build.VERSION.SDK_INT >= 19) {
            hashKey = cacheKey;
        } else {
            ApmReporter.report();
        }
        return hashKey;
    }

    @Override
    public void showRationale(final Context context, List<String> permissions, RequestExecutor executor) {
        // Any earlier dialog and pending show are cleared first, so repeated rationale calls on
        // one task never stack two dialogs.
        dialogShown = false;
        dismissDialog();
        // The system request starts right away; the dialog shown below is an overlay during the
        // prompt, not a step the user must pass first.
        executor.requestPermissions();
        contextRef = new WeakReference<>(context);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is created here, and showDialogTask shows it 500 ms later; a result
                // that arrives before then calls dismissDialog, so the dialog never appears.
                dialog = new PermissionRationaleDialog(context, title, message);
            }
        });
        ThreadUtils.postDelayed(showDialogTask, 500);
    }

    private Runnable showDialogTask = new Runnable() {
        @Override
        public void run() {
            // Does nothing if the context has been garbage-collected or its Activity is finishing,
            // and skips show() when the dialog is already visible.
            if (contextRef != null && contextRef.get() != null) {
                Context context = contextRef.get();
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    return;
                }

                if (dialog != null && !dialog.isShowing()) {
                    dialog.show();
                }
            }
        }
    };

    public void dismissDialog() {
        // The pending show is removed before anything else; without this, a dialog not yet shown
        // could still pop up after the permission result arrived.
        ThreadUtils.removeCallbacks(showDialogTask);
        if (dialog != null && dialog.isShowing()) {
            // The dismiss is posted to the UI thread, so this method can be called from a library
            // callback on any thread.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * 回调
     */
    @FunctionalInterface
    public interface TaskCallback {
        void callback();
    }

    /**
     * Collects the task settings. Title, message and content are required by build(); customKey
     * may be null or empty, and then the key falls back to the text hash.
     */
    public static final class Builder {

        private String customKey;
        private String title;
        private String message;
        private ArrayList<String> content;

        private boolean cancelable = true;

        /**
         * 授权回调
         */
        private TaskCallback confirmCallback;

        /**
         * 取消回调
         */
        private TaskCallback cancelCallback;

        /**
         * @param customKey 缓存Key
         */
        public Builder(String customKey) {
            this.customKey = customKey;
        }

        /**
         * 权限范围描述
         *
         * @param title 例如：允许使用您的相机权限？
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * 提示文案
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Despite its name, this stores the cancel callback.
         */
        public Builder setCallback(TaskCallback cancelCallback) {
            this.cancelCallback = cancelCallback;
            return this;
        }

        /**
         * 请求的权限
         */
        public Builder setContent(ArrayList<String> content) {
            this.content = content;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }


        public PermissionDialogTask build() {
            // A null or empty title or message, or a null content list, fails here with
            // IllegalArgumentException instead of producing a dialog with no text.
            if (TextUtils.isEmpty(message) || TextUtils.isEmpty(title) || content == null) {
                throw new IllegalArgumentException("activity, title, content必须被初始化");
            }

            return new PermissionDialogTask(title, message, content, customKey, confirmCallback, cancelCallback, cancelable);
        }
    }
}
