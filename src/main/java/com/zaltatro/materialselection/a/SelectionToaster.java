/*
 * Shows short toasts saying the selection count is above the maximum or below the minimum. Each
 * message ends with a unit word chosen from the global selection mode.
 */
package com.zaltatro.materialselection.a;

import android.content.Context;

import com.zaltatro.materialselection.MaterialOptions;
import com.zaltatro.svcommon.utils.ToastUtils2;

public class SelectionToaster implements SelectionNotifier {
    @Override
    public void showMaxHint(Context context, int max) {
        ToastUtils2.showShortToast(context, "最多选择" + max + mediaLabel());
    }

    @Override
    public void showMinHint(Context context, int min) {
        ToastUtils2.showShortToast(context, "至少选择" + min + mediaLabel());
    }

    private String mediaLabel() {
        // The mode is read on every call, so the label follows the current MaterialOptions
        // setting. Mode 2 gives the video unit word, mode 1 the photo word, and any other value, 3
        // included, the generic material word.
        int mode = MaterialOptions.getInstance().getSelectionMode();
        if (2 == mode) {
            return "个视频";
        } else if (1 == mode) {
            return "张照片";
        }
        return "个素材";
    }
}
