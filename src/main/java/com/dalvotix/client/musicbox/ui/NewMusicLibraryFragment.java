/*
 * Shows a page with a title bar (search box, recently-played button and QR scan button) above a
 * child FarmFragment2 list that fills fragment_container. Scrolling that list switches the title
 * bar between two skins and fades a background view, and themeMode records which skin is applied.
 * A SearchTagPresenter, created as the fragment's logic, reports to onLogicCallback: code 1 fills
 * the rotating search hints, and code 6 handles a checked QR code. A checked code can lead to
 * login, authorization login, real-name certification or an upgrade prompt. Scanned codes come
 * back through onActivityResult, and the update check reports to updateListener.
 */
package com.dalvotix.client.musicbox.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.SingBaseSupportFragmentWithUmeng;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.farm.FarmFragment2;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.message.logic.CertStatusInfoLogic;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.visitor.LatelyPlaylistActivity;
import com.dalvotix.client.permissions.PermissionUtils;
import com.dalvotix.client.search.SearchActivity;
import com.dalvotix.client.search.entity.HotTag;
import com.dalvotix.client.search.entity.RcCodeCheck;
import com.dalvotix.client.search.request.SearchTagPresenter;
import com.dalvotix.client.ums.events.PageEvents;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.HotTagRotator;
import com.dalvotix.client.widget.LogoutDialog;
import com.studio.autoupdate.AutoUpdater;
import com.studio.autoupdate.UpdateInfo;
import com.studio.autoupdate.UpdateListener;

import java.util.ArrayList;

public class NewMusicLibraryFragment extends SingBaseSupportFragmentWithUmeng
{

    private View backgroundView;
    private View titleBar;
    private ImageView titleImage;
    private ImageView titleLeafImage;

    private ImageView searchIcon;
    private ImageView scanIcon;
    private View titleLayout;
    private TextView searchTextView;
    private HotTagRotator searchHintView;
    private ArrayList<HotTag> hotTags;
    private View divider;

    /**
     * 1 means the white title skin is applied and 2 the green one; starting at 2 lets the first
     * applyWhiteTitleTheme call from initListeners run instead of returning early.
     */
    private int themeMode = 2;

    private FarmFragment2 farmFragment;

    /**
     * QR check result held while the user logs in; onLoginSuccess replays it with code 6 and then
     * clears it.
     */
    private LogicResult pendingResult;

    /* 安装更新需要的 */
    private MessageLoadingDialog loadingDialog;
    /**
     * Upgrade prompt for unsupported QR types, built the first time it is needed and reused on
     * later scans.
     */
    private LogoutDialog updateDialog;

    @Override
    protected BaseLogic createLogic()
    {
        // onDrawn supplies a SearchTagPresenter; refreshData and onActivityResult cast logic to
        // that type, so this must keep returning one.
        return onDrawn();
    }

    @Override
    protected boolean shouldRegisterPlayer()
    {
        return true;
    }

    @Override
    protected void handleArguments(Bundle args)
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_new_music_library, null);
    }

    protected SearchTagPresenter onDrawn()
    {
        return new SearchTagPresenter(tag, this);
    }

    @Override
    protected void initState2()
    {
        PageEvents.reportExposure1001();
    }

    @Override
    protected void initViews(View contentView)
    {
        // The negative top padding pulls the whole layout up by the status bar height, so the
        // title bar and background sit under the status bar that updateStatusBar switches between
        // translucent and opaque.
        contentView.setPadding(0, -(int) getResources().getDimension(R.dimen.status_bar_height), 0, 0);
        backgroundView = contentView.findViewById(R.id.background);
        titleBar = contentView.findViewById(R.id.title_bar);
        titleImage = contentView.findViewById(R.id.title);
        titleLeafImage = contentView.findViewById(R.id.title_leaf);

        searchIcon = contentView.findViewById(R.id.icon_search);
        divider = contentView.findViewById(R.id.line);
        helpButton = contentView.findViewById(R.id.client_layer_help_button);
        // The view with the help button id gets the recently-played icon, and its click opens the
        // recently played list.
        helpButton.setImageResource(R.drawable.lately_6930);
        titleLayout = contentView.findViewById(R.id.titleLayout);
        searchTextView = contentView.findViewById(R.id.et_search);
        scanIcon = contentView.findViewById(R.id.icon_have_a_scan);//扫描二维码
    }

    @Override
    protected void initListeners()
    {
        // 默认全白背景
        applyWhiteTitleTheme();
    }

    @Override
    protected void initAdapter()
    {
        // An empty listener still makes the title bar clickable, so taps on it are consumed
        // instead of reaching views behind it.
        titleBar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

            }
        });
        titleLayout.setOnClickListener(new DebouncedClickListener()
        {
            @Override
            public void onDebouncedClick(View view)
            {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                // When the search text view's tag holds a HotTag, it is passed to SearchActivity
                // as "search_key"; any other tag, or none, opens the search screen without extras.
                if (searchTextView.getTag() != null
                        && searchTextView.getTag() instanceof HotTag) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("search_key", (HotTag) searchTextView.getTag());
                    intent.putExtras(bundle);
                }
                startActivity(intent);
            }
        });
        helpButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent nearby_intent = new Intent(getActivity(), LatelyPlaylistActivity.class);
                SingBaseCompatActivity.putPlayData(nearby_intent, "发现页", "首页最近播放");
                startActivity(nearby_intent);
                PageEvents.reportClick1007();
            }
        });
        scanIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//识别二维码
                UmsReporter.reportClick2101();//首页直接点击（扫码）
                checkCameraPermissionAndScan();
            }
        });
    }

    /**
     * Opens the scanner for a result with request code 101, which onActivityResult matches; the
     * config object travels under the "zxingConfig" extra.
     */
    private void openQrScanner() {
        Intent intent2 = new Intent(getActivity(), MyCaptureActivity.class);
        com.yzq.zxinglibrary.a.a_2 zxingConfig = new com.yzq.zxinglibrary.a.a_2();
        zxingConfig.c(true);
        zxingConfig.a(true);
        zxingConfig.b(true);
        zxingConfig.e(false);
        zxingConfig.d(true);
        intent2.putExtra("zxingConfig", zxingConfig);
        startActivityForResult(intent2, 101);
    }

    /**
     * Asks for the camera permission with a rationale message. When the call reports the
     * permission as held, the scanner opens at once and true is returned. Otherwise false is
     * returned and opening is left to the first Runnable, while the second Runnable does nothing.
     */
    private boolean checkCameraPermissionAndScan() {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);
        boolean hasPermission = PermissionUtils.requestWithRationale("rational_qrcode_key",
                getContext(),
                permissions,
                "用于实现扫描二维码功能。",
                new Runnable() {
                    @Override
                    public void run() {
                        openQrScanner();
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                    }
                });
        if (!hasPermission) return false;

        openQrScanner();
        return true;
    }

    @Override
    protected void loadData()
    {
        // A new FarmFragment2 replaces whatever fragment_container holds each time this runs.
        farmFragment = FarmFragment2.newInstance();
        farmFragment.setScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                farmFragment.handleScrollState(newState);
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                farmFragment.onPageLoaded(dx, dy);
                // The pixel height of the top-most child (H) is used in all the comparisons below.
                final int bannnerAllHight = recyclerView.getChildAt(0) == null ? 0 : recyclerView.getChildAt(0).getHeight();
                KGLog.d("sfsdf", "bannnerAllHight:" + bannnerAllHight);
                // Only the first span's position is checked: once it is past position 0 the banner
                // is off screen, so the title stays green and the background fully opaque.
                StaggeredGridLayoutManager sgrm = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                int[] firstVisibleItems = sgrm.findFirstVisibleItemPositions(null);
                if (firstVisibleItems[0] > 0) {
                    //不在滚动区域
                    applyGreenTitleTheme();
                    backgroundView.setAlpha(1);
                } else {
                    int firstItemOffset;
                    {
                        firstItemOffset = 0;
                        // The banner's decorated bottom is clamped to at most H, and a negative
                        // bottom leaves the offset at 0, so the offset falls from H toward 0 as
                        // the banner scrolls up.
                        int firstItemBottom = sgrm.getDecoratedBottom(sgrm.getChildAt(0));
                        KGLog.d("sfsdf", "firstItemBottom:" + firstItemBottom);
                        if (firstItemBottom > bannnerAllHight)
                            firstItemBottom = bannnerAllHight;
                        if (firstItemBottom >= 0) firstItemOffset = firstItemBottom;
                    }

                    // Alpha is (H − offset) / (H/2), with H/2 in integers: for H = 400, an offset
                    // of 400 gives 0, 300 gives 0.5, and 200 or less gives 1 or more, so the
                    // background is fully shown once half the banner has scrolled away.
                    if (firstItemOffset <= bannnerAllHight)
                        backgroundView.setAlpha((bannnerAllHight - firstItemOffset) / ((float) (bannnerAllHight / 2)));
                    // The skin flips at three quarters of H, computed in integers: for H = 400 the
                    // threshold is 300, so offsets below 300 give the green skin and 300 to 400
                    // give the white one.
                    if (firstItemOffset < (bannnerAllHight / 4) * 3) {
                        applyGreenTitleTheme();
                    } else {
                        applyWhiteTitleTheme();
                    }
                }
            }
        });
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container,farmFragment);
        ft.commit();
        // Hot tags are requested 2 seconds later through the application's main handler, not right
        // away.
        MyApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshData();
            }
        }, 2000L);
    }

    /**
     * Recolors the logo, leaf, search icon and text, search box background and both title icons
     * for the white skin, hides the divider and updates the status bar. The themeMode guard turns
     * repeated calls from each scroll event into no-ops.
     */
    private void applyWhiteTitleTheme() {
        if (themeMode == 1) return;
        themeMode = 1;
        titleImage.setColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_c4));
        titleLeafImage.setImageResource(R.drawable.leaf_white_6930);
        // SRC_IN keeps the drawable's shape and replaces its color; the bounds are set to its
        // minimum size before it is handed to the ImageView.
        Drawable db = SkinManager.getInstance().getDrawable(R.drawable.search_6930);
        db.setBounds(0, 0, db.getMinimumWidth(), db.getMinimumHeight());
        db.setColorFilter(new PorterDuffColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_b20), PorterDuff.Mode.SRC_IN));
        searchIcon.setImageDrawable(db);
        searchTextView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_b20));
        titleLayout.setBackgroundResource(R.drawable.b_shape_arc_search_6930);
        helpButton.setColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_t4));
        scanIcon.setColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_t4));
        divider.setVisibility(View.GONE);
        updateStatusBar();
    }

    /**
     * Counterpart of applyWhiteTitleTheme for the green skin (themeMode 2), which also shows the
     * divider under the title bar.
     */
    private void applyGreenTitleTheme() {
        if (themeMode == 2) return;
        themeMode = 2;
        titleImage.setColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_c33));
        titleLeafImage.setImageResource(R.drawable.leaf_green_6930);
        Drawable db = SkinManager.getInstance().getDrawable(R.drawable.search_6930);
        db.setBounds(0, 0, db.getMinimumWidth(), db.getMinimumHeight());
        db.setColorFilter(new PorterDuffColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_c34), PorterDuff.Mode.SRC_IN));
        searchIcon.setImageDrawable(db);
        searchTextView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c34));
        titleLayout.setBackgroundResource(R.drawable.b_shape_arc_search_6930_green);
        helpButton.setColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_t3));
        scanIcon.setColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_t3));
        divider.setVisibility(View.VISIBLE);
        updateStatusBar();
    }

    /**
     * Only a MainActivity host is adjusted: the white skin turns the translucent status bar off
     * and the green skin turns it on. A detached fragment returns early.
     */
    public void updateStatusBar() {
        if (getActivity() == null) return;
        if (getActivity() instanceof MainActivity) {
            if (themeMode == 1) {
                ((MainActivity) getActivity()).setTranslucentStatusBar(false);
            } else {
                ((MainActivity) getActivity()).setTranslucentStatusBar(true);
            }
        }
    }

    @Override
    public void onLoginSuccess() //登录成功之后 继续处理之前的逻辑
    {
        super.onLoginSuccess();
        if (pendingResult != null)
        {
            onLogicCallback(pendingResult, 6);
            pendingResult = null;
        }
    }


    @Override
    public void onLogicCallback(LogicResult result, int code)
    {
        switch (code)
        {
            case 1:
                // The rotator is built only the first time, bound to searchTextView and the first
                // list received; later results replace hotTags and start the hint again if it is
                // not running.
                hotTags = (ArrayList<HotTag>) result.getReturnObject();
                if (searchHintView == null) {
                    searchHintView = new HotTagRotator(searchTextView, hotTags);
                }
                startHotTagsHint();
                break;
            case 6: //二维码验证
                RcCodeCheck rcCode = (RcCodeCheck) result.getReturnObject();
                if (rcCode.getStatus() == 1) {//首先判断二维码是否还有效
                    // Type 0 leads to authorization login with the code, type 1 to the real-name
                    // certification check, and any other type to the upgrade prompt. Types 0 and 1
                    // park the result and send the user to login when nobody is logged in.
                    switch (rcCode.getType()) {
                        case 0:
                            if (MyApplication.getInstance().isLogin) {
                                startAuthorizationLogin(rcCode.getCode());
                            } else {
                                pendingResult = result;
                                toLogin();
                            }
                            break;
                        case 1:
                            if (MyApplication.getInstance().isLogin) {
                                // A web user id of 0 is accepted for any logged-in app user.
                                if ((rcCode.getWeb_user_id() == 0) || (UserApi.getUserId() == rcCode.getWeb_user_id())) {//考虑app真的登录的用户与web的登录用户id是否相同
                                    CertStatusInfoLogic.getInstance().getCertificationInfo(UserApi.getLoginSign(getActivity()), "", new CertStatusInfoLogic.CertStatusCallback() {
                                        @Override
                                        public void onSuccess(int status) {
                                            // Certification status 1 means done and 0 means under
                                            // review; anything else opens the certification
                                            // screen.
                                            if (status == 1) {
                                                ToastUtils.show(getActivity(), "您已经完成实名认证");
                                            } else if (status == 0) {
                                                ToastUtils.show(getActivity(), "您的实名认证信息正在审核中");
                                            } else {
                                                ActivityUtils.toCertification(getActivity());
                                            }
                                        }

                                        @Override
                                        public void onFailure(int code, String msg) {
                                            ToastUtils.show(getActivity(), msg);
                                        }
                                    });
                                } else {
                                    ToastUtils.show(getActivity(), "APP已登录账号与web端登录账号不一致，请换号重新登录");
                                }
                            } else {
                                pendingResult = result;
                                toLogin();
                            }
                            break;
                        default:
                            if (updateDialog == null) {
                                updateDialog = new LogoutDialog(getActivity());
                                updateDialog.setTitle("当前版本不支持该操作,赶紧升级客户端吧");
                                updateDialog.setExitText("检测升级").setConfirmListener(new LogoutDialog.ConfirmListener() {
                                    @Override
                                    public void rightClick() {
                                        // The loading dialog is created once and stays cancelable;
                                        // updateListener dismisses it when the check reports back.
                                        if (loadingDialog == null) {
                                            loadingDialog = new MessageLoadingDialog(getActivity());
                                            loadingDialog.setCancelable(true);
                                        }
                                        loadingDialog.showMessage("正在检查,请稍候...");
                                        MyApplication.initUpdateApp(updateListener);
                                    }
                                });
                            }
                            updateDialog.show();
                            break;
                    }
                } else if (rcCode.getStatus() == 0) {
                    showToast("二维码已过期");
                } else {
                    showToast(result.getMessage());
                }
                break;
            // Code 7 only shows the result message.
            case 7:
                showToast(result.getMessage());
                break;
        }
    }

    private void startAuthorizationLogin(String codeKey) {
        // Passes the scanned code to AuthorizationLoginActivity under "code_key".
        Intent intent = new Intent(getActivity(), AuthorizationLoginActivity.class);
        intent.putExtra("code_key", codeKey);
        startActivity(intent);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Restarts the hint rotation stopped in onPause, and touches the child list only once it
        // is attached.
        startHotTagsHint();
        if (farmFragment != null && farmFragment.isAdded()) {
            farmFragment.loadSubListIfNeeded();
            farmFragment.loadSubListIfNeeded();
            farmFragment.resumeAdapter();
        }
        requestListFocus();
    }


    @Override
    public void onPause() {
        super.onPause();
        stopHotTagsHint();
        if (farmFragment != null && farmFragment.isAdded()) {
            farmFragment.pauseAdapter();
        }
    }

    /**
     * Casts logic to SearchTagPresenter, which relies on createLogic; the delayed runnable in
     * loadData calls this.
     */
    public void refreshData() {
        ((SearchTagPresenter) logic).requestHotTags();
    }

    /**
     * Starts only with a non-empty tag list and a rotator that is not already running, so repeated
     * calls from onResume and the callback never start it twice.
     */
    private void startHotTagsHint() {
        if (hotTags != null && hotTags.size() > 0) {
            if (searchHintView != null && !searchHintView.isRunning()) {
                searchHintView.start();
            }
        }
    }

    /**
     * Uses the same guards in reverse and stops only a running rotator.
     */
    private void stopHotTagsHint() {
        if (hotTags != null && hotTags.size() > 0) {
            if (searchHintView != null && searchHintView.isRunning()) {
                searchHintView.stop();
            }
        }
    }

    /**
     * Touch-mode focus is enabled before each request, because requestFocus fails in touch mode on
     * a view that is not focusable in touch mode. The request is made now and again after 100 ms.
     */
    private void requestListFocus() {//让搜索栏容器获取焦点
        if (titleLayout != null) {
            titleLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    titleLayout.setFocusableInTouchMode(true);
                    titleLayout.requestFocus();
                }
            }, 100L);
            titleLayout.setFocusableInTouchMode(true);
            titleLayout.requestFocus();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 101 from openQrScanner, with RESULT_OK and non-null data,
        // are handled.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String codeContent = data.getStringExtra("codedContent");
                    try {
                        // A code is accepted when its host equals the host of ApiUrls.apiBaseUrl
                        // or of testUri, and its path equals the path of apiBaseUrl plus
                        // "user/VerifyQrCode". Query parameters are not compared; they reach the
                        // presenter inside the Uri.
                        Uri uri = Uri.parse(codeContent);
                        Uri curUri = Uri.parse(ApiUrls.apiBaseUrl + "user/VerifyQrCode");
                        Uri testUri =
                            Uri.parse("http://mobileapi.example/user/VerifyQrCode");
                        KGLog.d("urisss", uri.getHost() + "  " + uri.getPath());
                        KGLog.d("urisss", codeContent);
                        KGLog.d("urisss", ApiUrls.apiBaseUrl + "user/VerifyQrCode");
                        if ((uri != null && curUri != null) && (uri.getHost() != null && curUri.getHost() != null) && (testUri.getHost() != null) && (uri.getPath() != null && curUri.getPath() != null) && (uri.getHost().equals(curUri.getHost()) || uri.getHost().equals(testUri.getHost())) && uri.getPath().equals(curUri.getPath())) {
                            ((SearchTagPresenter) logic).scanQrCode(uri);
                        } else {
                            // Any other content goes to ScanUnsupportActivity, which receives the
                            // raw text as "url".
                            Intent intent = new Intent(getActivity(), ScanUnsupportActivity.class);
                            intent.putExtra("url", codeContent);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static final String[] READ_WRITE_STORAGE_PERMISSIONS = new String[]{
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Receives the update check started from the upgrade prompt; the checking dialog is dismissed
     * first in every state.
     */
    private UpdateListener updateListener = new UpdateListener() {
        @Override
        public void onUpdateStatus(int state, final UpdateInfo updateInfo) {
            if (NewMusicLibraryFragment.this.loadingDialog != null && NewMusicLibraryFragment.this.loadingDialog.isShowing()) {
                NewMusicLibraryFragment.this.loadingDialog.dismiss();
            }
            switch (state)
            {
                // States 3 and 7 offer the new version with its description, state 2 reports that
                // the app is up to date and state 6 reports a network failure. Every state except
                // 3 and 7 ends the updater session with exit.
                case 3:
                case 7:
                    final LogoutDialog logoutDialog = new LogoutDialog(getActivity());
                    logoutDialog.setMessage("更新提示");
                    logoutDialog.setTitle("升级到" + updateInfo.versionName + "版本\n" + updateInfo.desc);
                    logoutDialog.setCanceledOnTouchOutside(false);

                    logoutDialog.setExitText("确定");
                    logoutDialog.setCancelText("取消");
                    // A forced update (forceUpdate 1) hides the cancel button and blocks back
                    // presses and outside taps, leaving confirm as the only way to close the
                    // dialog.
                    if (updateInfo.forceUpdate == 1) {
                        logoutDialog.hideCancel();
                        logoutDialog.setCancelable(false);
                        logoutDialog.setCanceledOnTouchOutside(false);
                    }
                    logoutDialog.setTitleGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    logoutDialog.setCancelListener(new LogoutDialog.CancelListener() {
                        @Override
                        public void leftClick() {
                            // Cancelling records this version name through ToolUtils.setUpdateVer
                            // before it closes the dialog and the updater.
                            ToolUtils.setUpdateVer(getActivity(), updateInfo.versionName);
                            logoutDialog.dismiss();
                            AutoUpdater.getInstance(MyApplication.getContext()).exit();
                        }
                    });
                    logoutDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                        @Override
                        public void rightClick() {
                            if (updateInfo.forceUpdate == 1) {
                                // A forced update shows a non-cancelable progress dialog while
                                // downloading; it is a local variable, separate from the
                                // loadingDialog field.
                                final MessageLoadingDialog loadingDialog = new MessageLoadingDialog(getActivity());
                                loadingDialog.setCancelable(false);
                                loadingDialog.setCanceledOnTouchOutside(false);
                                loadingDialog.showMessage("正在更新,请稍候...");
                            }
                            //开始下载
                            AutoUpdater.getInstance(MyApplication.getContext()).startDownload(updateInfo);
                        }
                    });
                    logoutDialog.show();
                    break;
                case 2:
                    ToolUtils.showToast(MyApplication.getContext(), "当前版本已经是最新版");
                    AutoUpdater.getInstance(MyApplication.getContext()).exit();
                    break;
                case 6:
                    ToolUtils.showToast(NewMusicLibraryFragment.this.getActivity(), NewMusicLibraryFragment.this.getActivity().getString(R.string.http_fail_net));
                    AutoUpdater.getInstance(MyApplication.getContext()).exit();
                    break;
                default:
                    AutoUpdater.getInstance(MyApplication.getContext()).exit();
                    break;
            }
        }
    };

}
