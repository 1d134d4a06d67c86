/*
 * Shows the result of a scan the app cannot handle, keeping the link passed in the "url" extra.
 * The title bar's help button becomes a three-dot menu: the first tap builds a MorePopupWindow and
 * later taps reuse it. While it shows, the activity window is dimmed to half alpha, and dismissing
 * it restores full alpha. The share row opens the link in whatever app handles ACTION_VIEW. The
 * other row copies the link to the clipboard and shows a toast.
 */
package com.dalvotix.client.musicbox.ui;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.android.qmethod.pandoraex.clipboard.ClipboardHelper;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;

/**
 * 扫码不支持
 */

public class ScanUnsupportActivity extends SingBaseCompatActivity {
    private MorePopupWindow popupWindow;
    private String url;

    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    @Override
    public void onLogicCallback(LogicResult result, int rspType) {

    }

    @Override
    protected void readIntentData(Intent intent) {
        // Stays null when the extra is missing; onShare checks for that, while copyToClipboard is
        // handed the value as is.
        url = intent.getStringExtra("url");
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_unsupport_scan;
    }

    @Override
    protected void findViews() {
        findLayerViews();
    }

    @Override
    protected void beginAction() {

    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected void initClass() {

    }

    @Override
    protected void initViews() {
        titleView.setText("扫码结果");
        helpButton.setImageResource(R.drawable.more3dot_icon);
        helpButton.setColorFilter(Color.parseColor("#949494"));
        helpButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void addListeners() {
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Listeners are attached only when the popup is first built, so they stay fixed
                // for the life of the activity.
                if (popupWindow == null) {
                    popupWindow = new MorePopupWindow(ScanUnsupportActivity.this);
                    popupWindow.initContent();
                    popupWindow.update();
                    popupWindow.setListener(new MorePopupWindow.MoreActionListener() {
                        @Override
                        public void onShare() {
                            // With no link nothing opens, but the popup still closes, because
                            // MorePopupWindow dismisses itself after calling the listener.
                            if (url == null) {
                                return;
                            }
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            // Without this catch, a link no installed app can handle would throw
                            // and crash the screen.
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // No app can open this link; stay on this screen.
                            }
                        }

                        @Override
                        public void onUnfollow() {
                            // The popup's second row acts as "copy link" on this screen; the toast
                            // reports whether copyToClipboard returned true.
                            if (copyToClipboard(url)) {
                                showToast("复制链接成功");
                            } else {
                                showToast("复制链接失败");
                            }
                        }
                    });
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // Paired with the dimming after showAsDropDown; every way the popup
                            // closes passes through here.
                            setWindowAlpha(1.0f);
                        }
                    });
                }
                popupWindow.showAsDropDown(helpButton);
                // Set on every tap, since each tap shows the popup again.
                setWindowAlpha(0.5f);
            }
        });
    }

    /**
     * Changes the alpha of the whole activity window. getAttributes values take effect only once
     * passed back to setAttributes, so that last call is required. FLAG_DIM_BEHIND is added on
     * every call and never cleared here.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        wlp.alpha = alpha;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(wlp);
    }

    /**
     * Reports success unless any exception is thrown while getting the clipboard service, building
     * the clip or setting it. The label text is fixed and the url becomes the clip's text.
     */
    private boolean copyToClipboard(String url) {
        boolean isShared;

        try {
            //获取ClipboardManager
            ClipboardManager cmb = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
            //mdata    内容就是具体的复制到系统剪贴板的文本数据
            ClipData mClipData = ClipData.newPlainText("Label", url);
            //设置剪切板的内容
            ClipboardHelper.setPrimaryClip(cmb, mClipData);

            isShared = true;
        } catch (Exception e) {
            isShared = false;
        }


        return isShared;
    }

    /**
     * Supplies the logic object for creatLogic; this class returns null. It is protected, so a
     * subclass can override it.
     */
    protected TemplateListLoader loginOneKey() {
        return null;
    }

}
