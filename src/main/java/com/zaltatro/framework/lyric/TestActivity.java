/*
 * A test screen that plays a fixed audio file from external storage and drives many lyric views in
 * step with its playback position. Pressing load starts the player, has the shared LyricManager
 * load the lyric file, and starts a handler loop that syncs and refreshes every registered view
 * every 60 ms. Drag listeners from three families of lyric views seek the player to the time the
 * user scrolled to, and some of them pause or restart the refresh loop. Picking a file through the
 * system chooser reads it, drops a 4-byte header, XORs it with a 16-byte key, inflates it, shows
 * the text and parses its bracketed header tags.
 */
package com.zaltatro.framework.lyric;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.framework.R;
import com.zaltatro.framework.lyric.debug.LyricDebug;
import com.zaltatro.framework.lyric.loader.KrcLoader;
import com.zaltatro.framework.lyric.loader.language.Language;
import com.zaltatro.framework.lyric2.BaseLyricView;
import com.zaltatro.framework.lyric2.NewLyricView;
import com.zaltatro.framework.lyric3.EventLyricView;
import com.zaltatro.framework.lyric3.KtvBaseLyricView;
import com.zaltatro.framework.lyric3.util.StartOffsetMode;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implementing SlideLyricView.SlidingListener lets the slide view read the player's position and
 * duration and pause or resume the refresh loop while it is dragged.
 */
public class TestActivity extends Activity implements MediaPlayer.OnCompletionListener, SlideLyricView.SlidingListener {
	/**
	 * MSG_REFRESH and FILE_SELECT_CODE are both 1 but never meet, since one is a handler message
	 * code and the other an activity request code.
	 */
	private static final int MSG_REFRESH = 1;

	private MediaPlayer mediaPlayer;

	/**
	 * Read once when the activity is constructed, and both default paths below are built from it.
	 */
	private final String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath(); 
	/**
	 * Not final because onActivityResult replaces it with a picked .krc or .lrc path, so the next
	 * load press loads that file while the song path stays fixed.
	 */
	private String filePath = rootPath + "/test.krc";
	private final String songFilePath = rootPath + "/test.m4a";
	private LyricManager manager;

	/** 文件浏览按钮 **/
	private Button btnSelFile;
	/** 类型切换按钮 **/
	private Button btnMode;
	/** 加载歌词按钮 **/
	private Button btn;
	/** 分段显示按钮 */
	private Button btnShowPart;

	/**
	 * A value of -1 means the first refresh has not run yet.
	 */
	private long startTime = -1;

	/** 选择歌词文件 */
	private static final int FILE_SELECT_CODE = 1;

	private Button btn_lyric_seek_to;
	
	/*******************
	 * 各歌词样式的控件
	 ********************/
	/** 普通歌词 **/
	private LyricView normal;
	/** 全屏歌词ODD **/
	private FullScreenLyricView fullScreenOdd;
	/** 全屏歌词Even **/
	private FullScreenLyricView fullScreenEven;
	/** 锁屏歌词 **/
	private LockScreenLyricView desk;
	/** 麦霸  */
	private KtvBaseLyricView mBaseKtvLyricView;
	private SlideLyricView slide;
	/*** 小部件歌词 */
	private WidgetLyricView widget;
	/*** 桌面迷你歌词歌词*/
	private DeskLyricView miniLyric;

	
	private NewLyricView mNewLyricView;

	private TextView tvWidget;
	/** 歌词内容show **/
	private TextView lyricContent;
	/** 歌词信息show **/
	private TextView lyricInfo;

	/**
	 * Each MSG_REFRESH schedules the next one 60 ms later, so the loop keeps running until
	 * removeMessages or removeCallbacksAndMessages clears the queue.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH:
				if (-1 == startTime) {
					// Back-dates the wall clock by the play position, e.g. clock 10,000 and
					// position 250 give 9,750.
					startTime = System.currentTimeMillis() - mediaPlayer.getCurrentPosition();
				}
				manager.syncLyric(mediaPlayer.getCurrentPosition());
				manager.refreshAll();
				sendEmptyMessageDelayed(MSG_REFRESH, 60);
				break;
			default:
				break;
			}
		}
	};

	/*** 拖动的时间 */
	private long seekToTime = 0;

	/**
	 * Last drag time from either the NewLyricView or the KTV view listener; onSlidingStop of the
	 * NewLyricView listener and postDelayStartRecord read it.
	 */
	private long currentRowBeginTime = 0;

	private BaseLyricView.OnNewLyricSlidingListener slidingListener = new BaseLyricView.OnNewLyricSlidingListener() {

		@Override
		public void scrollTimeOut() {
			LyricDebug.d("scrollTimeOut....");
		}

		@Override
		public void onSlidingStart() {

		}

		@Override
		public void onSlidingStop(long time) {
			// Ignores its own time argument and seeks to the last time reported by onSlidingMove,
			// which is 0 if no drag has moved yet.
			mediaPlayer.start();
			mediaPlayer.seekTo((int) currentRowBeginTime);
		}

		@Override
		public void onSlidingMove(long time) {
			printLyricInfo(" " + time);
			if (currentRowBeginTime != time) {
				currentRowBeginTime = time;
			}
		}

		@Override
		public void onClickSeekToListener(BaseLyricView.OnClickSeekToListener onClickSeekToListener) {
			
		}

		@Override
		public void onAutoRollBack() {
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// The manager is a shared singleton, so onDestroy clears the views registered here.
		manager = LyricManager.getInstance();

		btn = (Button) findViewById(R.id.btn_load_lyric);
		lyricInfo = (TextView) findViewById(R.id.lyric_info);
		lyricContent = (TextView) findViewById(R.id.text_lyric_content);

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any failure to set or prepare the source is only printed, and the return skips
				// the lyric load and the refresh loop.
				try {
					mediaPlayer.setDataSource(songFilePath);
					mediaPlayer.prepare();
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				mediaPlayer.start();
				// Loaded after start so the first refresh already reads a live play position.
				manager.loadLyric(filePath);
				mHandler.sendEmptyMessage(MSG_REFRESH);
			}
		});

		btnMode = (Button) findViewById(R.id.btn_lyric_type_change);
		btnMode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // Seeks playback to the time at the NewLyricView's center line, then asks that
			    // view to resend its scroll message.
			    LyricDebug.d("2 scroll startx;+++ " + (int) mNewLyricView.getCenterTime());
			    mediaPlayer.seekTo((int) mNewLyricView.getCenterTime());
		        mNewLyricView.reSendScrollMsg();
			}
		});

		// 加载本地歌词文件
		btnSelFile = (Button) findViewById(R.id.btn_lyric_select_file);
		btnSelFile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pick comes back to onActivityResult under FILE_SELECT_CODE, and a missing
				// chooser target only shows a toast.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("*/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);

				try {
					startActivityForResult(Intent.createChooser(intent, "Select a KRC or LRC file"),
							FILE_SELECT_CODE);
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(TestActivity.this, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// 分段显示歌词
		btnShowPart = (Button) findViewById(R.id.btn_lyric_showpart);
		btnShowPart.setOnClickListener(new View.OnClickListener() {
		    // Toggle state lives in this listener: the first press cuts both views to
		    // 58,000–100,000 ms and seeks to 58,000, the next press clears the cut.
		    private boolean isCut = false;
			@Override
			public void onClick(View v) {
			    if (!isCut) {
			        mNewLyricView.setCutTime(58000, 100000);
                    mBaseKtvLyricView.setCutTime(58000, 100000);
			        mediaPlayer.seekTo(58000);
			    } else {
			        mNewLyricView.clearCutTime();
			        mBaseKtvLyricView.clearCutTime();
			    }
                mNewLyricView.setFadeMode(false);
                isCut = !isCut;
			}
		});
		
		btn_lyric_seek_to = (Button) findViewById(R.id.btn_lyric_seek_to);
		btn_lyric_seek_to.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    mediaPlayer.seekTo(120000);
			}
		});

		/*******************
		 * 各歌词样式的属性设定
		 ********************/
		normal = (LyricView) findViewById(R.id.normal);
		normal.setLyricSplited(true);

		fullScreenOdd = (FullScreenLyricView) findViewById(R.id.fullScreen_odd);
		fullScreenOdd.setLyricSplited(true);
		fullScreenOdd.setAlignMode(1);
		fullScreenOdd.setTextSize(50);

		fullScreenEven = (FullScreenLyricView) findViewById(R.id.fullScreen_even);
		fullScreenEven.setLyricSplited(true);
		fullScreenEven.setMaxCellLine(2);

		miniLyric = (DeskLyricView) findViewById(R.id.desk_lyric);
		miniLyric.setMaxRow(1);

		mBaseKtvLyricView = (KtvBaseLyricView)findViewById(R.id.ktv_lyricview);
		mBaseKtvLyricView.setNeedRender(true);
		mBaseKtvLyricView.setLanguage(Language.Transliteration);
		mBaseKtvLyricView.setRowMargin(12f);
        mBaseKtvLyricView.setTopAndBottomScrollRange(0, 0);
        mBaseKtvLyricView.setCanFling(true);
        mBaseKtvLyricView.setNeedRenderInTouch(true);
        mBaseKtvLyricView.setHighLightPlayColor(Color.parseColor("#ebf5ff"));
		mBaseKtvLyricView.setStartOffsetMode(StartOffsetMode.SECOND);
		// When a drag ends the player resumes at the dragged time, and a rollback also sends and
		// locks scrolling with 500.
		mBaseKtvLyricView.setOnKtvLyricSlidingListener(new EventLyricView.OnKtvLyricSlidingListener() {
			
			@Override
			public void onSlidingStop(long time, boolean rollback) {
				mediaPlayer.start();
				mediaPlayer.seekTo((int)time);
				if(rollback){
					mBaseKtvLyricView.sendAndLockScroll(500);
				}
			}
			
			@Override
			public void onSlidingStart() {
				
			}
			
			@Override
			public void onSlidingMove(long time) {
				if (currentRowBeginTime != time) {
					currentRowBeginTime = time;
				}
			}
		});

		slide = (SlideLyricView) findViewById(R.id.slide);
		slide.setLyricSplited(true);
		slide.setMaxCellLine(1);
		slide.setSlidingListener(this);
		slide.setAlignMode(2);
		slide.setBackgroundColor(Color.parseColor("#000000"));

		slide.setAlignMode(1);
		slide.setTextSize(50);

		desk = (LockScreenLyricView) findViewById(R.id.desk);
		desk.setTextSize(50);
		desk.setMaxRow(2);

		tvWidget = (TextView) findViewById(R.id.widget);
		widget = new WidgetLyricView();
		widget.setContentWidth(300);

		mNewLyricView = (NewLyricView) findViewById(R.id.sur_lyricview);

		// Only views registered here receive syncLyric and refreshAll from the refresh loop.
		manager.addLyricView(normal);
		fullScreenOdd.setMaxRow(1);
		manager.addLyricView(fullScreenOdd);
		manager.addLyricView(fullScreenEven);

		manager.addLyricView(slide);
		manager.addLyricView(desk);
		manager.addLyricView(widget);
		manager.addLyricView(miniLyric);
		manager.addLyricView(mNewLyricView);
		manager.addLyricView(mBaseKtvLyricView);
		mNewLyricView.setSlidingListener(slidingListener);
		mNewLyricView.setNotPlayColor(Color.GRAY);
		mNewLyricView.setTextSize(40);
		mNewLyricView.setCellMargin(26);
		mNewLyricView.setIsOpenHover(true);
		mNewLyricView.setFadeMode(false);
		mNewLyricView.setCanFling(false);
		mNewLyricView.setStartOffsetMode(StartOffsetMode.SECOND);
		mNewLyricView.setShowPlayedColor(true);
        String hexColor = "#fbcccc";
        mNewLyricView.setPlayedColor(Color.parseColor(hexColor));
        mNewLyricView.setLyricViewClickListener(new com.zaltatro.framework.lyric2.EventLyricView.OnLyricTapListener() {

            @Override
            public void onSingleTapConfirmed(View v) {
                Toast.makeText(getApplicationContext(), "onSinglerTap", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDoubleTap() {
                Toast.makeText(getApplicationContext(), "onDoubleTap", Toast.LENGTH_SHORT).show();
            }
        });
		
		// Created last, but the click listeners above can only fire after onCreate returns, so
		// they always see the player.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
	}

	long partRecordStart = 0;
	/**
	 * Held as a long so the int casts below keep the value.
	 */
	long mTotalTime = Integer.MAX_VALUE;

	/**
	 * Pauses playback, drops every pending handler message so the refresh loop stops, and cuts the
	 * NewLyricView from partRecordStart to mTotalTime.
	 */
	private void startSlideRecord() {
		removePostDelayStartRecord();
		if (partRecordStart < mTotalTime) {
			mediaPlayer.pause();
			mHandler.removeCallbacksAndMessages(null);
			mNewLyricView.setCutTime((int) partRecordStart, (int) mTotalTime);
		}
	}

	/**
	 * For a time below mTotalTime, e.g. 30,000, cuts the view to 30,000–2,147,483,647, resumes
	 * playback there and restarts the refresh loop after 60 ms.
	 */
	private void endSlideRecord(long timeInMs) {
		if (timeInMs < mTotalTime) {
			mNewLyricView.setCutTime((int) timeInMs, (int) mTotalTime);
			mediaPlayer.start();
			mediaPlayer.seekTo((int) timeInMs);
			mHandler.sendEmptyMessageDelayed(MSG_REFRESH, 60);
		}
	}

	/**
	 * 从当前行开始录制
	 */
	private void postDelayStartRecord() {
		endSlideRecord(currentRowBeginTime);
	}

	private void removePostDelayStartRecord() {
	}
	private Runnable delayStartRecordRunnable = new Runnable() {
		@Override
		public void run() {
			endSlideRecord(currentRowBeginTime);
		}
	};

	/**
	 * Collects the name of each language in the NewLyricView's lyric data, separated by two
	 * spaces.
	 */
	private void printLyricInfo(String pos) {
		LyricData data = mNewLyricView.getLyricData();
		StringBuilder text = new StringBuilder();
		for (Language l : data.getLanguageList()) {
			text.append(l.name()).append("  ");
		}
	}

	protected void onDestroy() {
		super.onDestroy();

		// The loop is stopped before release because each refresh reads the player's position.
		mHandler.removeMessages(MSG_REFRESH);
		mediaPlayer.stop();
		mediaPlayer.release();

		manager.clearAllViews();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Stops the refresh loop so no refresh runs after playback ends, then releases the
		// manager.
		mHandler.removeMessages(MSG_REFRESH);

		manager.release();
	}

	@Override
	public long getPosition() {
		return mediaPlayer.getCurrentPosition();
	}

	@Override
	public long getDuration() {
		return mediaPlayer.getDuration();
	}

	@Override
	public void onSlidingStart() {
		// Stops the refresh loop while the slide view is dragged; onSlidingStop seeks and restarts
		// it at once.
		mHandler.removeMessages(MSG_REFRESH);
	}

	@Override
	public void onSlidingStop(long position) {
		mediaPlayer.seekTo((int) position);
		mHandler.sendEmptyMessage(MSG_REFRESH);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		byte[] buffer = null;
		FileInputStream fileInputStream = null;
		BufferedInputStream bImputInputStream = null;
		switch (requestCode) {
		case FILE_SELECT_CODE:
			if (resultCode == RESULT_OK) {
				// Get the Uri of the selected file
				Uri uri = data.getData();

				// Only file scheme URIs are handled; any other scheme falls through with no
				// message.
				if ("file".equalsIgnoreCase(uri.getScheme())) {
					String filePath2 = uri.getPath();
					// The check has no dot, so any path ending in those three letters passes.
					if (filePath2.endsWith("krc") || filePath2.endsWith("lrc")) {
						// Set before decoding, so the load button uses this path even if the
						// decoding below fails.
						filePath = uri.getPath();
						try {
							File file = new File(uri.getPath());
							fileInputStream = new FileInputStream(file);
							bImputInputStream = new BufferedInputStream(fileInputStream);
							// 跳过4字节文件头
							buffer = new byte[4];
							bImputInputStream.read(buffer);
							// The rest of the file after the 4-byte header, e.g. a 1,004-byte file
							// gives 1,000 bytes.
							buffer = new byte[(int) file.length() - 4];
							bImputInputStream.read(buffer);
							for (int i = 0, length = buffer.length; i < length; i++) {
								// The key repeats every 16 bytes, so byte 17 is XORed with
								// magic[1].
								buffer[i] = (byte) (buffer[i] ^ LyricConstent.magic[i % 16]);
							}
							// The inflated bytes are then read as UTF-8 text and shown whole.
							buffer = KrcLoader.inflate(buffer);
							String contents = new String(buffer, "UTF-8");
							lyricContent.setText(contents);
							// [id|ar|ti|by|hash|total|sign|offset|al|re|ve|language:$] 正则
							StringBuilder sb = new StringBuilder();
							// Builds a pattern for a whole line of the form [key:value] where key
							// is one of twelve header tags; the value is greedy, so "[ti:a]b]"
							// gives the value "a]b".
							sb.append("\\[");
							sb.append("(");
							sb.append("id|");
							sb.append("ar|");
							sb.append("ti|");
							sb.append("by|");
							sb.append("hash|");
							sb.append("total|");
							sb.append("sign|");
							sb.append("offset|");
							sb.append("al|");
							sb.append("re|");
							sb.append("ve|");
							sb.append("language");
							sb.append(")");
							sb.append(":");
							sb.append("(.*)");
							sb.append("\\]");
							String lyricInfoRegext = sb.toString();
							Pattern pa = Pattern.compile(lyricInfoRegext);
							Scanner scanner = new Scanner(contents);
							// The brackets make a character class, so a lone \n or \r each ends
							// a token. "\r\n" therefore yields an empty token between the two
							// characters.
							scanner.useDelimiter("[\\n\\r]");
							Map<String, String> map = new HashMap<String, String>();
							while (scanner.hasNext()) {
								String lineContents = scanner.next();
								// Drops a leading byte order mark so the first tag line can still
								// match.
								if (!TextUtils.isEmpty(lineContents) && lineContents.charAt(0) == 0xFEFF) {
									lineContents = lineContents.substring(1, lineContents.length());
								}
								Matcher ma = pa.matcher(lineContents.trim());
								// matches needs the whole trimmed line to fit the pattern, so
								// lyric lines with timestamps never match.
								if (ma.matches()) {
									LyricDebug.d("key: " + ma.group(1) + "  value: " + ma.group(2));
									// If a key repeats, the later line wins.
									map.put(ma.group(1), ma.group(2));
								}
							}
							// The language tag is Base64 decoded and shown as text, and a
							// placeholder is shown when the tag is absent.
							String lyricLanguage = map.containsKey("language") ? new String(
									Base64.decode(map.get("language").getBytes(), Base64.DEFAULT)) : "没有内容";
							((TextView) findViewById(R.id.text_lyric_language_content))
									.setText(lyricLanguage);
						} catch (Exception e) {
							// Any read, inflate or decode failure is only printed, and the text
							// views keep their previous content.
							e.printStackTrace();
						} finally {
							// Both streams are closed, the buffered one first, whatever happened
							// above.
							try {
								if (bImputInputStream != null) {
									bImputInputStream.close();
								}
								if (fileInputStream != null) {
									fileInputStream.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

					} else {
						Toast.makeText(getApplicationContext(), "UnSupport file type", Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		}
		// The superclass sees every result, including request codes this screen does not handle.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
