/*
 * Explains that some permissions were refused and offers to open the app's system settings page.
 * On creation the layout is inflated and its three views bound. The message is then built from one
 * label per permission in the list given to the constructor, and the two buttons are wired. Each
 * button closes the dialog; the positive one first launches the application-details settings
 * screen for this package.
 */
package com.dalvotix.client.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.permissions.PermissionUtils;

import java.util.ArrayList;

public class PermissionsDeniedDialog extends Dialog {
    private ArrayList<String> permissions;
    private TextView msgView;
    private TextView noView;
    private TextView yesView;

    public PermissionsDeniedDialog(Context context, 
                                   ArrayList<String> permissions) {
        super(context, R.style.dialogStyle);
        this.permissions = permissions;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_permissions_denied);
        bindViews();
        setMessage();
        setListeners();
    }

    private void bindViews() {
        msgView = findViewById(R.id.msgTv);
        noView = findViewById(R.id.no);
        yesView = findViewById(R.id.yes);
    }

    /**
     * Each permission adds its label through PermissionUtils. The last character of the joined
     * text is then removed. With an empty list nothing is removed and the label part of the
     * message is empty.
     */
    private void setMessage() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < permissions.size(); i++) {
            PermissionUtils.appendPermissionLabel(builder, permissions.get(i));
        }
        if (builder.length() > 0) {
            builder.delete(builder.length() - 1, builder.length());
        }
        // The message takes the app name from R.string.sing_app_name as the first %s and the
        // joined labels as the second.
        msgView.setText(String.format("权限获取失败,请允许%s获得%s权限再操作", 
                getContext().getString(R.string.sing_app_name), 
                builder.toString()));
    }

    private void setListeners() {
        yesView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Both Errors and Exceptions from starting the settings screen are only printed,
                // so the dialog still closes below.
                try {
                    getContext().startActivity(new android.content.Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, android.net.Uri.fromParts("package", getContext().getPackageName(), null)));
                } catch (Error error) {
                    error.printStackTrace();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                cancel();
            }
        });
        noView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                cancel();
            }
        });
    }
}
