/*
 * Shows the profile details of one user passed in the intent: background, avatar, name, identity
 * icons, city, ID, gender and description. It also shows the account name when viewers look at
 * their own profile. All data comes from the User extra; the activity creates no logic and its
 * callbacks do nothing. showUrlBlur fetches a bitmap through Fresco, blurs a copy on a background
 * task and sets the result on the main thread. Closing the screen uses a fade-out transition.
 */
package com.dalvotix.client.myhome.visitor.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.setting.ui.WarpLinearLayout;
import com.dalvotix.client.util.FrescoUtil;
import com.dalvotix.client.util.MusicIdentityIconUtil;
import com.dalvotix.client.util.StackBlurManager;
import com.dalvotix.client.util.StatusBarHelper;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import javax.annotation.Nullable;

public class VisitorAboutActivity
        extends SingBaseCompatActivity
{

    private TextView nameText;

    private LinearLayout paperworkLayout;
    private FrescoDraweeView blurBgImg;
    private User user;
    private LinearLayout loadingRoot;
    private TextView addressText;
    private TextView aboutUserNameText;
    private TextView idText;
    private TextView sexText;
    private TextView descText;
    private TextView roleText;
    private FrescoDraweeView headImg;
    private ImageView bigVIcon;
    private ImageView closeButton;
    private WarpLinearLayout roleLayout;
    private MusicIdentityIconUtil identityIconUtil;

    @Override
    protected int createContetntView() {
        return R.layout.activity_visitor_about;
    }

    @Override
    protected void initClass() {

    }

    @Override
    protected void readIntentData(Intent intent) {
        // A missing intent, missing extras or a missing user extra each end in a toast and finish.
        if (intent != null && intent.getExtras() != null) {
            user = (User) intent.getExtras().getSerializable("user");
        }
        if (user == null) {
            ToastUtils.show(this, "用户信息有误");
            finish();
        }
    }

    @Override
    protected void findViews() {
        nameText = (TextView) findViewById(R.id.name_tv);
        paperworkLayout = (LinearLayout) findViewById(R.id.paperwork_layout);
        blurBgImg = (FrescoDraweeView) findViewById(R.id.blur_bg_img);
        loadingRoot = (LinearLayout) findViewById(R.id.loading_root);
        addressText = (TextView) findViewById(R.id.adress_tv);
        aboutUserNameText = (TextView) findViewById(R.id.about_user_name_tv);
        idText = (TextView) findViewById(R.id.id_tv);
        sexText = (TextView) findViewById(R.id.sex_tv);
        descText = (TextView) findViewById(R.id.desc_tv);
        roleText = (TextView) findViewById(R.id.role_tv);
        headImg = (FrescoDraweeView) findViewById(R.id.head_img);
        bigVIcon = (ImageView) findViewById(R.id.big_v);
        closeButton = (ImageView) findViewById(R.id.close_btn);
        roleLayout = (WarpLinearLayout) findViewById(R.id.user_role_layout);
        identityIconUtil = new MusicIdentityIconUtil(findViewById(R.id.paperwork_layout));
    }

    @Override
    protected void initViews() {
        blurBgImg.loadResizedImage(user.getUBG(), 25);
        nameText.setText(user.getName());
        identityIconUtil.toVisibleAll(user);
        // An empty or null city shows the placeholder "暂无" instead of a blank.
        if (!TextUtils.isEmpty(user.getCity())) {
            addressText.setText("来自: " + user.getCity());
        } else {
            addressText.setText("来自: " + "暂无");
        }
        // With no memo, the description keeps whatever the layout provides.
        if (!TextUtils.isEmpty(user.getMemo())) {
            descText.setText(user.getMemo());
        }
        nameText.setText(user.getName());
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headImg.setImageURI(user.getPhoto());
        idText.setText("ID: " + user.getId());
        // Codes 0, 1 and 2 map to male, female and group. Any other value shows "未知" without the
        // "性别: " prefix.
        if (user.getSX() == 0) {
            sexText.setText("性别: " + "男");
        } else if(user.getSX() == 1) {
            sexText.setText("性别: " + "女");
        }else if(user.getSX() == 2) {
            sexText.setText("性别: " + "组合");
        } else {
            sexText.setText("未知");
        }
        // The account name is shown only when someone is logged in and the profile id equals the
        // logged-in user's id.
        if (MyApplication.getMyApplication().isLogin
                && user.getId() == UserApi.getUserId()) {
            aboutUserNameText.setVisibility(View.VISIBLE);
            aboutUserNameText.setText("通行证: " + user.getUserName());
        }
        user.getMC();
        StatusBarHelper.setTranslucentStatusBar(getApplicationContext(), getWindow(), findViewById(R.id.line_v), null);
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected void addListeners() {

    }

    @Override
    protected void beginAction() {

    }

    @Override
    protected BaseLogic creatLogic() {
        return null;
    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int reqId) {

    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    public void showUrlBlur(final ImageView target, String url) {
        // The URL goes through getBigPhotoUri before the fetch.
        FrescoUtil.getBitmap(ToolUtils.getBigPhotoUri(url), this, new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(@Nullable final Bitmap bitmap) {
                try {
                    // Fresco releases the delivered bitmap once this callback returns, so a
                    // mutable ARGB_8888 copy is made for the background task to blur. A null
                    // bitmap throws here, and the catch below swallows it.
                    final Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    new AsyncTask<Bitmap, Void, Bitmap>() {
                        @Override
                        protected Bitmap doInBackground(Bitmap... params) {
                            // Runs off the main thread. The native stack blur with radius 15 works
                            // on the copy, and any exception becomes a null result.
                            return doBlur(params);
                        }

                        @Override
                        protected void onPostExecute(Bitmap bitmap) {
                            // Runs back on the main thread. A null result leaves the target image
                            // unchanged.
                            showBlurred(bitmap);
                        }

                        protected Bitmap doBlur(Bitmap... params) {
                            try {
                                StackBlurManager stackBlurManager = new StackBlurManager(params[0]);
                                return stackBlurManager.processNatively(15);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        protected void showBlurred(Bitmap blurBitmap) {
                            super.onPostExecute(blurBitmap);
                            if (blurBitmap != null) {
                                target.setImageBitmap(blurBitmap);
                                // The copy is recycled only when a blurred bitmap came back.
                                copy.recycle();
                            }
                        }
                    }.execute(copy);

                } catch (Error | Exception e) {
                }
            }

            // A failed fetch is ignored, and the target keeps its current image.
            @Override
            protected void onFailureImpl(
                    DataSource<CloseableReference<CloseableImage>> dataSource) {

            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Enter animation 0 means none. Only the closing screen animates, with the fade-out.
        overridePendingTransition(0,R.anim.visitor_fade_out);
    }
}
