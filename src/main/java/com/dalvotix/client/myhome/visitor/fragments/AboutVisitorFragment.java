/*
 * Shows the visited user's profile as a single row in a sticky-nav recycler list. handleArguments
 * keeps the User from the arguments, initAdapter attaches a VisitorUserAdapter, and loadData
 * passes that user to updateUser, which replaces the adapter's data. A presenter is created, but
 * onLogicCallback acts on no request code, and the sticky and scroll hooks have empty bodies.
 */
package com.dalvotix.client.myhome.visitor.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.dalvotix.client.R;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.visitor.VisitorDokiPresenter;
import com.dalvotix.client.myhome.visitor.adapter.VisitorUserAdapter;
import com.dalvotix.client.widget.StickyNavLayout.RecycleViewForStickNav;

import java.util.ArrayList;
import java.util.List;

public class AboutVisitorFragment extends SingBaseSupportFragment {

    private RecycleViewForStickNav recyclerView;
    private VisitorUserAdapter adapter;
    /**
     * One-element list, reused on every updateUser call and handed to the adapter.
     */
    private List<User> users=new ArrayList<>();

    private int userId;
    private User user;

    @Override
    protected BaseLogic createLogic() {
        return createPresenter();
    }
    protected VisitorDokiPresenter createPresenter() {
        return new VisitorDokiPresenter(tag,this);
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    protected boolean isLazyLoad() {
        return false;
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        // The arguments must hold a Serializable User under the key User.
        user = (User) bundle.getSerializable("User");
        userId = user.getId();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_visitor_about, null);
    }

    @Override
    protected void initState2() {

    }

    @Override
    protected void initViews(View view) {
        recyclerView = (RecycleViewForStickNav) view.findViewById(R.id.recycle_stick_nav);
    }

    protected void initWidgets() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initAdapter() {
        adapter = new VisitorUserAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        updateUser(user);
    }

    public void updateUser(User user) {
        // The adapter is cleared even when the user is null, so a null user leaves the list empty.
        adapter.clearData();
        if (user != null) {
            // users is reused, so it is cleared before the add to keep exactly one row.
            users.clear();
            users.add(user);
            adapter.addData(users);
        }
    }

    public void onStickyTop() {

    }

    public void onStickyNormal() {

    }

    public void onScrollTop() {

    }

    public void onScrollBottom() {

    }

    @Override
    public void onLogicCallback(LogicResult result, int requestCode) {
        // No request code is handled; every callback returns at once.
        switch (requestCode) {
            default:
                return;
        }
    }
}
