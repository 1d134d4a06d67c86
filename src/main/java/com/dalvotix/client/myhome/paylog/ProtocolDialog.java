/*
 * Dialog that shows a web page in a TopicWebView, with OK and cancel buttons passed through to a
 * ProtocolListener. All setup happens in the constructor: the layout is set, the buttons are wired
 * and the page load is attempted at once, so the URL must be known at construction. The button
 * handlers only call the listener and do not dismiss the dialog.
 */
package com.dalvotix.client.myhome.paylog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.R;
import com.dalvotix.client.farm.view.TopicWebView;
import com.dalvotix.client.util.ToolUtils;

public class ProtocolDialog extends Dialog {

    private TopicWebView webView;
    private TextView okButton, cancelButton;
    private ProtocolListener listener;
    private String url;

    public ProtocolDialog(@NonNull Context context, String url, ProtocolListener listener) {
        super(context, R.style.dialogStyle);
        this.listener = listener;
        this.url = url;
        init();
    }

    private void init () {
        setContentView(R.layout.dialog_protocol);
        webView = (TopicWebView)findViewById(R.id.webView);
        okButton = (TextView)findViewById(R.id.ok_btn);
        cancelButton = (TextView)findViewById(R.id.cancel_btn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null listener, both buttons do nothing.
                if (listener != null) {
                    listener.onOk();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        // The load is tried only once, at construction. With no network a toast is shown, the web
        // view stays empty, and nothing here retries.
        loadContent();
    }

    private void loadContent() {
        if (!NetWorkUtil.isNetworkAvailable(getContext())) {
            ToolUtils.showToast(getContext(), getContext().getResources().getString(R.string.http_net_unavailable));
        } else {
            webView.loadUrl2(url);
        }
    }

    public interface ProtocolListener{
        void onCancel();
        void onOk();
    }
}
