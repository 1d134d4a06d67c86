/*
 * Tells the user that a Plate passed review and offers one button that opens the community send
 * screen for that plate. The plate must be non-null: onCreate reads its title, and a tap reads its
 * id. The context is held weakly, so it can already be gone by the time the button is tapped.
 */
package com.dalvotix.client.community.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.app.AppPreference;
import com.dalvotix.client.community.CommunityStats;
import com.dalvotix.client.community.entity.Plate;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.util.ActivityUtils;

import java.lang.ref.WeakReference;

public class PassAuditDialog extends Dialog {
    /**
     * 模块名称
     */
    private TextView nameText;
    private Plate plate;
    private TextView sendText;
    private WeakReference<Context> contextRef;


    private void bindViews() {
        nameText = (TextView) findViewById(R.id.name);
        sendText = (TextView) findViewById(R.id.send);
        sendText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Bundle bundle = new Bundle();
                // On a tap, the plate id is passed under key_block and recorded in AppPreference
                // with the id as both key and value. Stats event 5 is reported, and then the
                // dialog cancels itself.
                bundle.putString("key_block", plate.getId());
                ActivityUtils.toSendCommunityActivity(contextRef.get(), bundle, plate);
                AppPreference preference = AppPreference.getInstance();
                preference.putString(plate.getId(), plate.getId());
                CommunityStats.reportPostGatherEdit(5);
                PassAuditDialog.this.cancel();
            }
        });
    }

    public PassAuditDialog(Plate plate, Context context) {
        super(context);
        this.contextRef = new WeakReference<Context>(context);
        this.plate = plate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches are ignored, so only the send button closes the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_passtheaudit);
        bindViews();
        nameText.setText(String.format("《%s》审核通过", plate.getTitle()));
    }
}
