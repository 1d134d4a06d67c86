/*
 * Lets the user edit and send a song share to a social platform through ShareSDK. onCreate reads
 * the song and platform name from the launching intent, binds the views, pre-fills the share text
 * and shows how many characters remain, then wires the send button and a watcher that enforces the
 * length limit. Sending hands the text plus a fixed suffix and the uploader's photo to ShareSDK.
 * Its callbacks post message codes to the UI handler, and a successful share is also reported to
 * the server on the background handler before the screen closes.
 */
package com.dalvotix.client.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.zaltatro.framework.component.base.AppException;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.exception.ServerException;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.dj.request.DJSongListApi;
import com.dalvotix.client.loadimage.ImageLoaderManager;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.FileUtil;
import com.dalvotix.client.util.StringUtil;
import com.dalvotix.client.util.ToolUtils;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;

public class ShareActivity extends SingBaseWorkerFragmentActivity {
    /**
     * Message codes used by both handlers: the platform listener posts them to the UI handler, and
     * success is posted again to the background handler to report the share.
     */
    private static final int MSG_SHARE_SUCCESS = 8193;
    private static final int MSG_SHARE_CANCEL = 8194;
    private static final int MSG_SHARE_ERROR = 8195;
    private EditText shareText;
    private TextView sendButton,titleText15,residueCountText, songNameText;
    private ImageView backButton15,shareIcon;

    private Song song;
    private String platformName;
    /**
     * Amount credited back to the character budget; set once in fillShareContent and added in
     * every remaining-count calculation.
     */
    private int fixedLength;
    private int maxLength = 140;//最大输入字数
    /**
     * Suffix appended only at send time, yet counted against the limit though it never appears in
     * the edit box.
     */
    private String moreText;
    private MessageLoadingDialog loadingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // Order matters: initTitle reads platformName, fillShareContent needs song and the views,
        // and bindListeners uses sendButton, moreText and fixedLength set by the earlier steps.
        readIntentExtras();
        findViews();
        fillShareContent();
        bindListeners();
        setIsFragment(true);
    }

    private void bindListeners() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (platformName.equals(SinaWeibo.NAME))
                    share(platformName, shareText.getText().toString(), song.getUser().getPhoto(), true);//分享
                else
                    share(platformName, shareText.getText().toString(), song.getUser().getPhoto(), true);//分享
                
            }
        });
        
        shareText.addTextChangedListener(new TextWatcher() {
            private CharSequence textBeforeChange;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence charsequence, int i, int j, int k) {

            }

            @Override
            public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
                textBeforeChange = charsequence;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Remaining = 140 - length(text + suffix) + fixedLength, with length as
                // StringUtil.getSinaLength reports it; e.g. a measured 150 with fixedLength 20
                // leaves 10. The shown count can drop below zero, because the trim below tests the
                // text from before the edit.
                int residue = maxLength - StringUtil.getSinaLength(editable + moreText) + fixedLength;
                residueCountText.setText(residue + "");
                selectionStart = shareText.getSelectionStart();
                selectionEnd = shareText.getSelectionEnd();
                // Trims only when the pre-edit text plus suffix, minus fixedLength, already
                // exceeded the limit; it then deletes from selectionStart - 1 to selectionEnd,
                // i.e. the character before the cursor and any selected range.
                if (StringUtil.getSinaLength(textBeforeChange + moreText) - fixedLength > maxLength) {
                    editable.delete(selectionStart - 1, selectionEnd);
                    int pos = selectionStart - 1;
                    // The trimmed text goes through fullWidthToHalfWidth before being set back,
                    // and Math.min keeps the restored cursor within the new text's length.
                    shareText.setText(StringUtil.fullWidthToHalfWidth(editable.toString()));
                    shareText.setSelection(Math.min(pos, shareText.length()));
                }
            }
        });
    }

    private void fillShareContent() {
        if(loadingDialog==null){
            loadingDialog = new MessageLoadingDialog(this);
        }
        // Built from the song's type and id; its measured length, together with the app link,
        // feeds fixedLength below.
        String songInfo = " http://music.example/m/Song/Detail/" + song.getType() + "/"+ song.getId() +" ";
        String content = "我正在5sing听"+song.getUserName()+"的歌曲"+song.getName()+songInfo+",你也快来听听吧。";
        shareText.setText(StringUtil.fullWidthToHalfWidth(content));
        songNameText.setText(song.getName());
        moreText = "(更多好音乐，下载5sing app:"  +" http://music.example/mobile/ " + ")";
        // Measured length of the song line plus the app link, minus 22; adding it back means those
        // parts cost less than their raw length, e.g. a measured 60 gives 38, so they count as
        // only 22 of the 140.
        fixedLength = StringUtil.getSinaLength(songInfo + " http://music.example/mobile/ ") - 22;
        residueCountText.setText(maxLength - StringUtil.getSinaLength(shareText.getText().toString() + moreText) + fixedLength + "");
        ImageLoaderManager.getInstance().displayByType(ToolUtils.getPhoto(song.getUser().getPhoto(), this), shareIcon, 0, true);
    }

    private void findViews() {
        initTitle();
        shareText = (EditText) findViewById(R.id.et_share_text);
        residueCountText = (TextView) findViewById(R.id.tv_share_residue);
        shareIcon = (ImageView) findViewById(R.id.iv_share_icon);
        songNameText = (TextView) findViewById(R.id.tv_share_name);
    }

    public void initTitle() {
        backButton15 = (ImageView) findViewById(R.id.client_layer_back_button);
        backButton15.setVisibility(View.VISIBLE);

        backButton15.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText15 = (TextView) findViewById(R.id.client_layer_title_text);
        // Only Sina Weibo gets a custom title; other platforms keep the layout's text.
        if(platformName.equals(SinaWeibo.NAME)){
            titleText15.setText("分享到新浪微博");
        }
        sendButton = (TextView) findViewById(R.id.client_layer_help_button);
        sendButton.setText("发送");
    }

    protected void readIntentExtras() {
        Intent i = getIntent();
        Serializable se = i.getSerializableExtra("sing.share.key.song");
        // song is only set when the extra is present, but later steps read song and platformName
        // without null checks, so launchers must supply both extras.
        if(se != null){
            song = (Song) se;
        }
        platformName = i.getStringExtra("sing.share.key.platformName");
    }
    
    public void share(String platform, String content, String picUrl, boolean silent) {
        // Without a network only a toast is shown; nothing is sent and no message is posted.
        if(!ToolUtils.checkNetwork(this)){
            showToast(getString(R.string.err_no_net));
        }else{
            Platform plat = ShareSDK.getPlatform(platform);
            plat.setPlatformActionListener(new PlatformActionListener() {
    			@Override
    			public void onError(Platform platform, int action, Throwable t) {
    				t.printStackTrace();
    			    mUiHandler.sendEmptyMessage(MSG_SHARE_ERROR);
    			}
    			
    			@Override
    			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
    				// Success is posted only for action 9; completions for other actions post
    				// nothing.
    				if (action == 9) {
    				    mUiHandler.sendEmptyMessage(MSG_SHARE_SUCCESS);
    				} 
    			}
    			
    			@Override
    			public void onCancel(Platform platform, int action) {
    				KGLog.e("info", "取消了分享");
    				mUiHandler.sendEmptyMessage(MSG_SHARE_CANCEL);
    			}
    		});
            
            Platform.ShareParams sp = new Platform.ShareParams();
            // moreText is appended here, which is why the watcher counts it against the limit.
            sp.setText(content + moreText);
            // The local image path is the cached file of the resolved photo under "/user/"; the
            // raw photo URL is also passed as the remote image.
            sp.setImagePath(FileUtil.getBitmapPath(this, ToolUtils.getPhoto(ImageLoaderManager.resolveImageUrl(picUrl, true), this), "/user/"));
            sp.setImageUrl(song.getUser().getPhoto());
            KGLog.d("info", "图片地址:" + sp.getImagePath());
            // silent is negated; the send button always passes true, so SSOSetting receives false.
            plat.SSOSetting(!silent);// 使用sso验证
            // 分享接口调用
            plat.share(sp);
        }
      }

    @Override
    protected void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        // A showing loading dialog is dismissed on every UI message, whatever the outcome.
        if(loadingDialog!=null&&loadingDialog.isShowing()){
            loadingDialog.cancel();
        }
        switch (msg.what) {
        case MSG_SHARE_SUCCESS:
            showToast("分享成功");
            // The server report runs on the background handler while the activity finishes; cancel
            // and error keep the screen open for another try.
            mBackgroundHandler.sendEmptyMessage(MSG_SHARE_SUCCESS);
            finish();
            break;
        case MSG_SHARE_CANCEL:
            showToast("取消分享");
            break;
        case MSG_SHARE_ERROR:
            showToast("分享失败");
            break;
        }
    }

    @Override
    protected void handleBackgroundMessage(Message msg) {
        switch (msg.what) {
        case MSG_SHARE_SUCCESS:
            try {
                // The report always names "SinaWeibo" whatever platformName holds; its failures
                // are only printed and never reach the user.
                DJSongListApi.getInstance().shareSong(song, "SinaWeibo");
            } catch (ServerException e) {
                e.printStackTrace();
            } catch (AppException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this screen as the application's current activity each time it resumes.
        MyApplication.getMyApplication().setCurrentActivity(this);
    }

}
