/*
 * Lets the user edit a profile memo: the current text arrives as the "memo" intent extra and is
 * placed in the edit box, and a save tap sends the trimmed text to the SongTypeIdentityPresenter's
 * updateMemo. A text watcher caps the input at 4000 characters and shows how many remain.
 * onLogicCallback dismisses the loading dialog opened on save; result 307 then shows the returned
 * message and closes the screen, and 308 shows the message and keeps the screen open.
 */
package com.dalvotix.client.setting.ui;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.setting.account.SongTypeIdentityPresenter;
import com.dalvotix.client.util.ToolUtils;

/**
 * 修改简介页面
 */
public class ChangeMenoActivity extends SingBaseCompatActivity {
    /**
     * Starting memo from the intent; it stays null when the intent or its extras are missing, and
     * beginAction treats that like an empty memo.
     */
    private String memo;
    private EditText memoEdit;
    private TextView countText;
    protected TextView saveButton;
    private MessageLoadingDialog loadingDialog;

    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    /**
     * Protected, so a subclass can supply another presenter; the save handler casts logic to this
     * type, so a replacement must still be a SongTypeIdentityPresenter.
     */
    protected SongTypeIdentityPresenter loginOneKey() {
        return new SongTypeIdentityPresenter(TAG, this);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activty_change_meno;
    }

    @Override
    protected void readIntentData(Intent intent) {
        if(intent!=null && intent.getExtras()!=null){
            memo = intent.getExtras().getString("memo", "");
        }
    }

    @Override
    protected void findViews() {
        findLayerViews();
        memoEdit = (EditText)findViewById(R.id.meno_et);
        countText = (TextView)findViewById(R.id.num_tv);
        // Created once here so the save handler can show it and onLogicCallback can dismiss it.
        loadingDialog = new MessageLoadingDialog(this);
    }

    @Override
    protected void findLayerViews() {
        titleView = (TextView)findViewById(R.id.client_layer_title_text);
        backButton = (ImageView)findViewById(R.id.client_layer_back_button);
        saveButton = (TextView)findViewById(R.id.client_layer_help_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initViews() {
        titleView.setText("修改简介");
        saveButton.setText("保存");
        saveButton.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
    }

    @Override
    protected void addListeners() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent offline; the memo text is only checked after the network check
                // passes.
                if (!ToolUtils.checkNetwork(v.getContext())) {
                    showToast(R.string.err_no_net);
                    return;
                }
                // Trimmed, so input made only of spaces counts as empty and gets a toast instead
                // of being saved.
                String meno = memoEdit.getText().toString().trim();
                if (TextUtils.isEmpty(meno)) {
                    ToolUtils.showToast(v.getContext(), "请输入简介!");
                } else {
                    if(loadingDialog!=null) loadingDialog.show();
                    ((SongTypeIdentityPresenter) logic).updateMemo(meno);
                }
            }
        });
        memoEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Pasting past the limit, say to 4010 characters, keeps the first 4000; that
                // setText fires this watcher again with length 4000, which takes the else branch
                // and shows 0 remaining.
                if (s.length() > 4000) {
                    showToast("输入字符不能超过4000个");
                    memoEdit.setText(s.subSequence(0, 4000));
                    countText.setText("0");
                } else {
                    // Remaining count, e.g. 3950 characters typed shows 50.
                    countText.setText(String.format("%s", 4000 - s.length()));
                }
            }
        });
    }

    @Override
    protected void beginAction() {
        // Only a non-empty memo is copied in, and the cursor moves to its end so typing continues
        // after the existing text.
        if (!TextUtils.isEmpty(memo)) {
            memoEdit.setText(memo);
            memoEdit.setSelection(memoEdit.getText().toString().length());
        }
    }

    @Override
    protected void initClass() {

    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    public void onLogicCallback(LogicResult logicData, int logicId) {
        // Dismissed before the id is checked, so the dialog closes for every result, including ids
        // not listed below.
        if(loadingDialog!=null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        switch (logicId) {
            case 307:
                ToolUtils.showToast(this, logicData.getMessage());
                finish();
                break;
            case 308:
                ToolUtils.showToast(this, logicData.getMessage());
                break;
        }
    }
}
