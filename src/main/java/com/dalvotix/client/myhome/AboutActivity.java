/*
 * Shows the about screen with the app version and links to web and agreement pages, plus server
 * environment tools in debug builds only. setupViews wires the click handlers after initViews. The
 * back button is the only view using the activity itself as listener, so onClick simply finishes.
 * In debug builds the version text also lists the environment, the API base URL and the push
 * registration id. View1 also gets a context menu whose two items rewrite the ApiUrls fields and
 * exit the app. Tapping View1 more than 20 times stores a boolean preference and asks for a
 * restart.
 */
package com.dalvotix.client.myhome;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.TextView;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.login.RegRuleActivity;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.push.PushRegistrar;
import com.dalvotix.client.util.ToolUtils;

/**
 * 关于界面
 *
 */
public class AboutActivity extends SingBaseWorkerFragmentActivity implements OnClickListener {
    private TextView versionText;
	/**
	 * Counts taps on View1 for the life of this activity. It is never reset, so every tap after
	 * the 21st writes the preference again.
	 */
	private int clickCount=0;
    private final String TAG = "AboutActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_fragment);
		
		initViews();
		setupViews();
		setIsFragment(true);
	}

	private void setupViews() {
        versionText= ((TextView) findViewById(R.id.version));
		setTitle(getString(R.string.app_name));
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		findViewById(R.id.addres).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The address comes from the about_addres1 string resource and is handed to
				// whatever app handles ACTION_VIEW.
				Uri uri=Uri.parse(getString(R.string.about_addres1));
				Intent it=new Intent(Intent.ACTION_VIEW,uri);
				startActivity(it);
			}
		});

		findViewById(R.id.tv_beian).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("https://beian.miit.gov.cn");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});
		findViewById(R.id.View1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				clickCount++;
				// The comparison is strict, so the 21st tap is the first one that sets
				// IS_HOT_FIX_DevelopmentDevice.
				if (clickCount>20){
				PrefsHelper.putBoolean(MyApplication.getContext(), "IS_HOT_FIX_DevelopmentDevice", true);
				showToast("设置成功,记得重启！");
				}
			}
		});
		findViewById(R.id.View1).setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		// The long-press menu for switching environments is attached only in debug builds.
		if (KGLog.isDebug()){
			registerForContextMenu(findViewById(R.id.View1));
		}
		// Each agreement row opens RegRuleActivity, with the page to load in DES_URL and its title
		// in DES_TITLE.
		findViewById(R.id.agreement).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(AboutActivity.this, RegRuleActivity.class);
				it.putExtra("DES_URL", "https://activity.musicapp.example/voo/v-f92f41ae/index.html");
				it.putExtra("DES_TITLE", "MusicApp用户服务协议");
				startActivity(it);
			}
		});

		findViewById(R.id.agreement2).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(AboutActivity.this, RegRuleActivity.class);
				it.putExtra("DES_URL", "https://activity.musicapp.example/privacy/v-a683ce18/index.html");
				it.putExtra("DES_TITLE", "隐私政策");
				startActivity(it);
			}
		});
		findViewById(R.id.agreement3).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(AboutActivity.this, RegRuleActivity.class);
				it.putExtra("DES_URL", "https://www.musicapp.example/topic/help/copyright.html");
				it.putExtra("DES_TITLE", "版权保护");
				startActivity(it);
			}
		});
		findViewById(R.id.agreement4).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(AboutActivity.this, RegRuleActivity.class);
				it.putExtra("DES_URL", "https://activity.musicapp.example/voo/v-88dbdd12/index.html");
				it.putExtra("DES_TITLE", "MusicApp儿童隐私政策");
				startActivity(it);
			}
		});

		// With a version name of 1.2.3, a release build shows V1.2.3 on one line. Debug builds
		// append build, environment and push id lines.
		String version="V" + ToolUtils.getVersionName(this);
		if(KGLog.isDebug()){
			version+="\n"+"测试版-"+"Build:\n";
            String env;
            // The first label is chosen only when apiBaseUrl exactly equals the production base
            // string. Any other value, including the test URLs set from the context menu, gets the
            // second label.
            if (ApiUrls.apiBaseUrl.equals("https://api.musicapp.example/")){
                env = "正式";
            }else{
                env = "测试";
            }
            version+= env + "环境："+ ApiUrls.apiBaseUrl;
			String pushRegId = PushRegistrar.getPushRegId() ;

			version+="\nregId : " + pushRegId;
			// Copied to a final local so the anonymous long-press listener can capture it.
			final String regId =  pushRegId;
			versionText.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// With an empty id the long press returns false and is left unhandled.
					// Otherwise the clipboard and the id are passed to c_2.a, and a toast
					// confirms.
					if (!TextUtils.isEmpty(regId)) {
						ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						com.zaltatro.android.qmethod.pandoraex.c.c_2.a(clipboard, regId);
						ToastUtils.show(getApplicationContext(), "regId 复制成功");
						return true;
					}
					return false;
				}
			});
			versionText.setText(version);
			// Made selectable so parts of the multi-line debug text can be copied.
			versionText.setTextIsSelectable(true);
		}else{
			versionText.setSingleLine();
			versionText.setText(version);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (KGLog.isDebug()){
			// Item ids 0 and 1 are the cases onContextItemSelected switches on, so changing one
			// means changing the other.
			menu.add(0, 0, 0, "切换测试环境");
			menu.add(0, 1, 0, "切换正式环境");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The environment is switched by overwriting the static ApiUrls fields in memory. The app
		// then exits through exitApp, and nothing is persisted here. Each branch passes its
		// own index to UserApi.applyDebugUrls.
		if (KGLog.isDebug()){
			switch (item.getItemId()) {
				case 0:
					//切换测试环境
					ApiUrls.apiBaseUrl="http://dev.musicapp-test.example/api/";
		    		ApiUrls.liveTestUrl="http://live.musicapp-test.example/";
		    		ApiUrls.apiGoUrl="http://dev.musicapp-test.example/api/go/";
		    		ApiUrls.subjectUrl="http://subject.musicapp-test.example";
		    		ApiUrls.webBaseUrl="http://dev.musicapp-test.example/";
                    ApiUrls.appLinkCheckUrl="http://applink.musicapp-test.example/check/6/%s?arm64=%s";
                    ApiUrls.appLinkReportUrl="http://applink.musicapp-test.example/index.php?action=report";
					ApiUrls.ugcBaseUrl="http://ugc.musicapp-test.example/";
					ApiUrls.arrangerUrlFormat="http://dev.musicapp-test.example/arranger/%s/";
                    ApiUrls.apiServerUrl = "http://dev.musicapp-test.example/api/";
                    ApiUrls.uploadUrl = "http://legacy-upload.musicapp.example/";
                    UserApi.applyDebugUrls(0);
                    exitApp();
					return true;
				case 1:
					//切换正式环境
					ApiUrls.apiBaseUrl="https://api.musicapp.example/";
					ApiUrls.liveTestUrl="http://live.musicapp.example/";
					ApiUrls.apiGoUrl="https://api.musicapp.example/go/";
					ApiUrls.subjectUrl="https://topic.musicapp.example";
					ApiUrls.webBaseUrl="https://www.musicapp.example/";
                    ApiUrls.appLinkCheckUrl="https://applink.musicapp.example/check/6/%s?arm64=%s";
                    ApiUrls.appLinkReportUrl="https://applink.musicapp.example/index.php?action=report";
					ApiUrls.ugcBaseUrl="https://ugc.musicapp.example/";
					ApiUrls.arrangerUrlFormat="http://arranger.musicapp.example/%s/";
                    ApiUrls.apiServerUrl = "https://api.musicapp.example/";
                    ApiUrls.uploadUrl = "https://upload.musicapp.example/";
                    UserApi.applyDebugUrls(1);
                    exitApp();
                    return true;
				default:
					break;
			}
		}
		// Other items, and every item in a release build, fall back to the default handling.
		return super.onContextItemSelected(item);
	}

	private void exitApp() {
        // Called by both menu branches right after the URLs are rewritten.
        MyApplication.getMyApplication().AppExit(true);
    }

    @Override
	public void onClick(View v) {
		finish();
	}
}
