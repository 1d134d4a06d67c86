/*
 * Modal dialog that shows a web page from the given URL, with OK and Cancel buttons. The content
 * is built and loading starts inside the constructor. The buttons only forward to the listener and
 * do not close the dialog, so the listener decides whether to. With no network, a toast appears
 * and the page is not loaded.
 */
package com.dalvotix.client.myhome.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zaltatro.common.skin.compat.NightModeUtils;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.R;
import com.dalvotix.client.util.ToolUtils;

public class ProtocolDialog extends Dialog {
    private ProtocolListener listener;
    private WebView webView;
    private TextView okButton;
    private TextView cancelButton;
    private String url;

    public ProtocolDialog(Context context, String url, ProtocolListener listener) {
        super(context, R.style.dialogStyle);
        this.listener = listener;
        this.url = url;
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_protocol);
        webView = (WebView) findViewById(R.id.webView);
        okButton = (TextView) findViewById(R.id.ok_btn);
        cancelButton = (TextView) findViewById(R.id.cancel_btn);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        loadProtocol();
    }

    private void loadProtocol() {
        // Returns early and leaves the web view empty when no network is reported; nothing retries
        // later.
        if (!NetWorkUtil.isNetworkAvailable(getContext())) {
            ToolUtils.showToast(getContext(), getContext().getResources().getString(R.string.http_net_unavailable));
            return;
        }
        webView.loadUrl(url);
        // NoSuchMethodError from a platform that lacks one of these calls is caught and logged, so
        // the dialog still opens.
        try {
            webView.getSettings().setSavePassword(false);
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
            // Force dark exists only from Android Q, so it is applied only there, following the
            // app's night-mode flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                webView.getSettings().setForceDark(NightModeUtils.getNightModeFlag(getContext()));
            }
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
    }

    public interface ProtocolListener {
        void onOk();

        void onCancel();
    }
}
