/*
 * Shows a guide dialog with a close button and a create button. Create calls the registered
 * CreateClickListener, if any, and both buttons then cancel. Each dismissal, from either button or
 * from back, runs the dismiss listener, which stores false under "GuideCreateDialog" plus suffix.
 * The suffix is read at dismiss time and the listener at click time, so both setters work any time
 * before those events.
 */
package com.dalvotix.client.community;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.dalvotix.client.R;
import com.dalvotix.client.app.AppPreference;
import com.dalvotix.client.listener.DebouncedClickListener;

public class GuideCreateDialog extends Dialog {

    public GuideCreateDialog(Context context) {
        super(context, R.style.dialogStyle);
    }

    /**
     * Appended to the preference key; if never set, Java string concatenation yields
     * "GuideCreateDialognull".
     */
    private String suffix;

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_guide_create);
        findViewById(R.id.close).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                cancel();
            }
        });
        findViewById(R.id.createTv).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // With no listener registered, the create button only closes the dialog.
                if (createListener != null) {
                    createListener.createClick();
                }
                cancel();
            }
        });
        // Cancelling leads to dismissal, so this one listener records the flag for both buttons
        // and the back key.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AppPreference.getInstance().putBoolean("GuideCreateDialog" + suffix, false);
            }
        });

    }

    public interface CreateClickListener {
        void createClick();
    }

    private CreateClickListener createListener;

    public void setCreateListener(CreateClickListener createListener) {
        this.createListener = createListener;
    }
}
