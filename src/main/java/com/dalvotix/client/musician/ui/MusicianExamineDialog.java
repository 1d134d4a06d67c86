package com.dalvotix.client.musician.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Shown once on the main screen to a user the server let review works: invites them to the
 * musician review, whose entry screen the positive button opens.
 */
public class MusicianExamineDialog extends AlertDialog {

    public MusicianExamineDialog(final Activity activity) {
        super(activity);
        setTitle("音乐人点评");
        setMessage("你已获得点评资格，快去为新作品点评吧");
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setButton(DialogInterface.BUTTON_POSITIVE, "去点评", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.startActivity(new Intent(activity, MusicianCheckApplyActivity.class));
            }
        });
        setButton(DialogInterface.BUTTON_NEGATIVE, "以后再说", (DialogInterface.OnClickListener) null);
    }
}
