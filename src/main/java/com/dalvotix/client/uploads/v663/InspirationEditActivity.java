/*
 * Opens an editor screen for one lyric field of an upload. It reads an UploadInfo and a type code
 * from the launching intent, builds a LyricEditFragment loaded with the lyric text that the type
 * selects, and adds it into the layout container. initClass depends on readIntentData having
 * already set uploadInfo and type, and initViews depends on initClass having created the fragment.
 */
package com.dalvotix.client.uploads.v663;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.framework.upload.provider.UploadInfo;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;

import java.io.Serializable;

public class InspirationEditActivity extends SingBaseCompatActivity {

    private LyricEditFragment editFragment;
    private UploadInfo uploadInfo;
    private int type;

    @Override
    protected BaseLogic creatLogic() {
        // loginOneKey returns null, so this activity supplies no logic object.
        return loginOneKey();
    }

    @Override
    protected void readIntentData(Intent intent) {
        Serializable info = intent.getSerializableExtra("info");
        // finish() does not end this method, so with a missing "info" extra the cast below yields
        // null and initClass later skips loading lyric data.
        if (info == null) {
            showToast("歌曲信息传递错误");
            finish();
        }
        uploadInfo = (UploadInfo) info;
        // A missing "type" extra defaults to 4, which loads the plain lyric.
        type = intent.getIntExtra("type", 4);
    }

    protected TemplateListLoader loginOneKey() {
        return null;
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_inspiration;
    }

    @Override
    protected void initClass() {
        editFragment = new LyricEditFragment();
        // The fragment gets its type even when uploadInfo is null and no lyric data follows.
        editFragment.setType(type);
        if (uploadInfo == null) {
            return;
        }

        // 4: lyric, 5: fire lyric with its path, 6: dynamic lyric
        switch (type){
            // A type outside 4 to 6 matches no case and leaves the fragment with no lyric data.
            case 6:
                editFragment.setLyricData(uploadInfo.lyric_dynamic, null);
                break;
            case 4:
                editFragment.setLyricData(uploadInfo.lyric, null);
                break;
            case 5:
                editFragment.setLyricData(uploadInfo.fire, uploadInfo.fire_path);
                break;
        }

    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void initViews() {
        addFragment(editFragment);
    }

    @Override
    protected void addListeners() {

    }

    @Override
    protected void beginAction() {

    }

    @Override
    public void onLogicCallback(LogicResult result, int taskid) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void addFragment(Fragment fragment) {
        // The fragment is tagged with its simple class name, here "LyricEditFragment", so it can
        // be found by that tag.
        prepareFragmentTransaction(fragment)
                .add(R.id.rl, fragment, fragment.getClass().getSimpleName()).commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

}
