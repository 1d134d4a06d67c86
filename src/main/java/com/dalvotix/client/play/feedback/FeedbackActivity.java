/*
 * Collects the details of one song problem report and sends them to the server. onCreate reads the
 * song and problem type from the intent, binds the views, then wires listeners. The radio groups
 * and city picker fill netType, operator and the city text, and mark the form dirty.
 * submitFeedback validates on the UI thread, shows a loading dialog and posts MSG_BG_SUBMIT to the
 * background handler. That handler builds a FeedbackInfo and calls FeedbackSubmitter, and every
 * outcome returns as a UI message that handleUiMessage turns into a toast, closing the screen on
 * success.
 */
package com.dalvotix.client.play.feedback;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.dialog.CityPickerDialog;
import com.dalvotix.client.dialog.CityPickerDialog.OnLocationListener;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.play.TipsResult;
import com.dalvotix.client.util.StringUtil;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.LogoutDialog.CancelListener;
import com.dalvotix.client.widget.LogoutDialog.ConfirmListener;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反馈问题类型选择后,填写反馈问题的具体描述
 * 
 */
public class FeedbackActivity extends SingBaseWorkerFragmentActivity
{
	/**
	 * MSG_BG_SUBMIT is the only code sent to the background handler; the other three are sent back
	 * to the UI handler from the submit path and read in handleUiMessage.
	 */
	public static final int MSG_BG_SUBMIT = 0x00010001;
	public static final int MSG_UI_SUBMIT = 0x00020001;
	public static final int MSG_ERR_NET = 0x00030001;
	public static final int MSG_ERR_SERVER = 0x00030002;
	private Song song;
	private int type;
	private RadioGroup netTypeGroup;
	private RadioGroup operatorGroup;
	private RelativeLayout cityLayout;
	private TextView cityText;
	private EditText describeEdit;
	private TextView submitButton;
	private TextView numText;
	private CityPickerDialog cityPicker;
	/**
	 * netType stays 0 until a network radio is checked, then becomes 1 or 2; operator takes 1 to 4
	 * through the mapping in setupListeners.
	 */
	protected int netType;
	protected int operator;
	/**
	 * Set by any radio choice or city pick, and by a non-empty description when leaving; no code
	 * here sets it back to false.
	 */
	private boolean dirty = false;
	/**
	 * Drives the remaining-count label: with 10 characters typed, numText shows 400 - 10 = 390.
	 */
	private int maxLength = 400;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_feedback);

		// Must run before setupViews, which reads type to build the title; on bad extras finish()
		// is called but onCreate still continues into the setup calls.
		loadArguments();

		setupViews();

		// Runs after setupViews because every listener is attached to a field that setupViews
		// assigns, including cityPicker.
		setupListeners();
	}

	private void setupListeners()
	{
		netTypeGroup.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				switch (checkedId)
				{
				case R.id.rb_net_type1:
					netType = 1;
					dirty = true;
					break;
				case R.id.rb_net_type2:
					netType = 2;
					dirty = true;
					break;
				default:
					break;
				}
			}
		});

		// Button order does not match the numbers sent: operator1 gives 2, operator2 gives 3,
		// operator3 gives 1 and operator4 gives 4.
		operatorGroup.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				switch (checkedId)
				{
				case R.id.rb_net_operator1:
					dirty = true;
					operator = 2;
					break;
				case R.id.rb_net_operator2:
					dirty = true;
					operator = 3;
					break;
				case R.id.rb_net_operator3:
					dirty = true;
					operator = 1;
					break;
				case R.id.rb_net_operator4:
					dirty = true;
					operator = 4;
					break;
				default:
					break;
				}
			}
		});

		// Only the city name is kept, in cityText; submitFeedback later checks that this text is
		// no longer the placeholder "请选择".
		cityPicker.setOnLocationListener(new OnLocationListener()
		{

			@Override
			public void onLocationChosen(int provinceId, String provinceName, String cityName)
			{
				cityText.setText(cityName);
				dirty = true;
			}
		});

		// Both views share clickListener, which picks the action by view id.
		cityLayout.setOnClickListener(clickListener);
		submitButton.setOnClickListener(clickListener);

		backButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Typed text counts as a change even when no radio or city was touched.
				if (describeEdit.getText().length() > 0)
				{
					dirty = true;
				}
				if (dirty)
				{
					// The left button ("不提交") leaves through back(); the right one ("继续填写") only
					// closes the dialog, so the user stays on the form.
					final LogoutDialog logoutDialog = new LogoutDialog(FeedbackActivity.this);
					logoutDialog.setTitle("写了这么多，真的不提交吗？").setCancelText("不提交").setExitText("继续填写")
							.setCancelListener(new CancelListener()
						{

							@Override
							public void leftClick()
							{
								back();
							}
						}).setConfirmListener(new ConfirmListener()
						{

							@Override
							public void rightClick()
							{
								logoutDialog.cancel();
							}
						}).show();
				}
				else
				{
					back();
				}
			}
		});

		describeEdit.addTextChangedListener(new TextWatcher()
		{

			// temp keeps the sequence reference given to beforeTextChanged, and afterTextChanged
			// compares its length with maxLength.
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// The label can go negative for a moment: at 405 characters it shows -5 until the
				// trimming below runs.
				int len = maxLength - s.length();
				numText.setText(String.valueOf(len));
				selectionStart = describeEdit.getSelectionStart();
				selectionEnd = describeEdit.getSelectionEnd();
				// When over the limit, deletes the character just before the cursor, re-sets the
				// text through StringUtil.fullWidthToHalfWidth, and puts the cursor back at the
				// old selectionEnd; setText fires this watcher again with the new text.
				if (temp.length() > maxLength)
				{
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					describeEdit.setText(StringUtil.fullWidthToHalfWidth(s.toString()));
					describeEdit.setSelection(tempSelection);
				}
			}
		});

		describeEdit.setOnEditorActionListener(new EditText.OnEditorActionListener()
		{

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Done, Go or an Enter key-down hides the soft keyboard; the method returns true
				// for every action, so the editor treats each one as handled.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
						|| (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
				{
					// 隐藏软键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(describeEdit.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
				}
				return true;
			}
		});

	}

	/**
	 * Created with the instance, before onCreate, so it already exists when setupListeners
	 * attaches it.
	 */
	OnClickListener clickListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.rl_city:
				cityPicker.show();
				break;
			case R.id.bt_submit:
				submitFeedback();
				break;
			default:
				break;
			}
		}
	};

	private void setupViews()
	{
		// Runs before the inherited backButton, titleView and helpButton are used below.
		initViews();
		backButton.setVisibility(View.VISIBLE);
		String title = "";
		// Type 1 titles the screen for download, 2 for play, 3 for lyrics; any other value leaves
		// only "问题描述".
		switch (type)
		{
		case 1:
			title = "下载";
			break;
		case 2:
			title = "播放";
			break;
		case 3:
			title = "歌词";
			break;
		default:
			break;
		}
		titleView.setText(title + "问题描述");
		helpButton.setVisibility(View.INVISIBLE);
		netTypeGroup = (RadioGroup) findViewById(R.id.rg_net_type);
		operatorGroup = (RadioGroup) findViewById(R.id.rg_net_operator);
		cityLayout = (RelativeLayout) findViewById(R.id.rl_city);
		cityText = (TextView) findViewById(R.id.tv_city);
		numText = (TextView) findViewById(R.id.tv_num);
		describeEdit = (EditText) findViewById(R.id.et_describe);
		submitButton = (TextView) findViewById(R.id.bt_submit);
		// Created here so setupListeners can register its location listener.
		cityPicker = new CityPickerDialog(this);
	}

	/** 读取选中的歌曲和反馈类型 */
	private void loadArguments()
	{
		Bundle args = getIntent().getExtras();
		// Both extras are required; getInt defaults to -1, so a missing "type" is treated like a
		// missing song.
		if (args == null || args.get("Song") == null || args.getInt("type", -1) == -1)
		{
			showToast("数据传递错误");
			finish();
		}
		else
		{
			song = (Song) args.get("Song");
			type = args.getInt("type");
		}
	}

	/** UI线程-提交问题 */
	private void submitFeedback()
	{
		// Checks run in form order and stop at the first gap, so only one toast shows per tap.
		if (netTypeGroup.getCheckedRadioButtonId() == -1)
		{
			showToast("网络类型还未选哦");
			return;
		}

		if (operatorGroup.getCheckedRadioButtonId() == -1)
		{
			showToast("运营商还未选哦");
			return;
		}

		if (cityText.getText().toString().equals("请选择"))
		{
			showToast("城市还未选哦");
			return;
		}

		// Only emptiness is checked here; the length cap is kept by the text watcher.
		if (describeEdit.getText().toString().length() <= 0)
		{
			showToast("问题描述还未填哦");
			return;
		}

		// The inherited dialog is created once and reused on later submits.
		if (dialog != null)
		{
			dialog.show();
		}
		else
		{
			dialog = new MessageLoadingDialog(this);
			dialog.show();
		}

		// The request is built and sent from the background handler, not from the UI thread.
		mBackgroundHandler.sendEmptyMessage(MSG_BG_SUBMIT);
	}

	@Override
	protected void handleBackgroundMessage(Message msg)
	{
		switch (msg.what)
		{
		case MSG_BG_SUBMIT:
			// Takes the form values as they stand when this message is handled.
			FeedbackInfo info = new FeedbackInfo();
			info.populate(this, song);
			info.populateForm(netType, operator, cityText.getText().toString(), describeEdit.getText().toString(), type);
			try
			{
				FeedbackSubmitter.getInstance().submit(new JsonResponseListener2()
				{

					@Override
					public void onResponseJson(JSONObject response, int requestCode)
					{
						// Only keys present with non-null values are copied; missing ones keep
						// TipsResult's own defaults.
						TipsResult result = new TipsResult();
						if (!response.isNull("success"))
						{
							result.setSuccess(response.optBoolean("success", false));
						}
						if (!response.isNull("message"))
						{
							result.setMessage(response.optString("message", ""));
						}
						if (!response.isNull("data"))
						{
							result.setData(response.optString("data", ""));
						}
						if (!response.isNull("code"))
						{
							result.setCode(response.optInt("code", 0));
						}

						KGLog.d("test", result.toString());

						// Hands the parsed result to the UI handler as MSG_UI_SUBMIT.
						Message msg = mUiHandler.obtainMessage();
						msg.what = MSG_UI_SUBMIT;
						msg.obj = result;
						mUiHandler.sendMessage(msg);
					}

					@Override
					public void onErrorResponse(VolleyError error, int requestCode)
					{
						// Every Volley error is shown as a server error.
						mUiHandler.sendEmptyMessage(MSG_ERR_SERVER);
					}

				}, info);
			}
			catch (IOException e)
			{
				// An IOException is reported as a network error; a JSONException or
				// TaggedException below is reported as a server error.
				mUiHandler.sendEmptyMessage(MSG_ERR_NET);
				e.printStackTrace();
			}
			catch (JSONException e)
			{
				mUiHandler.sendEmptyMessage(MSG_ERR_SERVER);
				e.printStackTrace();
			}
			catch (TaggedException e)
			{
				mUiHandler.sendEmptyMessage(MSG_ERR_SERVER);
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void handleUiMessage(Message msg)
	{
		// Dismissed first for every UI message, so the loading dialog closes on success and on
		// each error path.
		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
		switch (msg.what)
		{
		case MSG_UI_SUBMIT:
			TipsResult result = (TipsResult) msg.obj;
			// On success the screen finishes; otherwise the server's message is shown and the form
			// stays filled for another try.
			if (result.isSuccess())
			{
				showToast("问题已提交，我会鞭策开发君修改问题的");
				finish();
			}
			else
			{
				showToast(result.getMessage());
			}
			break;
		case MSG_ERR_NET:
			showToast(R.string.other_net_err);
			break;
		case MSG_ERR_SERVER:
			showToast(R.string.server_err);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
		{
			// Same rule as the title back button: typed text alone marks the form dirty.
			if (describeEdit.getText().length() > 0)
			{
				dirty = true;
			}
			if (dirty)
			{
				final LogoutDialog logoutDialog = new LogoutDialog(FeedbackActivity.this);
				logoutDialog.setTitle("写了这么多，真的不提交吗？").setCancelText("不提交").setExitText("继续填写").setCancelListener(new CancelListener()
				{

					@Override
					public void leftClick()
					{
						back();
					}
				}).setConfirmListener(new ConfirmListener()
				{

					@Override
					public void rightClick()
					{
						logoutDialog.cancel();
					}
				}).show();
			}
			else
			{
				back();
			}

			// Returning false here means the back key never reaches super.onKeyDown; only the
			// dialog or back() leaves the screen. Other keys fall through to super.
			return false;
		}
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
