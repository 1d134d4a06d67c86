/*
 * Lets the user pick which kind of problem a song has and opens FeedbackActivity for it. The song
 * arrives in the "Song" extra; without it the screen shows an error toast and finishes. Each of
 * the three rows starts FeedbackActivity with the same song plus a type number: 1 for download, 2
 * for play, 3 for lyrics. Back from the title button or the hardware key just finishes.
 */
package com.dalvotix.client.play.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.model.Song;

/**
 * 反馈问题类型选择
 * 
 */
public class FeedbackChooseActivity extends SingBaseWorkerFragmentActivity
{

	/**
	 * Passed on unchanged to FeedbackActivity as a Serializable extra.
	 */
	private Song song;
	private RelativeLayout downloadLayout;
	private RelativeLayout playLayout;
	private RelativeLayout lyricLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_choose);

		readSongArgs();

		setupViews();

		setupListeners();
	}

	/** 读取选中的歌曲 */
	private void readSongArgs()
	{
		Bundle args = getIntent().getExtras();
		if (args == null || args.get("Song") == null)
		{
			showToast("数据传递错误");
			finish();
		}
		else
		{
			song = (Song) args.get("Song");
		}
	}

	private void setupListeners()
	{
		downloadLayout.setOnClickListener(clickListener);
		playLayout.setOnClickListener(clickListener);
		lyricLayout.setOnClickListener(clickListener);
		backButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	OnClickListener clickListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(FeedbackChooseActivity.this, FeedbackActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("Song", song);
			// Row ids map to types 1, 2 and 3; any other id adds no "type", which FeedbackActivity
			// rejects as bad data.
			switch (v.getId())
			{
			case R.id.rl_xiazai:
				bundle.putInt("type", 1);
				break;
			case R.id.rl_bofang:
				bundle.putInt("type", 2);
				break;
			case R.id.rl_geci:
				bundle.putInt("type", 3);
				break;
			default:
				break;
			}
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	private void setupViews()
	{
		initViews();
		backButton.setVisibility(View.VISIBLE);
		titleView.setText("歌曲纠错");
		downloadLayout = (RelativeLayout) findViewById(R.id.rl_xiazai);
		playLayout = (RelativeLayout) findViewById(R.id.rl_bofang);
		lyricLayout = (RelativeLayout) findViewById(R.id.rl_geci);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			// Finishes here and then still passes the key to super.onKeyDown.
			finish();
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
