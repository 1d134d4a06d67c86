/*
 * Shows a dialog with two text lines chosen by the device's ROM name, plus a cancel button and a
 * button that starts an overlay permission request and then closes the dialog. All setup happens
 * in onCreate, in a fixed order: set the layout, bind views, resolve the ROM name, pick the two
 * strings, then attach the button listeners. The view fields are only usable after findViews has
 * run.
 */
package com.zaltatro.common.player.minidesk;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalvotix.client.R;

public class LyricPermissionDialog extends Dialog {

    private TextView titleView;
    private TextView subtitleView;
    private TextView cancelButton;
    private TextView exitButton;
    /**
     * ROM name that selects the dialog text; onCreate fills it from RomUtils.getRomName() only
     * when it is null or empty.
     */
    private String romName;

    /**
     * Must run after setContentView, because findViewById on a dialog without content returns null
     * and the later setText and listener calls would then fail.
     */
    private void findViews() {
        titleView = (TextView) findViewById(R.id.tv_title_msg);
        subtitleView = (TextView) findViewById(R.id.tv_title_msg2);
        cancelButton = (TextView) findViewById(R.id.bt_logout_dailog_cancle);
        exitButton = (TextView) findViewById(R.id.bt_logout_dailog_exit);
    }

    public LyricPermissionDialog(@NonNull Context context) {
        // Applies the dialogStyle theme; the layout is not inflated here but in onCreate.
        super(context, R.style.dialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touches outside the dialog do not dismiss it, while the back key can still cancel it, as
        // dialogs are cancelable by default.
        this.setCanceledOnTouchOutside(false);
        setContentView(R.layout.window_permission_dialog);
        findViews();

        if (TextUtils.isEmpty(romName)) {
            romName = RomUtils.getRomName();
        }

        // Local codes turn the ROM name into a switch key; any name other than the five listed
        // maps to -1 and gets the default text.
        final int MIUI = 0;
        final int FLYME = 1;
        final int OPPO = 2;
        final int EMUI = 3;
        final int COOLPAD = 4;
        int romType;
        String title1 = null;
        String title2 = null;

        switch (romName) {
            case "MIUI":
                romType = MIUI;
                break;
            case "FLYME":
                romType = FLYME;
                break;
            case "OPPO":
                romType = OPPO;
                break;
            case "EMUI":
                romType = EMUI;
                break;
            case "COOLPAD":
                romType = COOLPAD;
                break;
            default:
                romType = -1;
                break;
        }

        // Example: "OPPO" gives romType 2, which shares the FLYME branch and shows the flyme
        // strings; an unlisted name such as "ABC" gives -1 and falls to the default miui strings.
        switch (romType) {
            case EMUI:
                title1 = getContext().getResources().getString(R.string.dialog_lyric_tips_for_emui_3X_secondary_txt1);
                title2 = getContext().getResources().getString(R.string.dialog_lyric_tips_for_emui_secondary_txt2);
                break;
            case COOLPAD:
                title1 = getContext().getResources().getString(R.string.dialog_lyric_tips_for_oppo_2x_secondary_txt2);
                title2 = getContext().getResources().getString(R.string.dialog_lyric_tips_for_oppo_2x_secondary_txt2);
                break;
            case FLYME:
            case OPPO:
                title1 = getContext().getResources().getString(R.string.dialog_lyric_tips_for_flyme_secondary_txt1);
                title2 = getContext().getResources().getString(R.string.dialog_lyric_tips_for_flyme_secondary_txt2);
                break;
            case MIUI:
                title1 = getContext().getResources().getString(R.string.dialog_lyric_tips_for_miui_v8_secondary_txt1);
                title2 = getContext().getResources().getString(R.string.dialog_lyric_tips_for_miui_v8_secondary_txt2);
                break;
            default:
                title1 = getContext().getResources().getString(R.string.dialog_lyric_tips_for_miui_secondary_txt1);
                title2 = getContext().getResources().getString(R.string.dialog_lyric_tips_for_miui_secondary_txt2);
        }
        titleView.setText(title1);
        subtitleView.setText(title2);
        // Listeners are attached only after findViews, so both button fields are set.
        setupButtons();
    }

    protected void setupButtons() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() dismisses the dialog and notifies any registered cancel listener.
                cancel();
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the permission request first, then closes the dialog whatever the request
                // does.
                openSettings();
                cancel();
            }
        });
    }

    public void openSettings() {
        // Wraps the dialog's context in a ContextSource and hands it to a new
        // OverlayPermissionRequest.
        new com.zaltatro.common.permission.setting.overlay.OverlayPermissionRequest(new com.zaltatro.common.permission.source.ContextSource(getContext())).request(0);

    }
}
