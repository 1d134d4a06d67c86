/*
 * Shows a full-width sheet at the bottom of the screen with a more row and a share row for one
 * collected MV. The constructor sizes the window and looks up the views, then applies the entity,
 * so the share row's enabled state follows the entity's status from the start. Tapping either row
 * hands the entity and an action type to the registered OnOptionClickListener and then cancels the
 * dialog; the dismiss view only closes it.
 */
package com.dalvotix.client.mv.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.mv.entity.CollectMVEntity;
import com.dalvotix.client.util.ToolUtils;

public class MvDeleteDialog extends Dialog implements View.OnClickListener {

    private LinearLayout moreView, shareLayout;
    private CollectMVEntity entity;
    private Activity activity;
    private OnOptionClickListener listener;
    private ImageView shareImage;
    private TextView shareText;

    public MvDeleteDialog(Activity context, CollectMVEntity entity) {
        super(context, R.style.dialog_play_feature);

        this.entity = entity;
        this.activity = context;
        setContentView(R.layout.dialog_mv_delete);
        Window dialogWindow = getWindow();
        // Edits to these attributes only take effect once they are written back with setAttributes
        // below.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        lp.width = ToolUtils.getWidth(getContext());
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        findViewById(R.id.dismiss).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
        moreView = (LinearLayout) findViewById(R.id.more_song_view7);
        shareLayout = (LinearLayout) findViewById(R.id.mv_share_ll);
        shareImage = (ImageView) findViewById(R.id.share_img);
        shareText = (TextView) findViewById(R.id.mv_share);
        // Must come after the findViewById calls, because updateShareState writes to shareLayout,
        // shareImage and shareText and would throw on null views.
        setEntity(this.entity);
        moreView.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
    }

    /*更新分享状态*/
    private void updateShareState() {

        if (entity != null) {
            // Statuses 1, 2, 3, -1, -2 and -3 disable sharing and dim the row to half opacity; any
            // other value, such as 0, re-enables it at full opacity. A String switch needs a
            // non-null status.
            switch (entity.getStatus()) {
                case "1":
                case "2":
                case "3":
                case "-3":
                case "-2":
                case "-1":
                    shareLayout.setEnabled(false);
                    shareImage.setAlpha(0.5f);
                    shareText.setAlpha(0.5f);
                    break;
                default:
                    shareLayout.setEnabled(true);
                    shareImage.setAlpha(1f);
                    shareText.setAlpha(1f);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setEntity(CollectMVEntity entity) {
        // A null argument is ignored, so the previous entity and its share state stay in place.
        if (entity != null) {
            this.entity = entity;
            updateShareState();
        }
    }

    public void setOnOptionClickListener(OnOptionClickListener l) {
        this.listener = l;
    }

    @Override
    public void onClick(View v) {

        // With no entity or activity the click is dropped and the dialog stays open.
        if (entity == null || activity == null) {
            return;
        }

        // The more row sends type 100 and the share row sends 101; setting a listener is optional.
        switch (v.getId()) {
            case R.id.more_song_view7:
                if (listener != null) {
                    listener.onOptionClick(entity, 100);
                }
                break;
            case R.id.mv_share_ll:
                if (listener != null) {
                    listener.onOptionClick(entity, 101);
                }
                break;
        }
        // Runs after either row is tapped, whether or not a listener is set.
        cancel();
    }

    public interface OnOptionClickListener {
        void onOptionClick(CollectMVEntity item, int type);
    }
}
