/*
 * Hosts the home tab: a title bar with a rotating hot-word search entry, a recent-playlist button
 * and a QR scan icon, above a child farm fragment placed in the content container. loadData
 * attaches the farm fragment and, two seconds later, asks the SearchTagPresenter for hot tags,
 * whose reply arrives in onLogicCallback with event code 1. A scan result returns through
 * onActivityResult, is checked against the verification address and handed to the presenter, and
 * its reply comes back as event code 6. From there it leads to authorization login, the real-name
 * certification flow or an upgrade prompt that drives the AutoUpdater through updateListener.
 * onResume and onPause start and stop the hot-word rotation and resume or pause the farm
 * fragment's adapter.
 */
package com.dalvotix.client.home;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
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
import com.zaltatro.common.skin.compat.NightModeUtils;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.farm.FarmFragment3;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.message.logic.CertStatusInfoLogic;
import com.dalvotix.client.musicbox.ui.AuthorizationLoginActivity;
import com.dalvotix.client.musicbox.ui.MyCaptureActivity;
import com.dalvotix.client.musicbox.ui.ScanUnsupportActivity;
import com.dalvotix.client.musicbox.ui.UmsReporter;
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
import com.dalvotix.client.widget.RectAnimationParentView;
import com.studio.autoupdate.AutoUpdater;
import com.studio.autoupdate.UpdateInfo;
import com.studio.autoupdate.UpdateListener;

import java.util.ArrayList;

public class MainHomeFragment extends SingBaseSupportFragmentWithUmeng {

    /**
     * Read and write external storage permissions, exposed as a shared public constant.
     */
    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private View titleBar;
    private TextView searchText;
    private FarmFragment3 farmFragment;
    private ArrayList<HotTag> hotTags;
    private LogoutDialog tipDialog;
    private ImageView scanIcon;
    private MessageLoadingDialog progressDialog;
    /**
     * Scan result held while the user is sent to log in; onLoginSuccess replays it and then clears
     * it.
     */
    private LogicResult pendingResult;
    /**
     * Built once, from the first hot tag list received, and bound to searchText.
     */
    private HotTagRotator hotTagAdapter;
    private View titleLayout;

    /**
     * The logic object returned here is what loadHotTags and onActivityResult later cast to
     * SearchTagPresenter, so it must stay a SearchTagPresenter.
     */
    @Override
    protected BaseLogic createLogic() {
        return onDrawn();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with no parent, so the root's layout params are not taken from the container;
        // the fragment manager attaches the view itself.
        return inflater.inflate(R.layout.fragment_main_home_layout, null);
    }

    protected SearchTagPresenter onDrawn() {
        return new SearchTagPresenter(tag, this);
    }

    @Override
    protected void initState2() {
        PageEvents.reportExposure1001();
    }

    @Override
    protected void initViews(View view) {
        titleBar = view.findViewById(R.id.title_bar);
        helpButton = (RectAnimationParentView) view.findViewById(R.id.client_layer_help_button);
        // The icon and its tint set here are overwritten with the skin manager's colour in every
        // onResume.
        helpButton.setImageResource(R.drawable.lately_6930);
        helpButton.setColorFilter(getResources().getColor(R.color.b_color_c27));
        titleLayout = view.findViewById(R.id.titleLayout);
        searchText = (TextView) view.findViewById(R.id.et_search);
        scanIcon = (ImageView) view.findViewById(R.id.icon_have_a_scan);
        // Dims the scan icon to 60% opacity in night mode and leaves it fully opaque otherwise.
        scanIcon.setAlpha(NightModeUtils.isNightMode(MyApplication.getContext()) ? 0.6f : 1f);

    }

    @Override
    protected void handleArguments(Bundle arguments) {
    }

    @Override
    protected void initListeners() {
        // Only the status bar style is applied here; the click listeners are attached in
        // initAdapter.
        applyStatusBarStyle();
    }

    @Override
    protected void initAdapter() {
        //拦截点击，防止点击穿透
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //no-op
            }
        });

        // Opens search, passing the HotTag currently stored as searchText's tag under "search_key"
        // so the search page can start from that word.
        titleLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                if (searchText.getTag() != null && searchText.getTag() instanceof HotTag) {
                    HotTag hotTag = (HotTag) searchText.getTag();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("search_key", hotTag);
                    intent.putExtras(bundle);
                }
                startActivity(intent);
            }
        });
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), LatelyPlaylistActivity.class);
                // Empty play data is attached before the recent-playlist page is opened.
                SingBaseCompatActivity.putPlayData(intent, "", "");
                startActivity(intent);
                PageEvents.reportClick20138();
            }
        });

        scanIcon.setOnClickListener(v -> {
            UmsReporter.reportClick2101();
            checkCameraAndScan();
        });
    }

    private void startScan() {
        Intent intent = new Intent(getActivity(), MyCaptureActivity.class);
        // The scanner configuration is passed to MyCaptureActivity as the "zxingConfig" extra.
        com.yzq.zxinglibrary.a.a_2 config = new com.yzq.zxinglibrary.a.a_2();
        config.c(true);
        config.a(true);
        config.b(true);
        config.e(false);
        config.d(true);
        intent.putExtra("zxingConfig", config);
        // Request code 101 is the one onActivityResult checks before it reads "codedContent".
        startActivityForResult(intent, 101);
    }

    private boolean checkCameraAndScan() {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);
        // When the camera permission is already available this returns true and the scan starts at
        // once; the first runnable calls startScan as well, so a scan can also start from that
        // callback, while the second runnable does nothing.
        boolean result = PermissionUtils.requestWithRationale("rational_qrcode_key",
                getContext(),
                permissions,
                "用于实现扫描二维码功能。",
                new Runnable() {
                    @Override
                    public void run() {
                        startScan();
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        //do  nothing
                    }
                });
        if (result) {
            startScan();
            return true;
        }
        return false;
    }

    @Override
    protected void loadData() {
        // A new farm fragment is created on every loadData and replaces whatever is in
        // fragment_container; onResume, onPause and notifyFarmReady act on this field.
        farmFragment = FarmFragment3.newInstance();
        // The scroll listener forwards the scroll state and the dx/dy offsets back into the farm
        // fragment itself.
        farmFragment.setScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                farmFragment.handleScrollState(newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                farmFragment.onPageLoaded(dx, dy);
            }
        });
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, farmFragment);
        transaction.commit();
        //延迟请求搜索词
        MyApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadHotTags();
            }
        }, 2000);

    }

    public void applyStatusBarStyle() {
        // Returns early while the fragment is detached; only a MainActivity host has its status
        // bar made translucent.
        if (getActivity() == null) {
            return;
        }
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setTranslucentStatusBar(true);
        }
    }

    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
        // Replays the stored scan result with event code 6. By then the login flag is expected to
        // be set, so the same branch that sent the user to log in now continues with authorization
        // or certification.
        if (pendingResult != null) {
            onLogicCallback(pendingResult, 6);
            pendingResult = null;
        }
    }

    @Override
    public void onLogicCallback(LogicResult result, int eventCode) {
        switch (eventCode) {
            case 1:
                // The list replaces hotTags, but the rotator keeps the list it was created with,
                // because it is only built while still null.
                hotTags = (ArrayList<HotTag>) result.getReturnObject();
                if (hotTagAdapter == null) {
                    hotTagAdapter = new HotTagRotator(searchText, hotTags);
                }
                // Rotation starts only if the list is non-empty and the rotator is not already
                // running.
                startHotTagAnimation();
                break;
            case 7:
                showToast(result.getMessage());
                break;

            case 6:
                // The status decides the branch: 1 is a parsed code, 0 an expired one, and any
                // other value shows the server message. For a parsed code, type 0 leads to
                // authorization login, type 1 to certification, and any other type to the upgrade
                // prompt.
                RcCodeCheck rc = (RcCodeCheck) result.getReturnObject();
                if (rc.getStatus() == 1) { //如果解析成功
                    if (rc.getType() == 0) { //跳转授权登录
                        if (MyApplication.getInstance().isLogin) {
                            openAuthorization(rc.getCode());
                        } else {
                            // Not logged in: the result is kept and login is started, and
                            // onLoginSuccess re-enters this case.
                            pendingResult = result;
                            toLogin();
                        }

                    } else if (rc.getType() == 1) {//跳转实名认证
                        if (MyApplication.getInstance().isLogin) {
                            // A web user id of 0 means the code is bound to no web account;
                            // otherwise it must equal the app's logged-in user id. For example,
                            // web id 0 or a matching id goes on to the certification query, and
                            // any other id shows the account-mismatch toast.
                            if (rc.getWeb_user_id() == 0 || UserApi.getUserId() == rc.getWeb_user_id()) {
                                CertStatusInfoLogic.getInstance().getCertificationInfo(UserApi.getLoginSign(getActivity()), "", new CertStatusInfoLogic.CertStatusCallback() {
                                    @Override
                                    public void onSuccess(int authOrRemarkFlag) {
                                        // The flag is 1 when certification is done and 0 while it
                                        // is under review; any other value opens the certification
                                        // page.
                                        if (authOrRemarkFlag == 1) {
                                            //已完成认证，弹出提示
                                            ToastUtils.show(getActivity(), "您已经完成实名认证");
                                        } else if (authOrRemarkFlag == 0) {
                                            //待审核，弹出提示
                                            ToastUtils.show(getActivity(), "您的实名认证信息正在审核中");
                                        } else {
                                            ActivityUtils.toCertification(getActivity());
                                        }
                                    }

                                    @Override
                                    public void onFailure(int errCode, String msg) {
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

                    } else {
                        // The upgrade prompt is built once and reused on later unsupported scans,
                        // so its confirm action stays bound to this fragment's progressDialog and
                        // updateListener.
                        if (tipDialog == null) {
                            tipDialog = new LogoutDialog(getActivity());
                            tipDialog.setTitle("当前版本不支持该操作,赶紧升级客户端吧");
                            tipDialog.setExitText("");
                            tipDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                                @Override
                                public void rightClick() {
                                    //检测更新
                                    if (progressDialog == null) {
                                        progressDialog = new MessageLoadingDialog(getActivity());
                                        progressDialog.setCancelable(true);
                                    }
                                    // The loading message stays up until updateListener dismisses
                                    // it on the first status it receives.
                                    progressDialog.showMessage("正在检查,请稍候...");
                                    MyApplication.initUpdateApp(updateListener);
                                }
                            });

                        }
                        tipDialog.show();
                    }
                } else if (rc.getStatus() == 0) { //过期
                    showToast("二维码已过期");
                } else {
                    showToast(result.getMessage());
                }
                break;
        }
    }

    private void openAuthorization(String code) {
        Intent intent = new Intent(getActivity(), AuthorizationLoginActivity.class);
        // The scanned code is passed to the authorization page under "code_key".
        intent.putExtra("code_key", code);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the rotation stopped in onPause; this does nothing before the first hot tags
        // arrive.
        startHotTagAnimation();
        // The farm fragment is touched only once it is created and added, because onResume can run
        // before loadData has committed it.
        if (farmFragment != null && farmFragment.isAdded()) {
            farmFragment.loadSubListIfNeeded();
            farmFragment.resumeAdapter();
            farmFragment.clearAdapterCache();
        }
        requestSearchFocus();
        // Tints are taken from the skin manager on every resume so a skin change made elsewhere
        // shows when the tab returns.
        helpButton.setColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_c27));
        scanIcon.setColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_c27));
    }


    @Override
    public void onPause() {
        super.onPause();
        stopHotTagAnimation();
        if (farmFragment != null && farmFragment.isAdded()) {
            // Mirrors onResume: the farm adapter is paused while the tab is hidden.
            farmFragment.pauseAdapter();
        }
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

    /**
     * Goes through the presenter, whose reply comes back as event code 1 in onLogicCallback.
     */
    public void loadHotTags() {
        ((SearchTagPresenter) logic).requestHotTags();
    }

    private final UpdateListener updateListener = new UpdateListener() {
        @Override
        public void onUpdateStatus(int status, final UpdateInfo info) {
            // Whatever status arrives, a showing "checking" dialog is closed first.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();

            }
            switch (status) {
                // Status 2 means already up to date: a toast is shown and the updater exits.
                case 2:
                /* 当前版本已经是最新版本 */
                    ToolUtils.showToast(MyApplication.getContext(), "当前版本已经是最新版");
                    AutoUpdater.getInstance(MyApplication.getContext()).exit();
                    break;
                // Statuses 3 and 7 share one prompt that shows the version name and description.
                case 3:
                    //有版本
                case 7:
                    final LogoutDialog dialog = new LogoutDialog(getActivity());
                    dialog.setMessage("");
                    dialog.setTitle("" + info.versionName + "" + info.desc);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setExitText("");
                    dialog.setCancelText("");
                    // A forced update (forceUpdate == 1) hides the cancel button and makes the
                    // dialog impossible to dismiss, so the only action left is downloading.
                    if (info.forceUpdate == 1) {
                        dialog.hideCancel();
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                    }
                    dialog.setTitleGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    //左边按钮
                    dialog.setCancelListener(new LogoutDialog.CancelListener() {
                        @Override
                        public void leftClick() {
                            // Declining records this version name through ToolUtils.setUpdateVer
                            // before the updater exits.
                            ToolUtils.setUpdateVer(getActivity(), info.versionName);
                            dialog.dismiss();
                            AutoUpdater.getInstance(MyApplication.getContext()).exit();
                        }
                    });
                    //右边按钮
                    dialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                        @Override
                        public void rightClick() {
                            // For a forced update a non-cancelable "updating" dialog covers the
                            // screen while the download runs.
                            if (info.forceUpdate == 1) {
                                MessageLoadingDialog loadDialog = new MessageLoadingDialog(getActivity());
                                loadDialog.setCancelable(false);
                                loadDialog.setCanceledOnTouchOutside(false);
                                loadDialog.showMessage("正在更新,请稍候...");
                            }
                            AutoUpdater.getInstance(MyApplication.getContext()).startDownload(info);
                        }
                    });
                    dialog.show();
                    break;
                // Status 6 shows the network-failure toast and then falls through to default, so
                // the updater exits for it as for any unlisted status.
                case 6:
                    ToolUtils.showToast(getActivity(), getActivity().getString(R.string.http_fail_net));
                default:
                    AutoUpdater.getInstance(MyApplication.getContext()).exit();
                    break;
            }
        }

    };


    private void startHotTagAnimation() {
        // Both guards make repeated calls harmless: nothing happens without tags or a rotator, and
        // start runs only when stopped.
        if (hotTags != null && hotTags.size() > 0) {
            if (hotTagAdapter != null && !hotTagAdapter.isRunning()) {
                hotTagAdapter.start();
            }
        }
    }

    private void stopHotTagAnimation() {
        // Mirrors startHotTagAnimation, so stop is only called on a running rotator.
        if (hotTags != null && hotTags.size() > 0) {
            if (hotTagAdapter != null && hotTagAdapter.isRunning()) {
                hotTagAdapter.stop();
            }
        }
    }

    /**
     * 在首页展示时把焦点给到搜索框
     */
    private void requestSearchFocus() {
        if (titleLayout != null) {
            // Focus is requested both now and again 100 ms later, so the title layout ends up
            // focused even if another view takes focus in the meantime.
            titleLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    titleLayout.setFocusableInTouchMode(true);
                    titleLayout.requestFocus();
                }
            }, 100);
            titleLayout.setFocusableInTouchMode(true);
            titleLayout.requestFocus();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the scan started with request code 101 and carrying data
        // is handled.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK && data != null) {
            String codeValue = data.getStringExtra("codedContent");
            try {
                Uri uri = Uri.parse(codeValue);
                // The scan is accepted by comparing it with the verification address built from
                // ApiUrls.apiBaseUrl and with a second fixed address of the same path.
                Uri uri1 = Uri.parse(ApiUrls.apiBaseUrl + "user/VerifyQrCode");
                Uri uri2 = Uri.parse("http://api.music.example/user/VerifyQrCode");
                KGLog.d("urisss", uri.getHost() + "  " + uri.getPath());
                KGLog.d("urisss", codeValue);
                KGLog.d("urisss", ApiUrls.apiBaseUrl + "user/VerifyQrCode");


                // The host must equal either address's host and the path must equal the built
                // address's path. For example, a code on the API host with the verification path
                // goes to scanQrCode, while the same host with another path, or any other host,
                // opens ScanUnsupportActivity with the raw text.
                if (uri1 != null && uri.getHost() != null && uri1.getHost() != null && uri2.getHost() != null && uri.getPath() != null && uri1.getPath() != null && (uri.getHost().equals(uri1.getHost()) || uri.getHost().equals(uri2.getHost())) && uri.getPath().equals(uri1.getPath())) {
                    ((SearchTagPresenter) logic).scanQrCode(uri);
                } else {
                    Intent intent = new Intent(getActivity(), ScanUnsupportActivity.class);
                    intent.putExtra("url", codeValue);
                    startActivity(intent);
                }
            } catch (Exception e) {
                // Any exception while parsing or routing the scan is only printed, so a bad scan
                // leaves the screen unchanged.
                e.printStackTrace();
            }
        }
    }

    /** Refreshes the tab's content (the rotating hot words of the search bar). */
    public void refreshContent() {
        // Reloading hot tags here also goes through the presenter's event code 1.
        loadHotTags();
    }

    public void notifyFarmReady() {
        // Before loadData has created the farm fragment, this does nothing.
        if (farmFragment != null) {
            farmFragment.scrollToRecommend();
        }
    }

}
