/*
 * Hosts a single Weibo share. The message arrives as Intent extras written by KGSinaApi.share, is
 * rebuilt, and is handed to the SDK. The SDK's result comes back through onActivityResult, which
 * uses handleShareResult to route it to this activity's WbShareCallback methods. Those methods
 * forward to the AuthCallback held by KGSinaApi. Without extras, the activity shows a toast,
 * reports onError and finishes at once.
 */
package com.zaltatro.sina_module;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.zaltatro.framework.component.debug.KGLog;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

public class KGSinaWBShareActivity extends AppCompatActivity implements WbShareCallback {

    private WeiboMultiMessage shareMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // shareMessage stays null when the Intent carries no extras, which leads to the error
        // branch below.
        if (getIntent() != null && getIntent().getExtras() != null) {
            shareMessage = new WeiboMultiMessage();
            shareMessage.readFromBundle(getIntent().getExtras());
        }
        if (shareMessage == null) {
            Toast.makeText(this,"未知分享类型", Toast.LENGTH_SHORT).show();
            if (KGSinaApi.getInstance().getAuthCallback() != null) {
                KGSinaApi.getInstance().getAuthCallback().onError();
            }
            finish();
            return;
        }
        // This activity can start without an earlier init; init is a no-op if the SDK is already
        // registered.
        KGSinaApi.getInstance().init(this);
        KGSinaApi.getInstance().shareToWeibo(this, shareMessage);
    }

    @Override
    public void onComplete() {
        KGLog.d("KGSinaApi", "onComplete");
        if (KGSinaApi.getInstance().getAuthCallback() != null) {
            KGSinaApi.getInstance().getAuthCallback().onComplete();
        }
    }

    @Override
    public void onCancel() {
        KGLog.d("KGSinaApi", "onCancel");
        if (KGSinaApi.getInstance().getAuthCallback() != null) {
            KGSinaApi.getInstance().getAuthCallback().onCancel();
        }
    }

    @Override
    public void onError(UiError uiError) {
        KGLog.d("KGSinaApi", "onError: " + uiError.errorMessage);
        if (KGSinaApi.getInstance().getAuthCallback() != null) {
            KGSinaApi.getInstance().getAuthCallback().onError();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KGSinaApi.getInstance().handleShareResult(data, this);
        // Finishes on any result, so each instance handles exactly one share.
        finish();
    }
}
