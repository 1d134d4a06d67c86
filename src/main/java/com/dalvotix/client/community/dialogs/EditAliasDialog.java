/*
 * Edits the alias text of a SendSongEntity in a modal dialog, and keeps an on/off mode that an
 * icon toggles and a preference stores. The entity is held by reference. Confirming trims the
 * input and writes it into songEntity.alias; cancelling leaves the alias untouched. Views exist
 * only after onCreate, which binds them, attaches listeners, fills the field and draws the icon.
 * show refills the field from the entity each time, so after setSongEntity a reused dialog shows
 * the new entity's alias.
 */
package com.dalvotix.client.community.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zaltatro.framework.component.preference.AppCommonPref;
import com.dalvotix.client.R;
import com.dalvotix.client.community.CommunityStats;
import com.dalvotix.client.community.entity.SendSongEntity;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.BoldTextView;

public class EditAliasDialog extends Dialog {

    private SendSongEntity songEntity;
    private EditText aliasEdit;
    private BoldTextView cancelButton;
    private BoldTextView okButton;
    private ImageView clearButton;
    private ImageView selectIcon;
    /**
     * The constructor replaces this default with the stored preference, which itself defaults to
     * true.
     */
    private boolean aliasMode = true;

    public EditAliasDialog(Context context, SendSongEntity songEntity) {
        super(context, R.style.dialogStyle);
        setSongEntity(songEntity);
        aliasMode = AppCommonPref.getInstance().getBoolean("EditSendMusicDialog", true);
    }

    private void bindViews() {
        aliasEdit = (EditText) findViewById(R.id.mEdit);
        aliasEdit = (EditText) findViewById(R.id.mEdit);
        cancelButton = (BoldTextView) findViewById(R.id.bt_logout_dailog_cancle);
        okButton = (BoldTextView) findViewById(R.id.bt_logout_dailog_exit);
        clearButton = (ImageView) findViewById(R.id.iv_clear_et);
        selectIcon = (ImageView) findViewById(R.id.selectIv);

    }

    private void bindListeners() {
        selectIcon.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The flipped mode is stored under the same key the constructor reads, so the next
                // dialog opens in this state.
                aliasMode = !aliasMode;
                // The hint toast appears only when switching the mode off, and only once, because
                // its key is set to false right after it is shown.
                if (!aliasMode && AppCommonPref.getInstance().getBoolean("EditSendMusicDialogSelect", true)) {
                    ToolUtils.showToast(getContext(), "别名可以在歌曲名字旁修改哦");
                    AppCommonPref.getInstance().putBoolean("EditSendMusicDialogSelect", false);
                }
                AppCommonPref.getInstance().putBoolean("EditSendMusicDialog", aliasMode);
                updateSelectIcon();
            }
        });
        cancelButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                EditAliasDialog.this.cancel();
            }
        });
        okButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // With a null entity the OK button does nothing and the dialog stays open.
                if (songEntity != null) {
                    CommunityStats.reportPostGatherNickname();
                    songEntity.alias = aliasEdit.getText().toString().trim();
                    EditAliasDialog.this.cancel();
                }
            }
        });

        clearButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                aliasEdit.setText("");
            }
        });
        aliasEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE keeps the clear icon's space in the layout while the field is empty,
                // so the row does not shift.
                if (s.length() == 0) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);

                }
            }
        });

    }

    private void updateSelectIcon() {
        // aliasMode false draws the selected drawable; true draws the normal one.
        if (!aliasMode) {
            selectIcon.setImageResource(R.drawable.support_mic_selected);
        } else {
            selectIcon.setImageResource(R.drawable.support_mic_normal);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_send_music);
        bindViews();
        bindListeners();
        fillAlias();
        // Back presses and outside touches do not close the dialog; only the cancel and OK buttons
        // call cancel.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        updateSelectIcon();
    }

    private void fillAlias() {
        // aliasEdit is null until onCreate has bound the views, so a call before that returns
        // without effect.
        if (songEntity != null && aliasEdit != null) {
            if (!TextUtils.isEmpty(songEntity.alias)) {
                aliasEdit.setText(songEntity.alias);
                // When an alias exists, the cursor is placed after its last character.
                aliasEdit.setSelection(songEntity.alias.length());
            } else {
                aliasEdit.setText("");
            }
            aliasEdit.requestFocus();
        }
    }

    public void setSongEntity(SendSongEntity songEntity) {
        this.songEntity = songEntity;
    }

    @Override
    public void show() {
        super.show();
        // super.show creates the views on the first show, so by now aliasEdit exists, and later
        // shows also reload the text from the current entity.
        fillAlias();
    }
}
