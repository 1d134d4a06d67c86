/*
 * Shows the signed-in user's profile, read from the cached UserSign file signsx.data, and lets
 * each row be changed after a network check, through a dialog, a picker or another activity.
 * Changes travel as messages: UI code posts a MSG_BG_* or UP_PHOTO request to mBackgroundHandler,
 * and handleBackgroundMessage makes the HTTP call with the stored sign. The outcome returns to
 * mUiHandler, where handleUiMessage updates the views, writes the new value into the cached user
 * and saves the file. Every successful change then broadcasts com.dalvotix.client.up_success and
 * starts a UserFetchThread, whose User result replaces user and redraws the rows. The fields
 * province, city and photoUrl are written on one side of this hand-off and read on the other, so
 * each is set before the message that depends on it is sent.
 */
package com.dalvotix.client.setting;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.base.AppException;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.FileUtil;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.loadimage.ImageConfig;
import com.dalvotix.client.model.User;
import com.dalvotix.client.model.UserSign;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.UserFetchThread;
import com.dalvotix.client.myhome.visitor.IndexedValue;
import com.dalvotix.client.myhome.visitor.ModifyBackgroundActivity;
import com.dalvotix.client.net.ApiClient;
import com.dalvotix.client.net.JsonResponse;
import com.dalvotix.client.setting.entity.ChooseCityBean;
import com.dalvotix.client.setting.ui.ChangeMenoActivity;
import com.dalvotix.client.setting.ui.ModifyIdentitySongTypeActivity;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.CityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：修改用户个人基本信息
 *       修改内容：头像、用户昵称、性别、地区、签名、主页背景
 *
 */
public class AlterUserInfoActivity extends SingBaseWorkerFragmentActivity{
    //用户的个人信息
    private User user;
    //裁剪头像的临时文件名
    public String USER_TEMP_HEAD_PATH = "user.png";

    /**
     * Created on the first nickname edit and reused afterwards, so handleUiMessage can reopen the
     * same dialog after a rejected nickname; it stays null until modifyNickname runs.
     */
    private AlterUserInfoActivity.NicknameDialog nicknameDialog; // 昵称编辑对话框

    private View photoItem,nicknameItem,sexItem,localItem,memoItem,backgroundItem ; // 头像、昵称、性别、地区、签名、背景的条目
    private FrescoDraweeView photoView,backgroundView; // 显示头像和背景
    private TextView nicknameView; // 显示昵称
    private TextView sexView; // 显示性别
    private TextView provinceView; //显示省份
    private TextView cityView; //显示城市
    /**
     * Holds the signature text; openMemoEditor passes its trimmed content to the editing screen,
     * so this view also serves as the current memo value.
     */
    private TextView memoView;

    public static final int SELECT_PICTURE_FROM_LIB = 11;//从系统文件中选择图片
    public static final int SELECT_PICTURE_FROM_CAMERA = 12;//拍照获取图片
    /**
     * Equals the literal case 3 in onActivityResult, which receives the chooser's picked image
     * paths.
     */
    public static final int ACTIVITY_REQUEST_CODE_CHOICE_IMG = 3;//从图片选择页获取图片
    /**
     * Fixed camera output location; takePicFromCamera deletes it before each capture so an old
     * photo cannot be taken for a new one.
     */
    public static final String CAMERA_TMP_FILE_PATH = ImageConfig.IMAGE_DIR+".userbg_image_tmp.jpg";

    public static final int CROP_IMAGE_RESULT = 13;

    /**
     * UP_PHOTO goes to the background handler with the cropped File in obj; UP_SUCCESS and
     * UP_ERROR come back to the UI handler, and UP_ERROR is shared by photo, sex and location
     * failures.
     */
    public static final int UP_PHOTO = 14 ;
    public static final int UP_SUCCESS = 17 ;
    public static final int UP_ERROR = 16 ;

    /**
     * Nickname and memo failures have their own codes so handleUiMessage can inspect the nickname
     * server code in arg1; both still fall into the common error-toast branch.
     */
    public static final int UP_NICKNAME_ERROR = 18 ;
    public static final int UP_MEMO_ERROR = 19 ;

    /**
     * Requests handled on the worker thread by handleBackgroundMessage; obj carries the new
     * nickname String, the sex Integer or the memo String, while MSG_BG_UP_LOCAL carries nothing
     * and the upload reads the province and city fields instead.
     */
    public static final int MSG_BG_UP_NIC = 0x10001 ;
    public static final int MSG_BG_UP_SEX = 0x10002 ;
    public static final int MSG_BG_UP_LOCAL = 0x10003 ;
    public static final int MSG_BG_UP_MEMO = 0x10004 ;

    /**
     * Commands and results for handleUiMessage on the main thread; each success message carries
     * the new value in obj except MSG_UI_UP_LOCAL_SUCCESS, which reuses the province and city
     * fields.
     */
    public static final int MSG_UI_SHOW_LOADING = 0x20001 ;
    public static final int MSG_UI_UP_NICKNAME_SUCCESS = 0x20002 ;
    public static final int MSG_UI_UP_SEX_SUCCESS = 0x20003 ;
    public static final int MSG_UI_UP_LOCAL_SUCCESS = 0x20004 ;
    public static final int MSG_UI_UP_MEMO_SUCCESS = 0x20005 ;

    /**
     * Display-only errors: each just shows a toast in handleUiMessage; MSG_ERR_SERVER is sent
     * whenever an upload throws TaggedException.
     */
    public static final int MSG_ERR_NICKNAME_LEN = 0x30001 ;
    public static final int MSG_ERR_SERVER = 0x30002 ;

    public static final String TAG = "AlterUserInfoActivity";
    /**
     * Avatar address from the last upload reply; uploadPhoto sets it before sending UP_SUCCESS,
     * and that case reads it to update the view and the cached user.
     */
    private String photoUrl;

    private RelativeLayout songTypeLayout;
    private RelativeLayout identityLayout;
    /**
     * Last region chosen in the city picker; set on selection, then read by uploadLocation for the
     * request and by MSG_UI_UP_LOCAL_SUCCESS for display and saving.
     */
    protected String province;
    protected String city;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_info);
        initViews();
        // bindViews has to run before loadUserInfo, because showUserInfo writes into the views it
        // looks up; refreshUserInfo comes last so the cached profile is on screen while the server
        // copy is fetched.
        bindViews();
        loadUserInfo();
        setClickListeners();
        refreshUserInfo();
    }

    /**
     * Draws the profile from the locally cached sign without any network call; when the file has
     * no sign or no user, user stays null and the rows keep their layout defaults until the fetch
     * result arrives.
     */
    private void loadUserInfo(){
        backButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.VISIBLE);
        titleView.setText("修改个人信息");
        // 本地获取用户信息
        UserSign sign = ToolUtils.loadObjectFromFile(this, "signsx.data");
        if(sign!=null&&sign.getUser() != null){
            user = sign.getUser();
            KGLog.d("picture","getUbg:"+user.getUBG());
            showUserInfo();
        }

    }

    /**
     * Fills every row from user; the background is set only when UBG is non-empty, so an empty
     * address leaves whatever the view already shows.
     */
    private void showUserInfo() {
        if(user != null){
            // 显示用户头像
            photoView.setImageURI(user.getPhoto());
            if (!TextUtils.isEmpty(user.getUBG())){
                backgroundView.setImageURI(user.getUBG());
            }
            KGLog.d(TAG,user.getName() + ":" + user.getSX() + ":" + user.getProvince() + "," + user.getCity());
            // 显示用户昵称
            nicknameView.setText(user.getName());
            // 显示用户性别
            sexView.setText(getSexText(user.getSX()));

            provinceView.setText(user.getProvince());
            cityView.setText(user.getCity());
            memoView.setText(user.getMemo());
        }
    }

    /**
     * Maps the sex label back to the code getSexText produces: 男 gives 0, 女 gives 1, 组合 gives 2,
     * and any other text, an empty label included, falls back to 0. Example: label 组合 gives 2, so
     * SexDialog treats a later tap on the group row as no change.
     */
    private int parseSex(String s){
        if(s.equals("男")) return 0;
        if(s.equals("女")) return 1;
        if(s.equals("组合")) return 2;
        return 0;
    }

    /**
     * 设置个人资料按钮的点击事件
     */
    private void setClickListeners() {
        // Each row repeats the same guard: with no network it shows err_no_net and opens nothing,
        // so no dialog, picker or request starts while offline.
        songTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if (!ToolUtils.checkNetwork(AlterUserInfoActivity.this))
                {
                showToast(R.string.err_no_net);
                return;
                }
                modifySongType();
            }

        });
        identityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if (!ToolUtils.checkNetwork(AlterUserInfoActivity.this))
                {
                    showToast(R.string.err_no_net);
                    return;
                }
                modifyIdentity();

            }
        });
        // 修改头像
        photoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if (!ToolUtils.checkNetwork(AlterUserInfoActivity.this))
                {
                    showToast(R.string.err_no_net);
                    return;
                }
                choosePhoto();
            }

        });
        // 修改昵称
        nicknameItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if (!ToolUtils.checkNetwork(AlterUserInfoActivity.this))
                {
                    showToast(R.string.err_no_net);
                    return;
                }
                modifyNickname();
            }
        });
        // 修改性别
        sexItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if (!ToolUtils.checkNetwork(AlterUserInfoActivity.this))
                {
                    showToast(R.string.err_no_net);
                    return;
                }
                modifySex();
            }
        });
        // 修改地区
        localItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if (!ToolUtils.checkNetwork(AlterUserInfoActivity.this))
                {
                    showToast(R.string.err_no_net);
                    return;
                }
                openCityPicker();
            }
        });
        //修改个性签名
        memoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if (!ToolUtils.checkNetwork(AlterUserInfoActivity.this))
                {
                    showToast(R.string.err_no_net);
                    return;
                }
                openMemoEditor();
            }
        });
        //修改主页背景
        backgroundItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if (!ToolUtils.checkNetwork(AlterUserInfoActivity.this))
                {
                    showToast(R.string.err_no_net);
                    return;
                }

                // Sends the current background address, or null when no user is loaded yet, so the
                // next screen can start from what is set now.
                User mUser = user;
                SettingStatistics.logChangeBackground(AlterUserInfoActivity.this);
                Intent intent = new Intent();
                intent.setClass(AlterUserInfoActivity.this, ModifyBackgroundActivity.class);
                String ubg = mUser != null ? mUser.getUBG() : null;
                KGLog.d("picture","UBG:"+ubg);
                intent.putExtra("UBG",ubg);
                startActivity(intent);
            }
        });
    }

    /**
     * The identity and song-type rows open the same screen; the ModifyType extra, 1 here and 2 in
     * modifySongType, tells it which one to edit.
     */
    private void modifyIdentity(){
        SettingStatistics.logPersonalInfoStatus(this);
        Intent intent = new Intent(this, ModifyIdentitySongTypeActivity.class);
        intent.putExtra("ModifyType",1);
        startActivity(intent);
    }

    private void modifySongType(){
        SettingStatistics.logPersonalInfoGenres(this);
        Intent intent = new Intent(this, ModifyIdentitySongTypeActivity.class);
        intent.putExtra("ModifyType",2);
        startActivity(intent);
    }

    /**
     * The memo is edited on its own screen, seeded with the trimmed text currently shown.
     */
    protected void openMemoEditor(){
        Intent intent = new Intent(this, ChangeMenoActivity.class);
        intent.putExtra("memo", memoView.getText().toString().trim());
        startActivity(intent);
    }

    protected void openCityPicker() {
        loadCityPicker();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases what CityUtils holds for this screen once the activity is gone.
        CityUtils.onDestroy();
    }

    /**
     * Loads region data asynchronously and builds a picker from it; only the first two levels are
     * handed to the picker.
     */
    private void loadCityPicker(){
        CityUtils.loadCityData(new CityUtils.CityCallBackListener() {
            @Override
            public void onSuccess(final ArrayList<ChooseCityBean> cities, final ArrayList<ArrayList<String>> districts, ArrayList<ArrayList<ArrayList<String>>> areas) {
                // Posting through mUiHandler builds and shows the picker on the UI thread,
                // whatever thread delivers the data callback.
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        OptionsPickerView pickerView = new OptionsPickerBuilder(AlterUserInfoActivity.this, new OnOptionsSelectListener() {
                            @Override
                            public void onOptionsSelect(int options1, int options2, int options3, View view) {
                                // options1 indexes the province and options2 the district inside
                                // it; for example options1 2 and options2 0 give the third
                                // province and its first district. Both fields are set before
                                // MSG_BG_UP_LOCAL is sent, because uploadLocation reads them
                                // rather than the message.
                                province = cities.get(options1).getPickerViewText();
                                city = districts.get(options1).get(options2);
                                mBackgroundHandler.sendEmptyMessage(MSG_BG_UP_LOCAL);
                                mUiHandler.sendEmptyMessage(MSG_UI_SHOW_LOADING);
                            }
                        }).setTitleText("城市选择")
                                .setSubmitColor(SkinManager.getInstance().getInteger(R.color.b_color_c8))
                                .setCancelColor(SkinManager.getInstance().getInteger(R.color.b_color_t3))
                                .setTitleBgColor(SkinManager.getInstance().getInteger(R.color.b_color_c4))
                                .setContentTextSize(20)
                                .setOutSideCancelable(true)
                                .setTitleColor(SkinManager.getInstance().getInteger(R.color.b_color_t1))
                                .setCenterTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1))
                                .setOuterTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3))
                                .setDividerColor(SkinManager.getInstance().getInteger(R.color.b_color_c4))
                                .setBgColor(SkinManager.getInstance().getInteger(R.color.b_color_c6))
                                .build();
                        // Only cities and districts are given, so the picker shows two columns and
                        // options3 in the listener goes unused.
                        pickerView.setPicker(cities, districts);
                        pickerView.show();
                    }
                });
            }
        });
    }

    /**
     * 修改性别
     */
    protected void modifySex()
    {
        // A fresh dialog each time, opened with the code parsed from the shown label, so tapping
        // the current choice sends nothing.
        new SexDialog(this).show(parseSex(sexView.getText().toString().trim()));
    }

    /**
     * 修改昵称
     */
    protected void modifyNickname()
    {
        // Built once and reused; show(String) reloads the current nickname into the edit box every
        // time it opens.
        if (this.nicknameDialog == null) {
            this.nicknameDialog = new AlterUserInfoActivity.NicknameDialog(this);
        }
        this.nicknameDialog.show(this.nicknameView.getText().toString().trim());
    }

    /**
     * 选择图片
     */
    protected void choosePhoto()
    {
        // Opens the in-app image chooser with ACTIVITY_REQUEST_CODE_CHOICE_IMG; onActivityResult
        // takes the first returned path on to the size check, cropping and upload.
        ActivityUtils.toImageGridChoiceActivity(this,false,1,ACTIVITY_REQUEST_CODE_CHOICE_IMG,null);
    }

    private void bindViews() {
        //初始化Views
        photoItem = findViewById(R.id.up_photo);
        nicknameItem = findViewById(R.id.up_nic);
        sexItem = findViewById(R.id.rl_sex);
        localItem = findViewById(R.id.rl_local);
        memoItem = findViewById(R.id.rl_memo);
        backgroundItem = findViewById(R.id.rl_bg);
        photoView = (FrescoDraweeView)findViewById(R.id.photo);
        backgroundView = (FrescoDraweeView)findViewById(R.id.userBg);
        nicknameView = (TextView)findViewById(R.id.tv_upload_nickname);
        sexView = (TextView)findViewById(R.id.tv_sex);
        provinceView = (TextView) findViewById(R.id.tv_province);
        cityView = (TextView) findViewById(R.id.tv_city);
        memoView = (TextView)findViewById(R.id.tv_memo);
        identityLayout = ((RelativeLayout)findViewById(R.id.identity_layout));
        songTypeLayout = ((RelativeLayout)findViewById(R.id.songtype_layout));
        // The loading dialog is an inherited field, created here only if still null;
        // MSG_UI_SHOW_LOADING calls it without a null check, so it must exist from this point on.
        if (dialog==null){
            dialog = new MessageLoadingDialog(this);
        }
    }

    /**
     * 在子线程中处理命令
     * @param msg
     */
    @Override
    protected void handleBackgroundMessage(Message msg) {
        // Runs on the worker thread. The sign is read from the file again for every request so the
        // upload uses the latest saved one; each upload method does nothing, and posts no reply,
        // when it is null.
        UserSign sign = ToolUtils.loadObjectFromFile(this, "signsx.data");
        switch (msg.what){
            case MSG_BG_UP_NIC:
                uploadNickname(sign, (String)msg.obj);
                break;

            case MSG_BG_UP_SEX:
                uploadSex(sign, (Integer)msg.obj);
                break;

            case MSG_BG_UP_LOCAL:
                uploadLocation(sign);
                break;

            case MSG_BG_UP_MEMO:
                uploadMemo(sign, (String)msg.obj);
                break;

            case UP_PHOTO:
                uploadPhoto(sign, (File)msg.obj);
                break;
            default:
                break;
        }
    }


    /**
     * 上传签名到服务器
     *
     * @param sign
     * @param memo
     */
    private void uploadMemo(UserSign sign, String memo) {
        // POSTs the sign and the UTF-8 URL-encoded memo to user/updateinfo. A rejected reply
        // returns UP_MEMO_ERROR with the server code in arg1 and its text in obj; success returns
        // the unencoded memo so the UI shows and stores what was typed.
        if(sign != null){
            String url = ApiUrls.apiBaseUrl + "user/updateinfo";
            try{
                LinkedHashMap<String, Object> postData  = new LinkedHashMap<String, Object>();
                postData.put("sign",sign.getSign());
                postData.put("memo",java.net.URLEncoder.encode(memo,"utf-8"));
                JsonResponse jsonObj = ApiClient.request(url,postData);
                Message msg = mUiHandler.obtainMessage();
                if(! jsonObj.isSuccess()){
                    msg.what = UP_MEMO_ERROR;
                    msg.arg1 = jsonObj.getCode();
                    msg.obj = jsonObj.getMessage();
                    mUiHandler.sendMessage(msg);
                }else{
                    msg.what = MSG_UI_UP_MEMO_SUCCESS;
                    msg.obj = memo;
                    mUiHandler.sendMessage(msg);
                }
            }catch (AppException e){
                // AppException becomes a generic network-error text, which handleUiMessage shows
                // unless the device is offline, in which case err_no_net is shown instead.
                Message msg = mUiHandler.obtainMessage();
                msg.what = UP_MEMO_ERROR;
                msg.obj = getResources().getString(R.string.other_net_err);
                mUiHandler.sendMessage(msg);
            }catch (TaggedException e){
                // TaggedException maps to the fixed server-error toast rather than any text from
                // the reply.
                mUiHandler.sendEmptyMessage(MSG_ERR_SERVER);
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this branch does not
                // arise in practice; it posts no message.
                e.printStackTrace();
            }

        }
    }

    /**
     * 上传地区到服务器
     *
     * @param sign
     */
    private void uploadLocation(UserSign sign) {
        if(sign != null){
            String url = ApiUrls.apiBaseUrl + "user/updateinfo";
            try{
                LinkedHashMap<String, Object> postData  = new LinkedHashMap<String, Object>();
                KGLog.d("info", "sign present:"+(sign.getSign() != null));
                postData.put("sign",sign.getSign());
                // Both values come from the fields set by the picker listener and are encoded like
                // the memo; a failing reply is reported with the shared UP_ERROR.
                postData.put("province",java.net.URLEncoder.encode(province,"utf-8"));
                postData.put("city",java.net.URLEncoder.encode(city,"utf-8"));
                JsonResponse jsonObj = ApiClient.request(url,postData);
                KGLog.d("lc",jsonObj.isSuccess()+"");
                Message msg = mUiHandler.obtainMessage();
                if(! jsonObj.isSuccess()){
                    msg.what = UP_ERROR;
                    msg.obj = jsonObj.getMessage();
                    mUiHandler.sendMessage(msg);
                }else{
                    msg.what = MSG_UI_UP_LOCAL_SUCCESS;
                    mUiHandler.sendMessage(msg);
                }
            }catch (AppException e){
                Message msg = mUiHandler.obtainMessage();
                msg.what = UP_ERROR;
                msg.obj = getResources().getString(R.string.other_net_err);
                mUiHandler.sendMessage(msg);
            }catch (TaggedException e){
                mUiHandler.sendEmptyMessage(MSG_ERR_SERVER);
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 上传性别的服务端
     *
     * @param sign
     * @param sex
     */
    private void uploadSex(UserSign sign, Integer sex){
        if(sign != null){
            String url = ApiUrls.apiBaseUrl + "user/updateinfo";
            try{
                LinkedHashMap<String, Object> postData  = new LinkedHashMap<String, Object>();
                KGLog.d("info", "sign present:"+(sign.getSign() != null));
                postData.put("sign",sign.getSign());
                // The sex code is sent as its decimal text, for example 2 becomes "2"; nothing is
                // URL-encoded, so there is no UnsupportedEncodingException branch here.
                postData.put("sex",String.valueOf(sex));
                JsonResponse jsonObj = ApiClient.request(url,postData);
                KGLog.d("lc",jsonObj.isSuccess()+"");
                Message msg = mUiHandler.obtainMessage();
                if(! jsonObj.isSuccess()){
                    msg.what = UP_ERROR;
                    msg.obj = jsonObj.getMessage();
                    mUiHandler.sendMessage(msg);
                }else{
                    msg.what = MSG_UI_UP_SEX_SUCCESS;
                    msg.obj = sex;
                    mUiHandler.sendMessage(msg);
                }
            }catch (AppException e){
                Message msg = mUiHandler.obtainMessage();
                msg.what = UP_ERROR;
                msg.obj = getResources().getString(R.string.other_net_err);
                mUiHandler.sendMessage(msg);
            }catch (TaggedException e){
                mUiHandler.sendEmptyMessage(MSG_ERR_SERVER);
                e.printStackTrace();
            }
        }

    }

    /**
     * 上传昵称到服务端
     *
     * @param sign
     * @param nic
     */
    private void uploadNickname(UserSign sign, String nic){
        if (sign != null){
            // Nicknames go to their own endpoint, user/updatenickname, unlike the other fields,
            // which use user/updateinfo.
            String url = ApiUrls.apiBaseUrl + "user/updatenickname";
            try{
                LinkedHashMap<String, Object> postData  = new LinkedHashMap<>();
                postData.put("sign", sign.getSign());
                postData.put("nickname", java.net.URLEncoder.encode(nic,"utf-8"));
                JsonResponse jsonObj = ApiClient.request(url,postData);
                Message msg = mUiHandler.obtainMessage();
                if(! jsonObj.isSuccess()){
                    msg.what = UP_NICKNAME_ERROR;
                    msg.obj = jsonObj.getMessage();
                    // The server code travels in arg1 so handleUiMessage can check for 36009 and
                    // 36010 and reopen the dialog.
                    msg.arg1 =  jsonObj.getCode();
                    mUiHandler.sendMessage(msg);
                }else{
                    msg.what = MSG_UI_UP_NICKNAME_SUCCESS;
                    msg.obj = nic;
                    mUiHandler.sendMessage(msg);
                }
            }catch (AppException e){
                Message msg = mUiHandler.obtainMessage();
                msg.what = UP_NICKNAME_ERROR;
                msg.obj = getResources().getString(R.string.other_net_err);
                mUiHandler.sendMessage(msg);
            }catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (TaggedException e) {
                mUiHandler.sendEmptyMessage(MSG_ERR_SERVER);
                e.printStackTrace();
            }
        }
    }

    /**
     * 上传头像到服务端
     * @param sign 签名
     * @param file 图片文件
     */
    private void uploadPhoto(UserSign sign, File file){
        if (sign != null){
            try {
                // This upload returns raw JSON text rather than a JsonResponse, so the reply is
                // parsed by hand below.
                String jsonStr = UserApi.uploadPhoto(sign.getSign(), file);

                Message msg = mUiHandler.obtainMessage();
                JSONObject json = null;
                // A null or empty reply becomes UP_ERROR with no text, which handleUiMessage shows
                // as the generic up_error toast.
                if(jsonStr == null || jsonStr.length() <= 0){
                    msg.what = UP_ERROR;
                    mUiHandler.sendMessage(msg);
                    return;
                }
                json = new JSONObject(jsonStr);

                boolean success = false;
                String message = "";

                // Each key is optional: a missing success counts as failure, a missing message
                // leaves an empty string, and a missing url leaves photoUrl at its earlier value.
                if(!json.isNull("success")) {
                    success = json.getBoolean("success");
                }
                if(!json.isNull("message")){
                    message = json.getString("message");
                }
                if(!json.isNull("url")){
                    photoUrl = json.getString("url");
                }
                // The server text is attached for both outcomes; on success it becomes the toast
                // shown.
                msg.obj = message;
                if(success){
                    msg.what = UP_SUCCESS;
                    mUiHandler.sendMessage(msg);
                }else{
                    msg.what = UP_ERROR;
                    mUiHandler.sendMessage(msg);
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Message msg = mUiHandler.obtainMessage();
                msg.what = UP_ERROR;
                msg.obj = getString(R.string.other_net_err);
                mUiHandler.sendMessage(msg);

            } catch (JSONException e) {
                Message msg = mUiHandler.obtainMessage();
                msg.what = UP_ERROR;
                msg.obj = getString(R.string.server_err);
                mUiHandler.sendMessage(msg);
                e.printStackTrace();

            } catch (SocketTimeoutException e) {
                // SocketTimeoutException is caught before IOException, and
                // UnsupportedEncodingException above both, because each extends IOException and
                // Java rejects a subclass catch placed after its superclass.
                Message msg = mUiHandler.obtainMessage();
                msg.what = UP_ERROR;
                msg.obj = getString(R.string.other_net_err);
                mUiHandler.sendMessage(msg);
                e.printStackTrace();

            } catch (IOException e) {
                Message msg = mUiHandler.obtainMessage();
                msg.what = UP_ERROR;
                msg.obj = getString(R.string.other_net_err);
                mUiHandler.sendMessage(msg);
                e.printStackTrace();

            } catch (TaggedException e) {
                Message msg = mUiHandler.obtainMessage();
                msg.what = UP_ERROR;
                msg.obj = getString(R.string.other_net_err);
                mUiHandler.sendMessage(msg);
                e.printStackTrace();
            }
        }
    }

    /**
     * 在主线程中处理UI信息
     * @param msg
     */
    @Override
    protected void handleUiMessage(Message msg) {

        // 刷新用户信息的结果
        if(msg.what == 20130819){
            // This result message holds a User in obj; a null one leaves the current user and rows
            // unchanged.
            User tmp = (User)msg.obj;
            if(tmp != null){
                user = tmp;
                showUserInfo();
            }
            // Returning here keeps a background refresh from dismissing the loading dialog of an
            // update that is still running.
            return;
        }

        // Every other message first closes the loading dialog; MSG_UI_SHOW_LOADING then reopens it
        // in the switch below, so a show request also resets its text.
        if(dialog!=null && dialog.isShowing()){
            dialog.dismiss();

        }

        // When a nickname is refused with code 36009 or 36010 and the text contains 敏感词, the
        // reused dialog reopens through the no-argument show, so the rejected text stays in the
        // box for editing; the error toast below still runs.
        if(msg.what == UP_NICKNAME_ERROR && (msg.arg1 == 36009 || msg.arg1 == 36010)){
            String mMsg = (String)msg.obj;
            if (!TextUtils.isEmpty(mMsg) && mMsg.indexOf("敏感词") >= 0) {
                if (nicknameDialog != null && !nicknameDialog.isShowing())
                    nicknameDialog.show();
            }
        }

        // Reloaded so that each success case saves the newest file contents together with this
        // screen's updated user.
        UserSign sign = ToolUtils.loadObjectFromFile(this, "signsx.data");
        switch(msg.what){

            case UP_NICKNAME_ERROR:
            case UP_MEMO_ERROR:
            case UP_ERROR:
                //网络问题
                if(!ToolUtils.checkNetwork(this)){
                    // Offline takes precedence: the no-network toast replaces any server text.
                    ToolUtils.showToast(this, getString(R.string.err_no_net));
                }else{
                    // An empty or missing text falls back to the generic up_error string.
                    String s = (String)msg.obj;
                    if(s == null || s.length() <= 0){
                        showToast(R.string.up_error);
                    }else{
                        showToast(s);
                    }
                }
                break;

            case UP_SUCCESS:
                // The cache is written only when both the file's sign and the in-memory user
                // exist; the photo view is updated either way.
                if(sign != null && user != null){
                    user.setPhoto(photoUrl);
                    sign.setUser(user);
                    ToolUtils.saveObjectToFile(this, "signsx.data", sign);
                }

                photoView.setImageURI(photoUrl);
                showToast((String)msg.obj);
                up_success();
                break;
            case MSG_UI_SHOW_LOADING:
                dialog.showMessage("修改中,请稍后...");
                break;

            case MSG_UI_UP_SEX_SUCCESS:
                int sex = (Integer)msg.obj;
                sexView.setText(getSexText(sex));
                if(sign != null && user != null){
                    user.setSX(sex);
                    user.setISC(true);
                    sign.setUser(user);
                    ToolUtils.saveObjectToFile(this, "signsx.data", sign);
                }
                showToast(R.string.up_successr);
                up_success();
                break;

            case MSG_UI_UP_NICKNAME_SUCCESS:
                String nic = (String)msg.obj;
                nicknameView.setText(nic);
                if(sign != null && user != null){
                    user.setName(nic);
                    sign.setUser(user);
                    ToolUtils.saveObjectToFile(this, "signsx.data", sign);
                }
                showToast(R.string.up_successr);
                up_success();
                break;

            // These two codes open the camera and the system gallery from the UI thread.
            case 6:
                takePicFromCamera();
                break;
            case 5:
                takePicFromLibrary();
                break;

            case MSG_ERR_NICKNAME_LEN:
                showToast(getString(R.string.err_nickname_len));
                break;

            case MSG_ERR_SERVER:
                showToast(R.string.server_err);
                break;

            // Shows the province and city fields, which still hold the values uploadLocation sent
            // unless the picker was used again before this arrived.
            case MSG_UI_UP_LOCAL_SUCCESS:
                provinceView.setText(province);
                cityView.setText(city);
                if(sign != null && user != null){
                    user.setCity(city);
                    user.setProvince(province);
                    sign.setUser(user);
                    ToolUtils.saveObjectToFile(this, "signsx.data", sign);
                }
                showToast(R.string.up_successr);
                up_success();
                break;

            case MSG_UI_UP_MEMO_SUCCESS:
                String memo = (String)msg.obj;
                memoView.setText(memo);
                if(sign != null && user != null){
                    user.setMemo(memo);
                    sign.setUser(user);
                    ToolUtils.saveObjectToFile(this, "signsx.data", sign);
                }
                showToast(R.string.up_successr);
                up_success();
                break;

            default:
                break;
        }

    }

    /**
     * A crop error shows a toast for any request code; the branches below run only when the result
     * is RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == UCrop.RESULT_ERROR) {
            showToast("裁剪失败：不支持的格式");
        }

        if(resultCode==RESULT_OK) {
            switch(requestCode) {
                // Result of the in-app chooser: only the first returned path is used, and it is
                // cropped only if at least 500 by 500 pixels; a missing intent or an empty list
                // ends here without a message.
                case 3:
                    if(data == null) return;
                    ArrayList<String> list = data.getStringArrayListExtra("RESULT_IMG_PATH");
                    if(list == null || list.size() == 0) return;
                    File tmp = new File(list.get(0));
                    if(isImageSizeValid(tmp)){
                        ToolUtils.cropImage(this, Uri.fromFile(tmp),  USER_TEMP_HEAD_PATH, 500, 500, 1, 1);
                    }
                    break;

                case UCrop.RESULT_ERROR:
                    showToast(R.string.modify_userinfo_get_img_fail);
                    break;

                // The cropped file is previewed at once and then uploaded; a missing output, or a
                // path that is not a regular file, shows the image-failure toast instead.
                case UCrop.REQUEST_CROP:
                    Uri result = UCrop.getOutput(data);
                    if (result != null){
                        File resultFile = new File(result.getPath());
                        if (resultFile.isFile()){
                            photoView.setImageFileUri(resultFile.getAbsolutePath());
                            startPhotoUpload(resultFile);
                        }else{
                            showToast(R.string.modify_userinfo_get_img_fail);
                        }
                    }else {
                        showToast(R.string.modify_userinfo_get_img_fail);
                    }
                    break;
                // 昵称修改页返回
                case 36865:
                    // Result from the nickname screen: the view changes only when the extra is
                    // present, while the cached user's name is set to the extra as received, then
                    // the refresh runs.
                    String set_name = data.getStringExtra("set.nickname");
                    if(set_name != null){
                        nicknameView.setText(set_name);
                    }
                    UserSign sign = ToolUtils.loadObjectFromFile(this, "signsx.data");
                    if(sign != null){
                        sign.getUser().setName(set_name);
                        ToolUtils.saveObjectToFile(this, "signsx.data", sign);
                    }
                    up_success();
                    break;
            }
        }
    }

    /**
     *拍照获取图片
     */
    public void takePicFromCamera(){
        // Needs mounted external storage for the temporary file; otherwise it shows a toast and
        // does not open the camera.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            showToast(R.string.select_pic);
            return;
        }
        FileUtil.createDirectory(ImageConfig.IMAGE_DIR);
        FileUtil.deleteFile(CAMERA_TMP_FILE_PATH);
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // "output" is the MediaStore.EXTRA_OUTPUT key, which asks the camera app to write the full
        // photo to CAMERA_TMP_FILE_PATH.
        intent.putExtra("output", Uri.fromFile(new File(CAMERA_TMP_FILE_PATH)));
        startActivityForResult(intent, SELECT_PICTURE_FROM_CAMERA);
    }

    /**
     *选择系统图片
     */
    public void takePicFromLibrary(){
        try
        {

            Intent intent = new Intent();
            intent.setType("image/*");
            // Before KitKat the gallery uses GET_CONTENT, from KitKat on ACTION_OPEN_DOCUMENT; if
            // no app handles it, the catch falls back to PICK on the external images collection,
            // and if that also fails a toast is shown.
            if (Build.VERSION.SDK_INT  <  Build.VERSION_CODES.KITKAT)
            {
                intent.setAction("android.intent.action.GET_CONTENT");
            }else{
                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            }
            startActivityForResult(intent, SELECT_PICTURE_FROM_LIB);
        } catch (ActivityNotFoundException e) {

            try{

                Intent intent = new Intent("android.intent.action.PICK",  MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, SELECT_PICTURE_FROM_LIB);
            } catch (ActivityNotFoundException pickException)
            {
                ToolUtils.showToast(this, "系统相册调用失败");
            }
        }
    }

    /**
     *上传用户头像
     */
    private void startPhotoUpload(File photoFile){
        // Shows the progress dialog only if it is not already up, then hands the file to the
        // worker thread as UP_PHOTO.
        if(dialog!=null&& !dialog.isShowing()){
            dialog.showMessage("正在修改,请稍候...");
        }
        Message msg = mBackgroundHandler.obtainMessage();
        msg.what= UP_PHOTO;
        msg.obj = photoFile;
        mBackgroundHandler.sendMessage(msg);
    }

    /**
     * Called after every successful change: sends the up_success broadcast to other receivers and
     * refetches the user, so the screen ends on the server's copy.
     */
    public void up_success() {
        this.sendBroadcast(new Intent("com.dalvotix.client.up_success"));
        refreshUserInfo();
    }

    private void refreshUserInfo(){
        // The fetch thread is given mUiHandler; its User result is handled at the top of
        // handleUiMessage.
        new UserFetchThread(this,mUiHandler,UserApi.getUserId()).start();
    }

    /**
     * Handles a new home-background address: only code 3 with a non-empty String payload, and only
     * once photoView and user are set, updates the in-memory user, the background view and the
     * cached sign.
     */
    public void onEventMainThread(IndexedValue indexedValue){
        // 主页背景修改后的新地址
        if (indexedValue.code == 3 && indexedValue.payload instanceof String && photoView != null && user != null){
            String variable = (String) indexedValue.payload;
            KGLog.d("picture","event:"+variable);
            if (TextUtils.isEmpty(variable))
                return;
            user.setUBG(variable);
            backgroundView.setImageURI(variable);
            UserSign sign = ToolUtils.loadObjectFromFile(this, "signsx.data");
            if (sign != null && sign.getUser() != null){
                sign.getUser().setUBG(variable);
                ToolUtils.saveObjectToFile(this, "signsx.data", sign);
            }
        }

    }

    /**
     * With inJustDecodeBounds only the dimensions are read and no bitmap is allocated. Both sides
     * must reach 500: 800x600 passes, 499x1000 fails with a toast. A file that cannot be decoded
     * reports -1 for both sides and so fails too.
     */
    private boolean isImageSizeValid(File image){

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;//这个值设置为true才有效，
        BitmapFactory.decodeFile(image.getAbsolutePath(), options);

        int width = options.outWidth;
        int height = options.outHeight;

        if(width >= 500 && height >= 500){
            return true;
        }

        showToast("头像大小必须为500x500");
        return false;
    }

    /**
     * 用户性别修改对话框
     *
     */
    private class SexDialog extends Dialog implements View.OnClickListener{
        private TextView cancelView; // 取消按钮
        private View maleItem,femaleItem,groupItem; // 选择性别为男、女、组合的条目
        /**
         * The code the dialog opened with; applySex compares a tapped choice against it to decide
         * whether to upload.
         */
        private int sex;

        public SexDialog(Context context) {
            super(context, R.style.dialogStyle);
            initView();
        }

        /**
         * onCreate runs on the first show, after the constructor, so
         * setCanceledOnTouchOutside(true) here overrides the false set in initView; the dialog
         * sits at the bottom, full width and as tall as its content.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            window.setGravity(Gravity.BOTTOM);
            params.width = ToolUtils.getWidth(getContext());
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            this.setCancelable(true);
            this.setCanceledOnTouchOutside(true);
        }

        public void show(int sex){
            this.sex = sex;
            // this.sex was just set to the same value, so this call takes the cancel branch and
            // sends nothing before the dialog is shown.
            applySex(sex);
            super.show();
        }

        private void initView()
        {
            this.setContentView(R.layout.dialog_change_sex);
            this.cancelView = ((TextView)findViewById(R.id.bt_logout_dailog_cancle));
            this.maleItem = findViewById(R.id.rl_male);
            this.femaleItem = findViewById(R.id.rl_female);
            this.groupItem = findViewById(R.id.rl_group);
            // 点击监听
            this.cancelView.setOnClickListener(this);
            this.maleItem.setOnClickListener(this);
            this.femaleItem.setOnClickListener(this);
            this.groupItem.setOnClickListener(this);
            this.setCanceledOnTouchOutside(false);

        }

        private void applySex(int sex){
            // A changed choice queues the upload and the loading dialog; either way the dialog
            // closes. Example: opened with 1, tapping male calls applySex(0), and since 0 differs
            // from 1, MSG_BG_UP_SEX with 0 is sent.
            if(sex != this.sex){
                Message msg = mBackgroundHandler.obtainMessage();
                msg.what = MSG_BG_UP_SEX;
                msg.obj = sex;
                mBackgroundHandler.sendMessage(msg);
                mUiHandler.sendEmptyMessage(MSG_UI_SHOW_LOADING);
                cancel();
            }else cancel();

        }

        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {
                case R.id.bt_logout_dailog_cancle:
                    cancel();
                    break;
                case R.id.rl_male:
                    applySex(0);
                    break;
                case R.id.rl_female:
                    applySex(1);
                    break;
                case R.id.rl_group:
                    applySex(2);
                    break;
            }
        }

    }

    /**
     * 用户昵称修改对话框
     *
     */
    private class NicknameDialog extends Dialog implements View.OnClickListener{

        private TextView cancelView, exitView; // 取消、确定按钮
        private EditText nicknameEdit; // 输入昵称
        /**
         * The nickname shown when the dialog opened, used to skip the upload when nothing changed.
         */
        private String nickname;

        public NicknameDialog(Context context) {
            super(context, R.style.dialogStyle);
            initView();
        }

        public void show(String nickname){
            this.nickname = nickname;
            nicknameEdit.setText(nickname);
            nicknameEdit.requestFocus();
            // Puts the cursor after the last character so typing continues the current name.
            nicknameEdit.setSelection(nicknameEdit.getText().toString().length());
            super.show();
        }

        private void initView(){
            this.setContentView(R.layout.dialog_change_name);
            cancelView = (TextView) findViewById(R.id.bt_logout_dailog_cancle);
            exitView = (TextView) findViewById(R.id.bt_logout_dailog_exit);
            nicknameEdit = (EditText) findViewById(R.id.et_nickname);

            cancelView.setOnClickListener(this);
            exitView.setOnClickListener(this);
            this.setCanceledOnTouchOutside(false);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_logout_dailog_cancle:
                    cancel();
                    break;

                case R.id.bt_logout_dailog_exit:
                    String nic = nicknameEdit.getText().toString();


                    // Checks run in order: empty, then the ToolUtils.regExNic pattern, then
                    // whether anything changed. The two failures keep the dialog open with a
                    // toast, an unchanged name just closes it, and a new one is queued for upload
                    // with the loading dialog.
                    if(TextUtils.isEmpty(nic)){
                        ToolUtils.showToast(getContext(), "请输入昵称");
                    }else if(!ToolUtils.regExNic(nic)){
                        ToolUtils.showToast(getContext(), "昵称只能输入中文、字母、数字、下划线");
                    } else if(!nic.equals(nickname)) { // 当前输入的昵称不等于原来昵称
                        Message msg = mBackgroundHandler.obtainMessage();
                        msg.what = MSG_BG_UP_NIC;
                        msg.obj = nic;
                        mBackgroundHandler.sendMessage(msg);
                        mUiHandler.sendEmptyMessage(MSG_UI_SHOW_LOADING);
                        cancel();
                    }else{
                        cancel();
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Inverse of parseSex: 0 is 男, 1 is 女, and every other code, such as 2, is 组合.
     */
    private String getSexText(int mSX) {
        String str = "组合";
        if(mSX == 0){
            str = "男";
        }else if(mSX == 1){
            str = "女";
        }
        return str;
    }
}
