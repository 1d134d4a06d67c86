/*
 * Shows one user's posts by hosting a CommunityMyPostFragment inside the R.id.content container.
 * The user comes from the KEY_USER extra or, if that is absent, from the stored UserSign; with
 * neither, the activity finishes. initViews passes from=1, the play page and source, and the user
 * to the fragment.
 */
package com.dalvotix.client.community;

import android.content.Intent;
import android.os.Bundle;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.dalvotix.client.R;
import com.dalvotix.client.community.list.CircleApplyList;
import com.dalvotix.client.model.User;
import com.dalvotix.client.model.UserSign;
import com.dalvotix.client.util.ToolUtils;

public class MyPostActivity extends SingBaseCompatActivity {
    /**
     * Intent extra key; its value is read back as a Serializable User.
     */
    public static final String KEY_USER = "key_user";
    private User user;

    @Override
    protected BaseLogic creatLogic() {
        return createPostLogic();
    }

    protected CircleApplyList createPostLogic() {
        return new CircleApplyList(TAG, this);
    }

    @Override
    public void onLogicCallback(LogicResult message, int code) {

    }


    @Override
    protected void readIntentData(Intent intent) {
        readPlayIntentData();
        user = (User) intent.getSerializableExtra(KEY_USER);
        if(user==null){
            // No user was passed in, so it falls back to the user inside the saved UserSign.
            UserSign userSign= ToolUtils.loadObjectFromFile(this, "");
            if(userSign!=null){
                user=userSign.getUser();
            }else {
                // With no user from either source, the activity closes instead of showing posts.
                finish();
                return;
            }
        }
    }

    @Override
    protected void findViews() {
        findLayerViews();
    }

    @Override
    protected void initViews() {
        titleView.setText("贴子");
        Bundle bundle = new Bundle();
        // Bundle keys handed to the fragment: "from" set to 1 and "User" holding the resolved
        // user.
        bundle.putInt("from", 1);
        SingBaseSupportFragment.putPlayArgs(bundle, getPlayPage(), getPlaySource());
        bundle.putSerializable("User", user);
        CommunityMyPostFragment f2 = new CommunityMyPostFragment();
        f2.enableOverTop(true);
        f2.setArguments(bundle);
        // replace puts this fragment in place of whatever already occupies R.id.content.
        getSupportFragmentManager().beginTransaction().replace(R.id.content,f2).commit();
        getSupportFragmentManager().beginTransaction().show(f2);
    }


    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    @Override
    protected void addListeners() {

    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected void beginAction() {
        bindLayerViews();
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_community_my_post;
    }

    @Override
    protected void initClass() {

    }
}
