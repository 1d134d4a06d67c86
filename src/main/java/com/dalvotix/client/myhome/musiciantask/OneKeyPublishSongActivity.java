/*
 * Lists the user's task songs through MusicianTaskSongLoader as a single non-paged page. The user
 * selects rows and, after a confirmation dialog, submits those songs to be published. An upload
 * button first fetches the user's certification detail. It then opens the upload screen, shows a
 * toast, or offers real-name certification. Loader results come back through onLogicCallback: tag
 * 1 moves to the success screen and tag 2 shows the message.
 */
package com.dalvotix.client.myhome.musiciantask;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.message.logic.CertStatusInfoLogic;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.musiciantask.adapter.OneKeyPublishSongAdapter;
import com.dalvotix.client.myhome.musiciantask.logic.MusicianTaskSongLoader;
import com.dalvotix.client.uploads.v663.GetFileActivity;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.widget.LogoutDialog;

import java.util.ArrayList;

/**
 * 多平台作品发布
 */
public class OneKeyPublishSongActivity extends TDataListActivity {

    private TextView publishButton;
    private TextView uploadButton;
    private TextView emptyText;


    /**
     * creatLogic and provideListLogic each return a fresh loader from newLogic. toGetDataList and
     * the publish confirm cast the logic field to MusicianTaskSongLoader, so an override of
     * newLogic must still return one.
     */
    @Override
    protected BaseLogic creatLogic() {
        return newLogic();
    }


    @Override
    protected ListLogic provideListLogic() {
        return newLogic();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return newAdapter();
    }

    protected MusicianTaskSongLoader newLogic() {
        return new MusicianTaskSongLoader(TAG, this);
    }

    /**
     * Created on the first publish tap that has a selection, then reused on later taps.
     */
    private LogoutDialog confirmDialog;

    @Override
    protected void findViews() {
        super.findViews();
        findLayerViews();
        publishButton = findViewById(R.id.to_publish);
        uploadButton = findViewById(R.id.to_upload);
        emptyText = findViewById(R.id.tv_data_is_zero);
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView.setText("多平台作品发布");
        // The 52dp bottom padding, converted to pixels, lets the last row scroll clear of the
        // bottom 52dp. With clipToPadding off, rows still draw inside that padding while
        // scrolling.
        refreshLayout.getRecyclerView().setClipToPadding(false);
        refreshLayout.getRecyclerView().setPadding(0, 0, 0, DisplayUtil.dip2px(getContext(), 52.0F));
        refreshLayout.setLoadMoreView(refreshLayout.getLoadMoreView());
        MusicianTaskUmsLogger.sendPublishPageExposure();
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        uploadButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // Certification is fetched for the logged-in user on each tap. On success, arg1 ==
                // 1 is passed as hasCertName and str1 as certName; on failure the callback's
                // message is shown as a toast.
                CertStatusInfoLogic.getInstance().getCertificationDetail(UserApi.getLoginSign(getContext()), "", new CertStatusInfoLogic.CertInfoCallback() {
                    @Override
                    public void onSuccess(int code, LogicResult result) {
                        handleUploadCheck(code, result.getArg1() == 1, result.getStr1());
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        ToastUtils.show(getContext(), message);
                    }
                });
            }
        });
        publishButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // Positions come from the adapter as a raw list and are cast to int one by one.
                final ArrayList selected = ((OneKeyPublishSongAdapter) adapter).getSelectedPositions();
                if (selected != null && !selected.isEmpty()) {
                    // A selection over an empty list returns silently, without a dialog or a
                    // toast.
                    if (items == null || items.isEmpty()) {
                        return;
                    }
                    if (confirmDialog == null) {
                        confirmDialog = new LogoutDialog(getContext());
                        confirmDialog.hideMessage()
                                .setTitle("你选择的歌曲将同步TME多平台，此操作不可取消。请确认此操作。")
                                .setConfirmListener(new LogoutDialog.ConfirmListener() {
                                    @Override
                                    public void rightClick() {
                                        ArrayList entities = new ArrayList<>();
                                        for (int i = 0; i < selected.size(); i++) {
                                            // Positions at or beyond items.size() are skipped:
                                            // with selected [0, 5] and 3 items, only item 0 is
                                            // submitted.
                                            if ((int) (selected.get(i)) < items.size()) {
                                                entities.add(items.get((int) selected.get(i)));
                                            }
                                        }

                                        ((MusicianTaskSongLoader) logic).submitSongs(entities);
                                    }
                                });
                    }

                    confirmDialog.show();
                    MusicianTaskUmsLogger.sendPublishConfirmExposure();
                } else {
                    showToast("请选择歌曲");
                }
            }
        });
    }

    /**
     * code 1 without a cert name opens GetFileActivity and finishes this screen. code 0 only shows
     * a toast. Any other case opens a dialog whose confirm goes to certification with the same
     * hasCertName and certName. For example, code 1 with hasCertName true and certName "x" gives a
     * dialog titled "x", while code 2 gives the default title.
     */
    private void handleUploadCheck(int code, boolean hasCertName, String certName) {
        if (code == 1 && !hasCertName) {
            Intent intent = new Intent();
            intent.setClass(getContext(), GetFileActivity.class);
            startActivity(intent);
            finish();
        } else if (code == 0) {
            ToastUtils.show(getContext(), "实名认证通过后才可以上传作品");
        } else {
            //未认证
            final LogoutDialog dialog = new LogoutDialog(getContext());
            dialog.setCancelText("取消")
                    .setExitText("实名认证")
                    .setTitle((code == 1 && hasCertName && !TextUtils.isEmpty(certName))
                            ? certName
                            : "需实名认证才可以上传作品")
                    .setCancelListener(new LogoutDialog.CancelListener() {
                        @Override
                        public void leftClick() {
                            dialog.cancel();
                        }
                    })
                    .setConfirmListener(new LogoutDialog.ConfirmListener() {
                        @Override
                        public void rightClick() {
                            ActivityUtils.toCertification(getContext(), hasCertName, certName);
                            dialog.cancel();
                        }
                    });
            dialog.show();
        }

    }

    @Override
    protected RecyclerView.LayoutManager provideLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    protected void toGetDataList() {
        ((MusicianTaskSongLoader) logic).requestTaskSongs();
    }

    protected OneKeyPublishSongAdapter newAdapter() {
        return new OneKeyPublishSongAdapter(this, items);
    }

    /**
     * The base handling runs first for every tag. Tag 1 opens OneKeyPublishSuccessActivity and
     * closes this screen, tag 2 shows the result message, and other tags get no extra handling.
     */
    @Override
    public void onLogicCallback(LogicResult result, int tag) {
        super.onLogicCallback(result, tag);
        switch (tag) {
            case 1:
                startActivity(new Intent(getContext(), OneKeyPublishSuccessActivity.class));
                finish();
                break;
            case 2:
                showToast(result.getMessage());
                break;
        }
    }

    /**
     * There is no paging, so every load marks the footer as having no more, whatever newItems
     * holds.
     */
    @Override
    protected void updateLoadMoreState(ArrayList newItems) {
        if (refreshLayout.getLoadMoreView() != null) {
            refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
        }
    }

    /**
     * Sets the footer to no more, fills the empty text from getNoDataText and switches viewFlipper
     * to child index 3.
     */
    @Override
    protected void showNoData() {
        showLoadingState();
        if (refreshLayout.getLoadMoreView() != null) {
            refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
        }
        emptyText.setText(getNoDataText());
        viewFlipper.setDisplayedChild(3);
    }

    @Override
    protected void hideLoadingState() {
        // publishButton is made visible each time the loading state ends.
        super.hideLoadingState();
        publishButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_one_key_publish_song;
    }

    @Override
    protected void readIntentData(Intent intent) {

    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    @Override
    protected String getNoDataText() {
        return "暂无作品\n快去上传你的歌曲吧ヾ(｀・ω・´)ノ";
    }
}
