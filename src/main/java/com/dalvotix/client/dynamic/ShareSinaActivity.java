/*
 * Lets the user edit and send a post to a ShareSDK platform, with Sina Weibo getting its own
 * title. onCreate reads the ShareInfo, platform name and share type from the intent, finds the
 * views, and prefills the editor for that share type. A text watcher then keeps a
 * remaining-character count against a 140-unit limit. The title-bar help button calls
 * shareToPlatform, which builds ShareParams from the edited text and hands them to ShareSDK. The
 * SDK callbacks post 8193, 8194 or 8195 to uiHandler, where handleUiMessage sets the activity
 * result and shows toasts; a type-259 success also goes to the worker thread, which reports the
 * song to the server.
 */
package com.dalvotix.client.dynamic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.zaltatro.framework.component.base.BaseException;
import com.zaltatro.framework.component.log.Logger;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.dialog.LoadingDialog;
import com.dalvotix.client.dj.request.DJSongListApi;
import com.dalvotix.client.exception.ServerException;
import com.dalvotix.client.find.FriendsRelationship.event.InviteRewardEvent;
import com.dalvotix.client.loadimage.ImageLoaderManager;
import com.dalvotix.client.model.ShareInfo;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.FileUtil;
import com.dalvotix.client.util.StringUtil;
import com.dalvotix.client.util.ToolUtils;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State flows through fields: shareInfo, shareType and platformName are read once from the intent.
 * fillContent then sets extraText and textOffset, which the text watcher and fillShareParams both
 * read, so fillContent has to run before the user edits or shares.
 */
public class ShareSinaActivity extends SingBaseWorkerFragmentActivity {

    //新浪微博最多140个字
    private int maxLength = 140;
    /**
     * Passed to ShareSDK.getPlatform when sharing, and compared with SinaWeibo.NAME to choose the
     * title text.
     */
    private String platformName;
    private TextView titleText, helpButton, residueText,nameText;
    private ImageView backButton, iconImage;
    private EditText contentEdit;

    //私有变量
    private ShareInfo shareInfo;
    /**
     * shareType picks the branch in both fillContent and fillShareParams; it is -1 when the intent
     * lacks it. textOffset is added back to the remaining count. For example, a 30-unit link gives
     * 30-22=8, so the link costs 22 units net: 100 units of text leave 140-100+8=48.
     */
    private int shareType, textOffset;
    /**
     * Appended to the text both when counting and in the default branch of fillShareParams; it
     * starts empty, and fillContent reassigns it for types 8, 259, 260 and 261.
     */
    private String extraText = "";

    /**
     * 填充微博内容与图片
     *
     * @param params 微博params,用于放进行微博分享的信息; content:传进来的微博内容
     */
    private void fillShareParams(Platform.ShareParams params, String content) {
        // Type 258 sends the id as the title URL, the resolved remote image URL and the local
        // image path, and appends the id to the text; when shareInfo is null the params are left
        // unfilled.
        if (shareType == 258) {
            if (null != shareInfo) {
                params.setTitleUrl(shareInfo.getId() + "");
                params.setImageUrl(ImageLoaderManager.resolveImageUrl(shareInfo.getImagePath(), true));
                params.setText(content + "" + shareInfo.getId());
                params.setImagePath(shareInfo.getImagePath());
            }
        } else if (shareType == 257) {
            // Type 257 sends text only, with an empty title URL and no image.
            params.setTitleUrl("");
            /**
             * 该类型只有内容，没有图片和链接
             */
            params.setText(content);
        } else {
            // Every other type, 7, 8, 259, 260 and 261 included, appends extraText and attaches
            // the local image path, which an image-loading listener in fillContent may have
            // replaced with the cached file.
            params.setText(content + extraText);
            params.setImagePath(shareInfo.getImagePath());
            Logger.debug("", params.getImagePath() + "");
        }
    }

    /**
     * 绑定按钮的监听事件
     */
    private void bindListeners() {
        // The text sent is the edited text, not the prefill; offline is passed as true, so
        // shareToPlatform calls SSOSetting(false).
        helpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (platformName.equals(SinaWeibo.NAME)) {
                    shareToPlatform(platformName, contentEdit.getText().toString(), shareInfo.getImageUrl(), true);
                } else {
                    shareToPlatform(platformName, contentEdit.getText().toString(), shareInfo.getImageUrl(), true);
                }
            }
        });
        contentEdit.addTextChangedListener(new TextWatcher() {

            // Captured in beforeTextChanged and read in afterTextChanged for the overflow check.
            private CharSequence beforeText;
            private int selStart;
            private int selEnd;

            @Override
            public void afterTextChanged(Editable s) {
                /**
                 * 计算剩余字数，超出上限时删除新输入的字符
                 */
                int remaining = maxLength - StringUtil.getSinaLength(s + extraText) + textOffset;
                // remaining uses the same formula as fillContent, so it goes negative once the
                // text plus extraText is longer than 140 units plus textOffset.
                residueText.setText(remaining + "");
                selStart = contentEdit.getSelectionStart();
                selEnd = contentEdit.getSelectionEnd();
                // When the text captured before the edit is already over the limit, the character
                // before the cursor is removed and the text is converted to half width. The cursor
                // is then put back one place earlier, clamped to the new length. The setText call
                // fires this watcher again with the shorter text.
                if (StringUtil.getSinaLength(beforeText + extraText) - textOffset > maxLength) {
                    s.delete(selStart - 1, selEnd);
                    int tempSelection = selStart - 1;
                    String fullWidthStr = s.toString();
                    contentEdit.setText(StringUtil.fullWidthToHalfWidth(fullWidthStr));
                    contentEdit.setSelection(Math.min(tempSelection, contentEdit.length()));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeText = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /**
     * The loading dialog is created only once; shareToPlatform calls loadingDialog.show, so this
     * has to run before any share.
     */
    private void initDialog() {
        if (null == loadingDialog) {
            loadingDialog = new LoadingDialog(this);
        }
        fillContent();
    }

    /**
     * 给分享预览的模块填充微博内容
     *
     */
    private void fillContent() {
        String fullWidthContent;
        // Each case sets the editor text (converted to half width), the name label, textOffset and
        // sometimes extraText. It then works out the first remaining count with the same formula
        // the watcher uses.
        switch (shareType) {
            // Case 7 falls through into 258 and shares its prefill.
            case 7:
            case 258: {
                String defaultTitle = "";
                if (shareInfo != null) {
                }
                // The content's length minus 22 is added back, so the content counts as 22 units;
                // a 40-unit content gives an offset of 18.
                textOffset = (StringUtil.getSinaLength(shareInfo.getContent())) - 22;
                fullWidthContent = "" + (shareInfo != null ? shareInfo.getTitle() : defaultTitle) + "";
                contentEdit.setText(StringUtil.fullWidthToHalfWidth(fullWidthContent));
                residueText
                        .setText(maxLength
                                - StringUtil.getSinaLength(contentEdit.getText().toString() + fullWidthContent)+textOffset + "");
                nameText.setText(shareInfo.getTitle());
                Logger.debug("", shareInfo.getImageUrl() + "");
                // Once the preview image is cached, its local file path replaces shareInfo's image
                // path; fillShareParams later attaches that path to the post.
                ImageLoaderManager.getInstance().displayByTypeWithListener(shareInfo.getImageUrl(),iconImage,0,true,new com.nostra13.universalimageloader.core.listener.ImageLoadingListener(){
                    @Override
                    public void onLoadingCancelled(String uri, View arg1) {
                    }

                    @Override
                    public void onLoadingComplete(String uri, View arg1, Bitmap arg2) {
                        String localPath = FileUtil.getImageLoaderBitmapPath(uri);
                        Logger.debug(uri+""+localPath);
                        // An empty path leaves the earlier image path in place.
                        if (!TextUtils.isEmpty(localPath)) {
                            shareInfo.setImagePath(localPath);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String uri, View arg1,
                                                com.nostra13.universalimageloader.core.assist.FailReason arg2) {
                    }

                    @Override
                    public void onLoadingStarted(String uri, View arg1) {

                    }

                });
                break;
            }
            // Type 8 prefills the content itself, and the URL length minus 21 is added back as
            // textOffset.
            case 8: {
                String totalShareWords = shareInfo.getContent();
                fullWidthContent = totalShareWords;
                contentEdit.setText(StringUtil.fullWidthToHalfWidth(fullWidthContent));
                nameText.setText(shareInfo.getName());
                extraText = "" + "" + "";
                textOffset = (StringUtil.getSinaLength(shareInfo.getUrl()+"")) - 21 ;
                residueText.setText(maxLength - StringUtil.getSinaLength(contentEdit.getText().toString() + extraText)+textOffset + "");
                ImageLoaderManager.getInstance().displayByTypeWithListener(shareInfo.getImageUrl(), iconImage, 1, false,new com.nostra13.universalimageloader.core.listener.ImageLoadingListener(){
                    @Override
                    public void onLoadingCancelled(String uri, View arg1) {
                    }

                    @Override
                    public void onLoadingComplete(String uri, View arg1, Bitmap arg2) {
                        String localPath = FileUtil.getImageLoaderBitmapPath(uri);
                        if (!TextUtils.isEmpty(localPath)) {
                            shareInfo.setImagePath(localPath);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String uri, View arg1,
                                                com.nostra13.universalimageloader.core.assist.FailReason arg2) {
                    }

                    @Override
                    public void onLoadingStarted(String uri, View arg1) {

                    }

                });
                break;
            }
            // Type 257 prefills the app name string, takes that length minus 22 as the offset, and
            // loads no preview image.
            case 257: {
                String limitWords = ""+ getResources().getString(R.string.app_name)+"";
                textOffset = (StringUtil.getSinaLength(limitWords)) -22 ;
                fullWidthContent = limitWords;
                contentEdit.setText(StringUtil.fullWidthToHalfWidth(fullWidthContent));
                residueText.setText(maxLength - StringUtil.getSinaLength(contentEdit.getText().toString() + limitWords)+textOffset + "");
                Logger.debug("", "" + contentEdit.getText().toString() + "" +
                        residueText.getText().toString());
                break;
            }
            // The text joins the user name, the item name and a URL built from the type and id.
            // The URL length minus 22 becomes the offset.
            case 259: {
                String songUrl = "" + shareInfo.getType() + "" + shareInfo.getId() + "";
                fullWidthContent = "" + shareInfo.getUser().getName() + "" + shareInfo.getName() + songUrl + "";
                contentEdit.setText(StringUtil.fullWidthToHalfWidth(fullWidthContent));
                nameText.setText(shareInfo.getName());
                extraText = "" + "" + "";
                textOffset = (StringUtil.getSinaLength(songUrl+"")) - 22;
                residueText.setText(maxLength - StringUtil.getSinaLength(contentEdit.getText().toString() + extraText)+textOffset + "");
                // displayByType has no listener, so for type 259 the image path is not replaced
                // with a cached file.
                ImageLoaderManager.getInstance().displayByType(ToolUtils.getPhoto(shareInfo.getImageUrl(), this), iconImage, 0, true);
                break;
            }
            // Same layout as 259, using the title and the link from shareInfo.
            case 260: {
                String link = shareInfo.getLink();
                fullWidthContent = "" + shareInfo.getUser().getName() + "" + shareInfo.getTitle() + link + "";
                contentEdit.setText(StringUtil.fullWidthToHalfWidth(fullWidthContent));
                nameText.setText(shareInfo.getTitle());
                extraText = "" + "" + "";
                textOffset = (StringUtil.getSinaLength(link+"")) - 22 ;
                residueText.setText(maxLength - StringUtil.getSinaLength(contentEdit.getText().toString() + extraText)+textOffset + "");
                ImageLoaderManager.getInstance().displayByType(ToolUtils.getPhoto(shareInfo.getImageUrl(), this), iconImage, 0, true);
                break;
            }
            // Like type 8: the content is the text and the URL length minus 21 is the offset; the
            // image listener updates the local path.
            case 261: {
                fullWidthContent = "" + shareInfo.getContent();
                contentEdit.setText(StringUtil.fullWidthToHalfWidth(fullWidthContent));
                nameText.setText(shareInfo.getName());
                extraText = "" + "" + "";
                textOffset = (StringUtil.getSinaLength(shareInfo.getUrl()+"")) - 21 ;
                residueText.setText(maxLength - StringUtil.getSinaLength(contentEdit.getText().toString() + extraText)+textOffset + "");
                Logger.debug("" + shareInfo.getImageUrl());
                ImageLoaderManager.getInstance().displayByTypeWithListener(shareInfo.getImageUrl(), iconImage, 1, false,new com.nostra13.universalimageloader.core.listener.ImageLoadingListener(){
                    @Override
                    public void onLoadingCancelled(String uri, View arg1) {
                    }

                    @Override
                    public void onLoadingComplete(String uri, View arg1, Bitmap arg2) {
                        String localPath = FileUtil.getImageLoaderBitmapPath(uri);
                        if (!TextUtils.isEmpty(localPath)) {
                            shareInfo.setImagePath(localPath);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String uri, View arg1,
                                                com.nostra13.universalimageloader.core.assist.FailReason arg2) {
                    }

                    @Override
                    public void onLoadingStarted(String uri, View arg1) {

                    }

                });
                break;
            }
            default:
                break;
        }
    }

// 内容填充结束

    /**
     * 初始化界面，用findViewByid方法获取各组件对象
     */
    private void findViews() {
        /**
         * 初始化TitleBar,设置标题、按钮和返回事件的监听 参数:无 返回值:void
         */
        initTitleBar();
        // initTitleBar, called above, reads platformName, so readIntent has to run before
        // findViews.
        contentEdit = (EditText) findViewById(R.id.et_share_text);
        residueText = (TextView) findViewById(R.id.tv_share_residue);
        iconImage = (ImageView) findViewById(R.id.iv_share_icon);
        nameText = (TextView) findViewById(R.id.tv_share_name);

    }

    /**
     * 从intent读取数据 参数:无 返回值:void
     */
    private void readIntent() {
        Intent intent = getIntent();
        shareInfo = (ShareInfo) intent.getSerializableExtra("");
        platformName = intent.getStringExtra("");
        // A missing share type gives -1, which matches no fillContent case.
        shareType = intent.getIntExtra("", -1);
    }

    @Override
    protected void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        // Any result message first closes the loading dialog that shareToPlatform opened.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
        switch (msg.what) {
            // Success records a true result and posts InviteRewardEvent(2). For type 259 it also
            // asks the worker thread to report the share, then closes the screen.
            case 8193:
                showToast("");
                setShareResult(true);
                EventBus.getDefault().post(new InviteRewardEvent(2));
                if (shareType == 259) {
                    workerHandler.sendEmptyMessage(8193);
                }
                finish();
                break;
            // Cancel records a false result but keeps the screen open, so the user can retry.
            case 8194:
                setShareResult(false);
                showToast("");
                break;
            // The error text is parsed as JSON, a nested JSON string is read from it, and an error
            // code is taken from that. A positive code shows its own toast, with 20019 handled
            // apart, and leaves the switch. Otherwise, or if parsing fails, the toast shows
            // msg.arg1, the action code set in onError.
            case 8195:
                setShareResult(false);
                Throwable throwable = (Throwable) msg.obj;
                if (throwable != null && !TextUtils.isEmpty(throwable.getMessage())) {
                    try {
                        JSONObject obj = new JSONObject(throwable.getMessage());
                        JSONObject result = new JSONObject(obj.optString(""));
                        if (result != null) {
                            int errorCode = result.optInt("");
                            if (errorCode > 0) {
                                if (errorCode == 20019) {
                                    ToolUtils.showToast(MyApplication.getContext(), "");
                                } else {
                                    ToolUtils.showToast(MyApplication.getContext(), "" + errorCode);
                                }
                                break;
                            }
                        }
                    } catch (JSONException e) {
                    }
                    ToolUtils.showToast(MyApplication.getContext(), "" + msg.arg1);
                } else {

                    ToolUtils.showToast(MyApplication.getContext(), "" + msg.arg1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 分享到各个平台
     *
     * @param name       平台的名称; content:要分享的微博内容
     */
    public void shareToPlatform(String name, String content, String path, boolean offline) {
        // With no network the method returns before the dialog opens or any SDK call is made.
        if (!ToolUtils.checkNetwork(this)) {
            showToast(getString(R.string.err_no_net));
            return;
        }
        loadingDialog.show("");
        Platform platform = ShareSDK.getPlatform(name);
        // The callbacks only post messages to uiHandler, so every view and result change happens
        // in handleUiMessage.
        platform.setPlatformActionListener(new PlatformActionListener() {

            // 分享成功通知
            @Override
            public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
                // Only action 9 is reported as a success.
                if (action == 9) {
                    uiHandler.sendEmptyMessage(8193);
                }
            }

            // 分享失败通知
            @Override
            public void onError(Platform plat, int action, Throwable t) {
                t.printStackTrace();
                Message msg = new Message();
                // arg1 carries the action code so handleUiMessage can show it when the error text
                // has no usable code.
                msg.arg1 = action;
                msg.obj = t;
                msg.what = 8195;
                uiHandler.sendMessage(msg);
            }

            // 取消分享通知
            @Override
            public void onCancel(Platform plat, int action) {
                Logger.info("", "");
                uiHandler.sendEmptyMessage(8194);
            }
        });
        Platform.ShareParams mParams = new Platform.ShareParams();
        fillShareParams(mParams, content);
        // offline true turns single sign-on off; the help button always passes true.
        platform.SSOSetting(!offline);
        platform.share(mParams);
    }

    @Override
    protected void handleBackgroundMessage(Message msg) {
        // Runs on the worker handler, reached from the success branch of handleUiMessage.
        switch (msg.what) {
            case 8193:
                try {
                    // Only type 259 reports a song share, building a Song from shareInfo's id and
                    // type; exceptions are printed and otherwise dropped.
                    if (shareType == 259) {
                        Song song = new Song();
                        song.setId(shareInfo.getId());
                        song.setType(shareInfo.getType());
                        DJSongListApi.getInstance().shareSong(song, "");
                    }
                } catch (ServerException e) {
                    e.printStackTrace();
                } catch (BaseException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设置直播间分享的返回结果
     *
     * @param isSuccess 是否分享成功
     */
    public void setShareResult(boolean isSuccess) {
        // The result code is always RESULT_OK, and the outcome travels as a boolean extra. Several
        // paths call this, and the last call before finishing wins.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("", isSuccess);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
    }

    /**
     * 初始化TitleBar,设置标题、按钮和返回事件的监听 参数:无 返回值:void
     */
    public void initTitleBar() {
        backButton = (ImageView) findViewById(R.id.client_layer_back_button);

		/* 返回按钮 */
        backButton.setVisibility(View.VISIBLE);
        // The back arrow finishes without calling setShareResult, so the caller gets whatever
        // result was last set.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

		/* 标题栏的文字 */
        titleText = (TextView) findViewById(R.id.client_layer_title_text);
        // The title text is set only when the platform is Sina Weibo.
        if (platformName.equals(SinaWeibo.NAME)) {
            titleText.setText("");
        }

		/* 帮助按钮 */
        helpButton = (TextView) findViewById(R.id.client_layer_help_button);
        helpButton.setText("");
    }


    //重写返回函数,完成透传
    @Override
    public void onBackPressed() {
        // A false result is recorded before super finishes the activity, so a plain back press
        // reads as not shared.
        setShareResult(false);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // readIntent runs before findViews because the title bar needs platformName. findViews
        // runs before initDialog, whose prefill writes to the views. bindListeners comes last so
        // the prefill's setText does not trigger the overflow check.
        setContentView(R.layout.activity_share);
        readIntent();

        findViews();
        initDialog();
        bindListeners();
        initialized = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this screen as the application's current activity each time it returns to the
        // foreground.
        MyApplication.getInstance().setCurrentActivity(this);
    }

}
