/*
 * Shows a user's genre and self-introduction, taken from a User object passed in the fragment
 * arguments. It makes no requests: the presenter is null and the loading and callback methods are
 * empty. The views are filled in during initListeners, and an error view appears when there is
 * nothing to show.
 */
package com.dalvotix.client.myhome.visitor.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.zaltatro.common.widget.ScrollableViewHelper;
import com.dalvotix.client.R;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.visitor.VisitorPresenter;

public class UserInfoFragment extends SingBaseSupportFragment implements ScrollableViewHelper.ScrollableViewProvider {

    private User user;
    private TextView styleTextView;
    private TextView memoTextView;
    private View errorView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_info;
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    @Override
    protected BaseLogic createLogic() {
        return createPresenter();
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        // Reads the User stored under "com.dalvotix.client.userInfo". It stays null if absent,
        // which leads straight to the error view.
        user = (User) arguments.getSerializable("com.dalvotix.client.userInfo");
    }

    @Override
    protected void initViews(View rootView) {
        styleTextView = (TextView) rootView.findViewById(R.id.styleTv);
        memoTextView = (TextView) rootView.findViewById(R.id.memoTv);
        errorView = rootView.findViewById(R.id.errorLayout);
    }

    @Override
    protected void initListeners() {
        if (user != null) {
            User.MusicianSttleInfo musicianSttleInfo = user.getMusicianSttleInfo();
            if (musicianSttleInfo != null) {
                if (musicianSttleInfo.getGenre() != null && !musicianSttleInfo.getGenre().isEmpty()) {
                    // Only the first genre's name is shown.
                    styleTextView.setText("流派风格：" + musicianSttleInfo.getGenre().get(0).getName());
                    styleTextView.setVisibility(View.VISIBLE);
                } else {
                    styleTextView.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(musicianSttleInfo.getIntro())) {
                    memoTextView.setText("个人介绍：" + musicianSttleInfo.getIntro());
                } else {
                    // An empty intro only hides the memo view and leaves its text as it was.
                    memoTextView.setVisibility(View.GONE);
                }
            } else {
                styleTextView.setText("");
                memoTextView.setText("");
                styleTextView.setVisibility(View.GONE);
                memoTextView.setVisibility(View.GONE);
            }
            // The error view is chosen from the two texts being empty, not from their visibility.
            if (TextUtils.isEmpty(styleTextView.getText()) && TextUtils.isEmpty(memoTextView.getText())) {
                errorView.setVisibility(View.VISIBLE);
            } else {
                errorView.setVisibility(View.GONE);
            }
        } else {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initAdapter() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onLogicCallback(LogicResult result, int logicId) {

    }

    protected VisitorPresenter createPresenter() {
        // Returns null, so createLogic gives this fragment no presenter.
        return null;
    }

    @Override
    public View getScrollableView() {
        // The fragment's whole root view serves as the scrollable view.
        return getView();
    }

    @Override
    protected void initState2() {

    }
}
