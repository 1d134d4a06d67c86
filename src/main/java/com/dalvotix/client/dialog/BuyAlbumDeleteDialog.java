/*
 * Shows a full-width sheet at the bottom of the screen with one delete row and a dismiss control.
 * Tapping the delete row calls an optional DeleteCallback and then cancels the sheet. The callback
 * can be set at any point before the tap, because onClick reads the field only when the click
 * happens.
 */
package com.dalvotix.client.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dalvotix.client.R;
import com.dalvotix.client.util.ToolUtils;

public class BuyAlbumDeleteDialog extends Dialog implements View.OnClickListener {
    private LinearLayout deleteButton;
    protected DeleteCallback deleteCallback;

    public interface DeleteCallback{
        void onDeleteCallBack();
    }

    public BuyAlbumDeleteDialog(Context context) {
        super(context, R.style.dialog_play_feature);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_buy_album_delete);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        // The width comes from ToolUtils.getWidth so the sheet spans the screen, and the height
        // wraps the content. The edited params only take effect once they are written back through
        // setAttributes.
        lp.width = ToolUtils.getWidth(getContext());
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        deleteButton = (LinearLayout) findViewById(R.id.more_song_view7);
        deleteButton.setOnClickListener(this);
    }

    public void setDeleteCallback(DeleteCallback deleteCallback){
        this.deleteCallback = deleteCallback;
    }

    @Override
    public void show()
    {
        super.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_song_view7:
                // A null callback is allowed: the tap still closes the sheet, but no delete notice
                // is sent.
                if(deleteCallback != null)
                    deleteCallback.onDeleteCallBack();
                break;
        }
        // Every click routed here ends in cancel, even a click whose id matches no case.
        cancel();
    }
}
