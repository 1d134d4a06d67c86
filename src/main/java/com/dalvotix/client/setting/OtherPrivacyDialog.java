/*
 * Shows a full-width dialog pinned to the bottom of the window, where the user picks one of three
 * visibility levels for the setting held in an OtherPrivacyEntity. onCreate first lays out the
 * window and looks up the views, then wires the option rows, then shows a check icon beside the
 * entity's current value. Tapping a row passes the unchanged entity and the chosen value to the
 * OnPrivacyClickListener, then closes the dialog. The dialog never writes the value back itself.
 * setEntity may be called before or after the dialog is first shown.
 */
package com.dalvotix.client.setting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.setting.entity.OtherPrivacyEntity;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.BoldTextView;

public class OtherPrivacyDialog extends Dialog implements BaseLogic.LogicCallback {
    final String tag = "OtherPrivacySettingDialog";
    /**
     * Supplies the title and current value on every updateSelection call. It is replaced only
     * through setEntity and is never modified here.
     */
    private OtherPrivacyEntity privacyEntity;
    private BoldTextView titleText; // 标题
    private RelativeLayout allItem;
    private ImageView allIcon;
    private RelativeLayout selfItem;
    private ImageView selfIcon;
    private RelativeLayout friendsItem;
    private ImageView friendsIcon;
    private BoldTextView cancelText;
    /**
     * May be null; selections then just close the dialog without reporting anything.
     */
    private OnPrivacyClickListener listener;

    public OtherPrivacyDialog(Context context, OtherPrivacyEntity entity,
                              OnPrivacyClickListener listener) {
        super(context, R.style.dialogStyle2);
        this.privacyEntity = entity;
        this.listener = listener;
    }

    public void setEntity(OtherPrivacyEntity entity) {
        this.privacyEntity = entity;
        // titleText is assigned only in bindViews during onCreate, so null here means the views do
        // not exist yet. The new entity is then shown when onCreate reaches updateSelection.
        if (titleText != null) {
            updateSelection();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_other_privacy);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width comes from ToolUtils.getWidth for this context, height wraps the layout, and
        // BOTTOM gravity anchors the dialog to the lower edge.
        lp.width = ToolUtils.getWidth(getContext());
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);

        // bindViews must run first, because bindListeners and updateSelection both dereference the
        // view fields it fills.
        bindViews();
        bindListeners();
        updateSelection();
    }

    private void bindViews() {
        titleText = findViewById(R.id.titleTv);
        allItem = findViewById(R.id.itemAll);
        allIcon = findViewById(R.id.allIv);
        selfItem = findViewById(R.id.itemSelf);
        selfIcon = findViewById(R.id.selfIv);
        friendsItem = findViewById(R.id.itemFriends);
        friendsIcon = findViewById(R.id.friendsIv);
        cancelText = findViewById(R.id.cancelTv);
    }

    // value: 0 = self only, 1 = friends, 2 = everyone
    private void updateSelection() {
        titleText.setText(privacyEntity.title);
        // Any value outside 0 to 2 falls to the default branch, which hides all three icons so
        // nothing appears selected.
        switch (privacyEntity.value) {
            case 0:
                allIcon.setVisibility(View.GONE);
                selfIcon.setVisibility(View.VISIBLE);
                friendsIcon.setVisibility(View.GONE);
                break;
            case 1:
                allIcon.setVisibility(View.GONE);
                selfIcon.setVisibility(View.GONE);
                friendsIcon.setVisibility(View.VISIBLE);
                break;
            case 2:
                allIcon.setVisibility(View.VISIBLE);
                selfIcon.setVisibility(View.GONE);
                friendsIcon.setVisibility(View.GONE);
                break;
            default:
                allIcon.setVisibility(View.GONE);
                selfIcon.setVisibility(View.GONE);
                friendsIcon.setVisibility(View.GONE);
                break;
        }
    }

    private void bindListeners() {
        cancelText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                cancel();
            }
        });

        allItem.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                selectOption(2);
            }
        });

        friendsItem.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                selectOption(1);
            }
        });

        selfItem.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                selectOption(0);
            }
        });
    }

    /**
     * The entity is passed as it was when built or last set, so the listener must store the new
     * value itself. cancel() also fires any registered OnCancelListener, so such a listener runs
     * for selections as well as for the cancel button.
     */
    private void selectOption(int value) {
        if (listener != null) {
            listener.onClick(privacyEntity, value);
        }
        cancel();
    }

    @Override
    public void onLogicCallback(LogicResult data, int logicTag) {
    }

    public interface OnPrivacyClickListener {
        void onClick(OtherPrivacyEntity entity, int value);
    }

}
