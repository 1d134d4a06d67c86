/*
 * Shows a dialog that creates a folder named by the user under parentPath and reports the new path
 * to the caller's Handler. onCreate wires both buttons to onClick. On confirm, onClick joins
 * parentPath and the typed name by plain string concatenation and creates the folder with mkdirs.
 * On success it posts a message with what=100 whose obj is the new path plus a trailing slash,
 * then dismisses. setParentPath lets one instance be reused for another parent.
 */
package com.dalvotix.client.setting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.util.ToolUtils;

import java.io.File;

public class CreateFolderDialog extends Dialog implements View.OnClickListener {

    private EditText folderNameInput;
    private TextView cancelButton;
    private TextView confirmButton;
    private TextView titleView;
    private Handler resultHandler;
    /**
     * Must end with a separator, because onClick appends the name directly: "/a/b/" and "c" give
     * "/a/b/c", while "/a/b" would give "/a/bc".
     */
    private String parentPath;

    public CreateFolderDialog(Context context, Handler resultHandler, String parentPath) {
        super(context, R.style.dialogStyle);
        this.resultHandler = resultHandler;
        this.parentPath = parentPath;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_create_songlist);
        folderNameInput = (EditText) this.findViewById(R.id.edittext_title);
        cancelButton = (TextView) this.findViewById(R.id.bt_cancle);
        confirmButton = (TextView) this.findViewById(R.id.bt_confirm);
        titleView = (TextView) this.findViewById(R.id.tv_logoutdialog_title);
        titleView.setText("新建文件夹");
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public void setParentPath(String path) {
        parentPath = path;
    }

    @Override
    public void onClick(View v) {
        Message msg;
        switch (v.getId()) {
            case R.id.bt_cancle:
                dismiss();
                break;
            case R.id.bt_confirm:
                // Only an empty name is rejected; a name made of spaces passes and becomes part of
                // the path.
                if (folderNameInput.getText().toString().length() <= 0) {
                    ToolUtils.showToast(getContext(), "请输入文件夹名称");
                    return;
                }
                String currentPath = parentPath + folderNameInput.getText().toString();
                File file = new File(currentPath);
                // mkdirs also returns false when the folder already exists, so an existing name
                // shows the failure toast and closes the dialog without any message to the
                // handler.
                if (!file.mkdirs()) {
                    ToolUtils.showToast(getContext(), "创建失败,当前目录不允许创建目录");
                    dismiss();
                } else {
                    msg = resultHandler.obtainMessage();
                    msg.what = 100;
                    // The trailing slash lets the reported path serve directly as the parentPath
                    // for a further folder.
                    msg.obj = currentPath + "/";
                    resultHandler.sendMessage(msg);
                    // The name is cleared only on success; after a failure the old text is still
                    // there if the dialog is shown again.
                    folderNameInput.setText("");
                    dismiss();
                }
                break;
        }

    }

}
