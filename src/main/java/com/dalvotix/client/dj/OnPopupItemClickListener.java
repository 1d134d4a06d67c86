package com.dalvotix.client.dj;

import android.os.Message;

import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.util.StringUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.CreateDjDialog;

/**
 * "Create" in MySongListActivity's new song list dialog: checks the name (not empty, at most 30
 * bytes, letters, digits, _ and Chinese only, no emoji) and creates the list on the worker thread
 * (65540, the name in obj) behind the loading dialog. A bad name keeps the dialog open with a toast.
 */
class OnPopupItemClickListener implements CreateDjDialog.ConfirmListener {

    private final MySongListActivity activity;

    OnPopupItemClickListener(MySongListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        String name = activity.popupMenu.getText();
        if (name == null || name.equals("")) {
            activity.showToast("歌单名不能为空呐");
            return;
        } else if (ToolUtils.getStringByteCount(name) > 30) {
            activity.showToast("歌单名不能大于30个字符哦");
            return;
        } else if (!name.matches("[\\w\\u4E00-\\u9FA5]+")) {
            activity.showToast("歌单名不能有非法字符呐");
            return;
        } else if (StringUtil.containsEmoji(name)) {
            activity.showToast("正经点，歌单名不可以添加表情呐");
            return;
        }
        if (!NetWorkUtil.isNetworkAvailable(activity)) {
            ToolUtils.showToast(activity, "无网络连接，请检查你的网络哦");
            return;
        }
        Message message = Message.obtain();
        message.what = 65540;
        message.obj = name;
        activity.showLoadingDialog();
        activity.popupMenu.dismiss();
        activity.sendBackgroundMessage(message);
    }
}
