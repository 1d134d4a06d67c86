package com.dalvotix.client.uploads.v663;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.framework.upload.provider.UploadInfo;
import com.dalvotix.client.FragmentPresenter;
import com.dalvotix.client.R;

import java.io.Serializable;

/**
 * Hosts a LyricEditFragment for one text field of the UploadInfo passed as "info". The int extra
 * "type" chooses the field and defaults to 4.
 */
public class InspirationEditActivity extends SingBaseCompatActivity {

    private UploadInfo uploadInfo;
    private int inspirationType;

    private LyricEditFragment editorFragment;

    @Override
    protected BaseLogic creatLogic() {
        return startLoginWithAccounts();
    }

    protected FragmentPresenter startLoginWithAccounts() {
        return null;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected void getCreateData(Intent intent) {
        Serializable data = intent.getSerializableExtra("info");
        if (null == data) {
            showToast("歌曲信息传递错误");
            finish();
        }
        uploadInfo = (UploadInfo) data;
        inspirationType = intent.getIntExtra("type", 4);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_inspiration;
    }

    @Override
    protected void initClass() {
        editorFragment = new LyricEditFragment();
        editorFragment.setLyricType(inspirationType);
        // Type 4 edits lyric, type 5 edits fire with fire_path, and type 6 edits lyric_dynamic;
        // only type 5 passes a path. Any other type still reaches setLyricType, but no content is
        // set.
        switch (inspirationType) {
            case 4:
                editorFragment.setLyricContentAndPath(uploadInfo.lyric, null);
                break;
            case 5:
                editorFragment.setLyricContentAndPath(uploadInfo.fire, uploadInfo.fire_path);
                break;
            case 6:
                editorFragment.setLyricContentAndPath(uploadInfo.lyric_dynamic, null);
                break;
        }
    }

    @Override
    protected void findViews() {
    }

    @Override
    protected void initViews() {
        showFragment(editorFragment);
    }

    @Override
    protected void addListeners() {
    }

    @Override
    protected void beginAction() {

    }

    @Override
    public void onLogicCallback(LogicResult result, int cmd) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uses add, not replace, into R.id.rl, so each call stacks another fragment. It is called
     * once, from initViews.
     */
    private void showFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.add(R.id.rl, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
