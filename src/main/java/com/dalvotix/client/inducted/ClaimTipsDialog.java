/*
 * Shows a tips dialog in the app's dialog style using the dialog_claim_tips layout. Its only
 * dismiss action shown here is a debounced tap on the tips view, which cancels the dialog.
 */
package com.dalvotix.client.inducted;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;

public class ClaimTipsDialog extends Dialog {

    public ClaimTipsDialog(Context context) {
        super(context, R.style.dialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_claim_tips);
        findViewById(R.id.tips).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                cancel();
            }
        });
    }
}
