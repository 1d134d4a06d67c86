/*
 * Lists five Android runtime permissions, each with its rule text and whether it is currently
 * granted. The rows are built locally in beginAction, so toGetDataList does nothing and the
 * refresh and load-more views are cleared. Each entity keeps its permission name, so onResume can
 * check every grant again and redraw the list after the user returns from changing permissions
 * elsewhere.
 */
package com.dalvotix.client.setting;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.dalvotix.client.R;
import com.dalvotix.client.setting.account.EmptyPrivacyPresenter;
import com.dalvotix.client.setting.adapter.PrivacySettingAdapter;
import com.dalvotix.client.setting.entity.PrivacyEntity;

public class PrivacySettingActivity extends TDataListActivity<ListLogic, PrivacyEntity, RecyclerView.Adapter> {

    @Override
    protected BaseLogic creatLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected ListLogic provideListLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return checkLogin();
    }

    /**
     * The same kind of presenter fills both logic slots; the list data itself does not come from
     * it.
     */
    protected EmptyPrivacyPresenter reloadAfterLogin() {//设置此布局加载更多的logic对象
        return new EmptyPrivacyPresenter(TAG, this);
    }


    @Override protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected void findViews() {
        super.findViews();
        findLayerViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView.setText("隐私设置");
        // Both indicators are set to null because the list is built once in code and never
        // reloaded or paged.
        refreshLayout.setLoadMoreView(null);
        refreshLayout.setRefreshView(null);
    }

    @Override
    protected void readIntentData(Intent intent) {

    }

    @Override
    protected RecyclerView.LayoutManager provideLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    /**
     * Empty on purpose: the rows are added in beginAction.
     */
    @Override
    protected void toGetDataList() {
    }

    @Override
    public void showPlayingAnimation(boolean showFootView) {

    }

    protected PrivacySettingAdapter checkLogin() {
        return new PrivacySettingAdapter(this, items);
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_data_list;
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so a permission granted or revoked while the screen was hidden
        // shows its new state.
        refreshPermissionStates();
    }

    @Override
    protected void beginAction() {
        super.beginAction();

        // Five rows are added in a fixed order. Each one gets its granted state at creation and
        // keeps its permission name, which refreshPermissionStates uses later to check the grant
        // again.
        items.add(PrivacyEntity.createPrivacyEntity("允许5sing查看电话信息",
                "电话权限使用规则", "用于获取设备信息。【关闭电话权限，可能导致应用异常或退出】",
                hasPermission(Manifest.permission.READ_PHONE_STATE), Manifest.permission.READ_PHONE_STATE));

        items.add(PrivacyEntity.createPrivacyEntity("允许5sing使用文件存储和访问功能",
                "文件储存访问功能使用规则", "用于上传或下载图片或视频功能。【关闭存储权限，可能导致应用异常或退出】",
                hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Manifest.permission.WRITE_EXTERNAL_STORAGE));

        items.add(PrivacyEntity.createPrivacyEntity("允许5sing使用相机功能", "相机功能权限使用规则",
                "用于实名认证、扫描二维码信息、拍摄照片、拍摄视频。",
                hasPermission(Manifest.permission.CAMERA),Manifest.permission.CAMERA));

        items.add(PrivacyEntity.createPrivacyEntity("允许5sing使用麦克风功能",
                "麦克风权限使用规则", "用于语音聊天、录制音频、视频。", hasPermission(Manifest.permission.RECORD_AUDIO),
                Manifest.permission.RECORD_AUDIO));

        items.add(PrivacyEntity.createPrivacyEntity("允许5sing访问通讯录信息",
                "通讯录权限使用规则", "用于添加好友。", hasPermission(Manifest.permission.READ_CONTACTS),
                Manifest.permission.READ_CONTACTS));

    }

    private void refreshPermissionStates() {
        // Nothing to do before beginAction has filled the list.
        if (items == null || items.isEmpty()) {
            return;
        }
        for (PrivacyEntity entity : items) {
            // Each open flag is updated in place, then the whole list is redrawn if the adapter
            // exists.
            entity.open = hasPermission(entity.permission);
        }
        if (adapter != null) {
            ((PrivacySettingAdapter) adapter).notifyDataSetChanged();
        }
    }

    private boolean hasPermission(String permission) {
        // A null or empty permission name counts as not granted and is never passed to the system
        // check.
        if (TextUtils.isEmpty(permission)) {
            return false;
        }
        return ContextCompat.checkSelfPermission(this, permission)
                == PackageManager.PERMISSION_GRANTED;
    }
}
