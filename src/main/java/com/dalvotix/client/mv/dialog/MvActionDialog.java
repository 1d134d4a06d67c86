/*
 * Action sheet for one collected MV: a dialog pinned to the window bottom with a close button, a
 * more-song row and a share row. The entity's status decides whether sharing is enabled, and
 * updateEntity swaps the entity and refreshes that state. A tap on either row passes the current
 * entity and a type code to the ActionListener, then cancels. The layout is inflated in the
 * constructor, so updateEntity and hideMoreSongView work even before show().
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

/**
 * MV删除与分享Dialog
 *
 */

public class MvActionDialog extends Dialog implements View.OnClickListener {

    private LinearLayout moreSongView;
    private LinearLayout shareLayout;
    private CollectMVEntity mvEntity;
    private Activity activity;
    private ActionListener actionListener;
    private ImageView shareImage;
    private TextView shareText;


    /**
     * Inflating here rather than in onCreate sets every view field as soon as the object exists. A
     * null entity leaves the share row in its layout default state and makes row taps do nothing.
     */
    public MvActionDialog(Activity activity, CollectMVEntity mvEntity) {
        super(activity, R.style.dialog_play_feature);
        this.mvEntity = mvEntity;
        this.activity = activity;
        setContentView(R.layout.dialog_mv_delete);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        // Width is the value ToolUtils.getWidth returns for this context, and the height follows
        // the content.
        attributes.width = ToolUtils.getWidth(getContext());
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        moreSongView = (LinearLayout) findViewById(R.id.more_song_view7);
        shareLayout = (LinearLayout) findViewById(R.id.mv_share_ll);
        shareImage = (ImageView) findViewById(R.id.share_img);
        shareText = (TextView) findViewById(R.id.mv_share);
        updateEntity(mvEntity);
        moreSongView.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
    }

    /**
     * Statuses 1, 2, 3, -1, -2 and -3 disable the share row and fade its icon and label to half
     * opacity. Any other status restores both, so a later updateEntity can undo an earlier fade. A
     * disabled row reports no clicks.
     */
    private void updateShareState() {
        if (mvEntity == null) {
            return;
        }
        switch (mvEntity.getStatus()) {
            case "1":
            case "2":
            case "3":
            case "-1":
            case "-2":
            case "-3":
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Drops the share row's right margin along with hiding the more-song row.
     */
    public void hideMoreSongView() {
        ((ViewGroup.MarginLayoutParams) shareLayout.getLayoutParams()).rightMargin = 0;
        moreSongView.setVisibility(View.GONE);
    }

    /**
     * Null is ignored, keeping the previous entity and share state.
     */
    public void updateEntity(CollectMVEntity entity) {
        if (entity != null) {
            this.mvEntity = entity;
            updateShareState();
        }
    }

    public interface ActionListener {
        void onAction(CollectMVEntity mvEntity, int type);
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }


    @Override
    public void onClick(View v) {
        if (mvEntity == null || activity == null) {
            return;
        }
        // Type 100 comes from the more-song row and 101 from the share row; the dialog is
        // cancelled after either, even with no listener.
        switch (v.getId()) {
            case R.id.more_song_view7:
                if (actionListener != null) {
                    actionListener.onAction(mvEntity, 100);
                }
                break;
            case R.id.mv_share_ll:
                if (actionListener != null) {
                    actionListener.onAction(mvEntity, 101);
                }
                break;
        }
        cancel();
    }
}
