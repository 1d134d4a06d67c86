/*
 * Shows a web page in a WebView under a title chosen from an integer type passed in the launching
 * intent, with a progress bar and an error overlay. afterViews reads the TYPE, URL and TITLE
 * extras, closes the screen when TYPE is missing, sets the title and calls loadUrl. loadUrl either
 * shows the error overlay when offline or asks the WebView to load the URL. Page-state callbacks
 * drive the progress bar and the overlay, and tapping any error view hides the overlay and retries
 * loadUrl. The back key steps through the WebView history before closing.
 */
package com.dalvotix.client.setting;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import com.zaltatro.common.skin.compat.NightModeUtils;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.farm.view.SingGoogleWebView;
import com.dalvotix.client.util.ToolUtils;

/**
 * 帮助中心
 */
public class HelpActivity extends SingBaseWorkerFragmentActivity implements View.OnClickListener {

	/**
	 * Compared against the TYPE extra in afterViews; TYPE_SELF_COMPETITION_DETAIL has no case
	 * there, so it keeps the default title "帮助中心".
	 */
	public static final int TYPE_HELP = 1;
	public static final int TYPE_COPYRIGHT = 2;
	public static final int TYPE_MAKE_LYRIC = 4;// 歌词制作
	public static final int TYPE_MUSICIAN_BANNER = 5;
	public static final int TYPE_OTHER = 6;// other
	public static final int TYPE_KG_AGREEMENT = 7;// 隐私政策
	public static final int TYPE_SELF_COMPETITION = 8;// 自建赛
	public static final int TYPE_COMPETITION = 9;
	public static final int TYPE_SELF_COMPETITION_DETAIL = 10;


	private int helpType;
	/**
	 * Only read for TYPE_MUSICIAN_BANNER and TYPE_OTHER.
	 */
	private String title;//由调用方传入的标题，预先显示
	/**
	 * Read once from the URL extra and loaded again on every retry.
	 */
	private String url;
	public SingGoogleWebView webView;
	public ProgressBar progressBar;
	public ViewFlipper mDataError;
	public View no_data_layout;// 提示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		this.webView = (SingGoogleWebView) this.findViewById(R.id.wv_topic);
		this.progressBar = (ProgressBar) this.findViewById(R.id.progress1);
		this.mDataError = (ViewFlipper) this.findViewById(R.id.data_error);
		this.no_data_layout = findViewById(R.id.no_data_layout);
		// Removes three interface names that older WebView builds may register by default, so page
		// scripts cannot call them.
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");

		// setForceDark exists only from Android Q on; the catch covers WebView builds that still
		// lack the method.
		try {
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				webView.getSettings().setForceDark(NightModeUtils.getNightModeFlag(this));
			}
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}


		afterViews();
	}

	public void afterViews() {
		// The title-bar fields backButton, titleView and helpButton belong to the base class, so
		// initViews runs before they are touched.
		initViews();
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleView.setText("帮助中心");
		helpButton.setVisibility(View.VISIBLE);
		helpType = getIntent().getIntExtra("TYPE", -1);
		url = getIntent().getStringExtra("URL");
		title = getIntent().getStringExtra("TITLE");

		// A missing TYPE extra defaults to -1, so the screen closes without loading anything.
		if (helpType == -1) {
			finish();
			return;
		}
		// For example TYPE 2 shows "版权保护", types 5 and 6 show the caller's title or nothing, and
		// 10 or any unknown value keeps "帮助中心" from above.
		switch (helpType) {
		case TYPE_HELP:
			titleView.setText("帮助中心");
			break;
		case TYPE_COPYRIGHT:
			titleView.setText("版权保护");
			break;
		case TYPE_MAKE_LYRIC:
			titleView.setText("歌词制作教程");
			break;
		case TYPE_MUSICIAN_BANNER:
		case TYPE_OTHER:
			if(!TextUtils.isEmpty(title)) {
				titleView.setText(title);
			}else {
				titleView.setText("");
			}
			break;
		case TYPE_COMPETITION:
			titleView.setText("创建大赛");
			break;
		case TYPE_KG_AGREEMENT:
			titleView.setText("隐私政策");
			break;
		case TYPE_SELF_COMPETITION:
			titleView.setText("什么是创建比赛");
			break;

		}


		loadUrl();


		webView.setOnWebStateListener(new SingGoogleWebView.WebStateListener() {
			@Override
			public void onPageStarted2() {
				showProgressBar();
			}

			@Override
			public void onReceivedTitle2(WebView view, String title) {

			}

			@Override
			public void onPageFinished2() {
				hideProgressBar();
			}

			@Override
			public void onReceivedError2(int errorCode, String description) {
				showErrorLayout();
			}

			@Override
			public void onProgressChanged3(int newProgress) {
				progressBar.setProgress(newProgress);

				// Progress of 80 or more counts as done: the bar jumps to 100 and hides before
				// onPageFinished2 arrives.
				if (newProgress >= 80) {
					progressBar.setProgress(100);
					progressBar.setVisibility(View.GONE);
				}
			}
		});




		// All three error views lead to the same retry branch in onClick.
		findViewById(R.id.no_data).setOnClickListener(this);
		findViewById(R.id.net_error).setOnClickListener(this);
		findViewById(R.id.no_wifi).setOnClickListener(this);

		WebChromeClient webChromeClient = new WebChromeClient(){
			@Override
			public void onReceivedTitle(WebView view, String t) {
				super.onReceivedTitle(view, t);
				// Only TYPE_OTHER lets the page's own title replace the caller's title once the
				// page reports it.
				if (helpType == TYPE_OTHER){
					titleView.setText(t);
				}
			}
		};

		webView.setWebChromeClient(webChromeClient);

	}

	/**
	 * Child 0 is shown when the network is up but the load failed, child 2 when offline; child 1
	 * is never chosen here.
	 */
	private void showErrorLayout() {

		no_data_layout.setVisibility(View.VISIBLE);

		if (NetWorkUtil.isNetworkAvailable(this)) {
			mDataError.setDisplayedChild(0);
		} else {
			mDataError.setDisplayedChild(2);
		}

	}

	private void showProgressBar() {
		progressBar.setVisibility(View.VISIBLE);
		// Reset to 0 at each page start so a new load does not show the previous page's progress.
		progressBar.setProgress(0);
	}

	private void hideProgressBar() {

		progressBar.setVisibility(View.GONE);

	}




	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back always consumes the key: it goes to the previous page if there is one, otherwise it
		// closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			} else {
				finish();
				return true;
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.client_layer_back_button:
			finish();
			break;

		case R.id.no_data:
		case R.id.net_error:
		case R.id.no_wifi:
			// The overlay is hidden before retrying; loadUrl shows it again if the device is still
			// offline.
			no_data_layout.setVisibility(View.GONE);
			loadUrl();
			break;

		default:
			break;
		}
	}

	private void loadUrl() {
		// When offline no load is attempted; the user gets the overlay and a toast instead.
		if (!NetWorkUtil.isNetworkAvailable(this)) {
			showErrorLayout();
			ToolUtils.showToast(this, getResources().getString(R.string.http_net_unavailable));
		}else {
			webView.loadUrl2(url);
		}
	}

}
