/*
 * Shows a dialog with a buy button. For a logged-in user, the button opens the album purchase
 * screen, by album code or by numeric id depending on the constructor used. Otherwise the user is
 * asked to log in. Both constructors build the view at once, so setMessage works right after
 * construction. A click always dismisses this dialog before it branches.
 */
package com.dalvotix.client.dialog;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.login.LoginPanel;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.widget.LogoutDialog;

public class BuyAlbumDialog extends ContextDialog implements View.OnClickListener {

    /**
     * The constructor's context, used both to start activities and to build the login dialog.
     */
    private Context context2;

    Button buyButton;

    /**
     * -1 means no numeric id. The code-based constructor leaves it at this value.
     */
    private int albumId = -1;
    private String albumCode;
    private String source;

    protected LogoutDialog loginDialog;

    private TextView messageText;

    public BuyAlbumDialog(Context context, int ablumId, String source) {
        super(context, R.style.dialogStyle_buyticket);
        this.albumId = ablumId;
        this.source = source;
        context2 = context;
        initView();
    }

    public BuyAlbumDialog(Context context, String albumCode, String source) {
        super(context, R.style.dialogStyle_buyticket);
        this.albumCode = albumCode;
        this.source = source;
        context2 = context;
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_buy_album);
        buyButton = (Button) findViewById(R.id.buy_album);
        messageText = (TextView) findViewById(R.id.message);
        buyButton.setOnClickListener(this);
    }

    public void setMessage(CharSequence message) {
        if (messageText != null) {
            messageText.setText(message);
        }
    }

    @Override
    public void onClick(View v) {
        // Dismissing first closes the dialog whether the user goes on to buy or to log in.
        dismiss();
        if (v.getId() == R.id.buy_album) {
            if (!MyApplication.getInstance().isLogin) {
                checkLogin();
                return;
            }
            // The album code is used only while the id is still -1. The id is used only when there
            // is no code and the id is 0 or more. If both a code and an id are set, neither branch
            // navigates.
            if (!TextUtils.isEmpty(albumCode) && albumId == -1) {
                ActivityUtils.toBuyAlbumActivity(context2, albumCode, source);
            } else if (TextUtils.isEmpty(albumCode)) {
                if (albumId > -1) {
                    ActivityUtils.toBuyAlbumActivity(context2,
                            albumId, source);
                }
            }
        }
    }

    /**
     * Returns true only when logged in. When LoginPanel.requireLogin returns true, it returns
     * without showing its own prompt. Otherwise it builds the prompt once, keeps it in
     * loginDialog, and shows the same instance on later calls.
     */
    private boolean checkLogin() {
        if (!MyApplication.getInstance().isLogin) {
            if (LoginPanel.requireLogin(context2)) {
                return false;
            }
            if (loginDialog == null) {
                // The left button closes the prompt. The right button opens LoginActivity and then
                // closes the prompt.
                loginDialog = new LogoutDialog(context2).setCancelText("取消")
                        .setExitText("登录").setTitle("该操作要登录才能使用哦!")
                        .setCancelListener(new LogoutDialog.CancelListener() {

                            @Override
                            public void leftClick() {
                                loginDialog.cancel();
                            }
                        }).setConfirmListener(new LogoutDialog.ConfirmListener() {

                            @Override
                            public void rightClick() {
                                Intent i = new Intent(context2,
                                        LoginActivity.class);
                                context2.startActivity(i);
                                loginDialog.cancel();
                            }
                        });
            }
            loginDialog.show();
            return false;
        }
        return true;
    }
}
