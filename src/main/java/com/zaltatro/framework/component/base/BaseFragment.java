/*
 * Base fragment that routes main-thread messages to an overridable handleUiMessage and shows short
 * toasts. sendUiMessage and sendEmptyUiMessage queue on a main-looper handler that calls
 * handleUiMessage, and onDestroy drops pending messages so none arrive after destruction.
 */
package com.zaltatro.framework.component.base;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

/**
 * 页面片段基类：rootView 为子类创建的根视图；主线程 Handler（uiHandler、handler、mUiHandler
 * 是同一个）的消息交给 handleUiMessage；提供简单提示。
 */
public class BaseFragment extends Fragment {

    protected View rootView;
    /** The host activity, set when the fragment is attached. */
    protected Activity mActivity;

    /**
     * Bound to the main looper, so handleUiMessage runs on the UI thread whichever thread sent the
     * message.
     */
    protected final Handler mUiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleUiMessage(msg);
        }
    };
    protected final Handler uiHandler = mUiHandler;
    protected final Handler handler = mUiHandler;

    /** 在主线程处理消息 */
    protected void handleUiMessage(Message msg) {
    }

    public void sendUiMessage(Message msg) {
        mUiHandler.sendMessage(msg);
    }

    public void sendEmptyUiMessage(int what) {
        mUiHandler.sendEmptyMessage(what);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every pending message and callback of this handler, so handleUiMessage is not
        // called on a destroyed fragment.
        mUiHandler.removeCallbacksAndMessages(null);
    }

    public void showToast(CharSequence text) {
        // getActivity is null while the fragment is detached; the toast is then skipped.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(int resId) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
        }
    }
}
