package com.dalvotix.client.login;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zaltatro.framework.component.base.AppException;
import com.dalvotix.client.R;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.net.JsonResponse;
import com.dalvotix.client.util.ToolUtils;

/**
 * The picture captcha of the email recovery form. refreshCaptcha asks LoginApi for a new sid and
 * its picture on a worker thread and shows the picture; a tap on the picture loads another one.
 * The typed code and the sid go out together with the request, and the server checks them.
 */
public class CaptchaPanel implements TextWatcher, View.OnClickListener {

    /** What the form is told: edits of the code field, and when the request may be sent. */
    public interface CaptchaListener {
        void requestVerification();

        void onEditableChanged(Editable editable, View view);
    }

    private final Activity activity;
    private final LoginApi api;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private EditText inputView;
    private ImageView captchaImage;
    private CaptchaListener listener;
    private String sid = "";
    private boolean detached;

    public CaptchaPanel(Activity activity) {
        this.activity = activity;
        this.api = new LoginApi(activity);
    }

    /** Finds the code field and the picture under root. */
    public void init(View root) {
        inputView = (EditText) root.findViewById(R.id.et_code);
        captchaImage = (ImageView) root.findViewById(R.id.img);
        if (inputView != null) {
            inputView.addTextChangedListener(this);
        }
        if (captchaImage != null) {
            captchaImage.setOnClickListener(this);
        }
    }

    public void setCaptchaListener(CaptchaListener listener) {
        this.listener = listener;
    }

    public EditText getInputView() {
        return inputView;
    }

    /** The sid of the picture shown, "" until one has loaded. */
    public String getSid() {
        return sid;
    }

    /**
     * Loads a new sid and its picture. A failed load is only logged and keeps the old picture
     * and sid.
     */
    public void refreshCaptcha() {
        new Thread() {
            @Override
            public void run() {
                try {
                    JsonResponse response = api.getSid();
                    if (!response.isSuccess()) {
                        return;
                    }
                    final String newSid = response.getData();
                    final Bitmap bitmap = api.fetchCaptcha(newSid);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (detached) {
                                return;
                            }
                            sid = newSid;
                            if (captchaImage != null) {
                                captchaImage.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (AppException e) {
                    e.printStackTrace();
                } catch (TaggedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * -1 with a toast when no code has been typed; otherwise 1, and the form sends the code with
     * the sid at once.
     */
    public int validateCaptcha() {
        if (inputView == null || TextUtils.isEmpty(inputView.getText().toString().trim())) {
            ToolUtils.showToast(activity, "请输入验证码");
            return -1;
        }
        return 1;
    }

    public void clearInput() {
        if (inputView != null) {
            inputView.setText("");
        }
    }

    /** Nothing runs between loads, so there is nothing to resume. */
    public void resume() {
    }

    /** A load in flight still lands while paused. */
    public void pause() {
    }

    /** Drops a picture still being loaded. */
    public void detach() {
        detached = true;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        refreshCaptcha();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (listener != null) {
            listener.onEditableChanged(s, inputView);
        }
    }
}
