/*
 * Abstract base for friend and follow list fragments that fixes shared settings: a
 * LinearLayoutManager, no login requirement and no player registration. Its layout ID 0, null
 * adapter and empty requestData give no list content, so a subclass has to override them.
 */
package com.dalvotix.client.find.FriendsRelationship;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragment;

/**
 * 关注好友基类
 */
public abstract class BaseFriendFragment<L extends ListLogic<O>, O, A extends RecyclerView.Adapter>
		extends TDataListFragment<L, O, A> {
	@Override
	protected void initListeners() {
		// Only delegates to the parent; subclasses adding listeners should still call super.
		super.initListeners();
	}

	@Override
	protected RecyclerView.LayoutManager createLayoutManager() {
		// With this constructor, LinearLayoutManager lays out items vertically.
		return new LinearLayoutManager(getActivity());
	}

	@Override
	protected boolean requiresLogin() {
		return false;
	}

	@Override
	protected int layoutId() {
		return 0;
	}

	@Override
	protected A createAdapter() {
		return null;
	}

	@Override
	protected void requestData() {
	}

	@Override
	protected boolean shouldRegisterPlayer() {
		return false;
	}
}
