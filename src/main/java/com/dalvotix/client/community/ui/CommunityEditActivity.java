/*
 * Edits the description text of a CmyInfoListDetailEntity passed in the intent and sends the new
 * text through CommunityEditLogic. beginAction loads the current description into the field. A
 * watcher then keeps a remaining-character counter, enables the done button only for non-empty
 * text, and marks the text as edited. Leaving by the back button or back key finishes at once if
 * nothing was edited, and otherwise asks for confirmation. On action 8 the entity is updated, an
 * InfoListItem event is posted on EventBus and the screen closes.
 */
package com.dalvotix.client.community.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.dalvotix.client.R;
import com.dalvotix.client.community.event.InfoListItem;
import com.dalvotix.client.community.logic.CommunityEditLogic;
import com.dalvotix.client.community.LengthLimitWatcher;
import com.dalvotix.client.community.entity.CmyInfoListDetailEntity;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.dalvotix.client.widget.ConfirmDialog;
import com.ypy.eventbus.EventBus;

public class CommunityEditActivity extends SingBaseCompatActivity {
	protected TextView titleView;
	protected ImageView backButton;
	protected TextView helpButton;
	private EditText editText;
	private TextView countView;
	private CmyInfoListDetailEntity entity;
	private LoadingDialog loadingDialog;
	private ConfirmDialog confirmDialog;

	/**
	 * Set by every text change after beginAction resets it. It is not cleared if the user types
	 * the original text back, so the discard prompt still appears.
	 */
	private boolean edited;

	@Override
	protected BaseLogic creatLogic() {
		return loginOneKey();
	}

	@Override
	protected void initClass() {
	}

	@Override
	protected boolean setIsFragment() {
		return false;
	}

	@Override
	protected boolean setNeedObserver() {
		return false;
	}

	protected CommunityEditLogic loginOneKey() {
		return new CommunityEditLogic(TAG, this);
	}

	@Override
	protected int createContetntView() {
		return R.layout.activity_community_edit;
	}

	@Override
	protected void readIntentData(Intent intent) {
		// key_entity must be present in the extras; its getId and getDescription are used later
		// with no null check.
		entity = (CmyInfoListDetailEntity) intent.getExtras().getSerializable("key_entity");
	}

	@Override
	protected void findViews() {
		titleView = (TextView) findViewById(R.id.client_layer_title_text);
		backButton = (ImageView) findViewById(R.id.client_layer_back_button);
		helpButton = (TextView) findViewById(R.id.client_layer_help_button);
		editText = (EditText) findViewById(R.id.editText);
		countView = (TextView) findViewById(R.id.tv_content_count);
	}

	@Override
	protected void initViews() {
		titleView.setText("修改资料");
		helpButton.setText("完成");
	}

	@Override
	protected void addListeners() {
		editText.addTextChangedListener(new LengthLimitWatcher(editText, 250,"客官，只能输入250个字哦"));
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				edited = true;
				// The counter shows characters left, clamped to 0..250: 30 characters show 220,
				// and a length of 260 would show 0.
				int remainCount = 250 - s.length();
				if (remainCount > 250) {
					countView.setText(String.valueOf(250));
				} else if (remainCount < 0) {
					countView.setText(String.valueOf(0));
				} else {
					countView.setText(String.valueOf(remainCount));
				}
				// Done stays disabled and half transparent while the field is empty, so an empty
				// description cannot be submitted by tap or by Enter.
				if (s.length() > 0) {
					helpButton.setAlpha(1.0f);
					helpButton.setEnabled(true);
				} else {
					helpButton.setAlpha(0.5f);
					helpButton.setEnabled(false);
				}
			}
		});

		backButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				goPhoneLogin();
			}
		});

		helpButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				// Shows the loading dialog before the request; onLogicCallback cancels it on
				// action 8 or 9.
				goPasswordLogin();
				((CommunityEditLogic) logic).requestPostById(entity.getId(),editText.getText().toString());
			}
		});

		editText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					// Enter always returns true, so no newline is inserted; it submits only while
					// the done button is enabled.
					if (helpButton.isEnabled()) {
						helpButton.performClick();
					}
					return true;
				}
				return false;
			}
		});
	}

	@Override
	protected void beginAction() {
		// The keyboard is requested in a later message so the EditText is attached first.
		editText.post(new Runnable() {
			@Override
			public void run() {
				showSoftInput();
			}
		});
		editText.setText(entity.getDescription());
		editText.setSelection(editText.getText().length());
		// Must come after setText, which fires the watcher and sets edited to true. Without this
		// reset, leaving an untouched screen would still ask for confirmation.
		edited = false;
	}

	@Override
	public void onLogicCallback(LogicResult res, int action) {
		switch (action) {
			// Both actions close the loading dialog and show any message. Only action 8 copies the
			// text into entity, broadcasts it and finishes, while 9 leaves the user on the screen
			// to try again.
			case 8:
			case 9:
                dismissLoadingDialog();
                if (!TextUtils.isEmpty(res.getMessage())) {
                    showToast(res.getMessage());
                }
                if (action == 8) {
                    entity.setDescription(editText.getText().toString());
                    EventBus.getDefault().post(new InfoListItem(entity,1));
                    finish();
                }
                break;
            default:
                break;
		}
	}

	private void goPhoneLogin() {
		if (!edited){
			finish();
			return;
		}
		confirmDialog = new ConfirmDialog(this);
		confirmDialog.setTitleText("是否确定放弃修改？");
		confirmDialog.setRightClickListener(new ConfirmDialog.OnRightClickListener() {
			@Override
			public void rightClick() {
				CommunityEditActivity.this.finish();
			}
		});
		confirmDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (event.getKeyCode()) {
			// The back key goes through the same discard check as the back button; returning true
			// keeps the base class from finishing directly.
			case KeyEvent.KEYCODE_BACK:
				goPhoneLogin();
				return true;
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	private void goPasswordLogin() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
			loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					loadingDialog = null;
				}
			});
		}
		if (loadingDialog != null && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	private void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.cancel();
			loadingDialog = null;
		}
	}
}
