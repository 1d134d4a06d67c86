/*
 * Dialog that only shows the coolshot loading layout in the AppCompat dialog theme.
 */
package com.zaltatro.coolshot.dialog;

import android.app.Dialog;
import android.content.Context;

import com.zaltatro.coolshot.res.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.Theme_AppCompat_Dialog);
        initView();
    }

    private void initView() {
        setContentView(R.layout.coolshot_loading_dialog);
    }
}
