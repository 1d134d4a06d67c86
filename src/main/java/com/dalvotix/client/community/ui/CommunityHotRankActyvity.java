/*
 * Shows three rank pages for one community, linked to a tab indicator. Each page is a
 * CommunityHotRankFragment built with the entity from the intent and a rank index of 1, 2 or 3.
 * Page selections are reported to CommunityStats. The rules button opens a CommunityRuleDialog
 * filled with strings from loadRankTabs; beginAction requests these up front, and the button
 * requests them again if they have not arrived. When the user is logged in and the entity's
 * is_attend is 1, getUserInfo fetches the user profile, caches it and hands it to every page.
 */
package com.dalvotix.client.community.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.parser.SongParser;
import com.dalvotix.client.community.dialogs.CommunityRuleDialog;
import com.dalvotix.client.community.list.CommunityHotRankRequest;
import com.dalvotix.client.community.entity.CmyInfoListDetailEntity;
import com.dalvotix.client.community.CommunityStats;
import com.dalvotix.client.community.fragments.CommunityHotRankFragment;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.ui.adapter.FragmentListPagerAdapter;
import com.dalvotix.client.myhome.visitor.MyHomeApi;
import com.dalvotix.client.util.magicIndicator.MagicIndicatorHelper;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import net.lucode.hackware.magicindicator.MagicIndicator;

import org.json.JSONObject;

public class CommunityHotRankActyvity extends SingBaseCompatActivity {
	/**
	 * Tab labels in page order; their count also sets the offscreen page limit.
	 */
	private String[] tabTitles = {"日榜", "周榜", "总榜"};
	private ViewPager viewPager;
	protected TextView helpView;
	private MagicIndicator magicIndicator;
	private ArrayList<CommunityHotRankFragment> fragments;
	private CmyInfoListDetailEntity entity;
	private LoadingDialog loadingDialog;
	/**
	 * Null until action 4 delivers the titles; goPhoneLogin does nothing while it is null.
	 */
	private String[] rankTitles;
	/**
	 * Built once, on first show, so later calls reuse the rules from the first rankTitles.
	 */
	private CommunityRuleDialog rankDialog;


	@Override
	protected BaseLogic creatLogic() {
		return loginOneKey();
	}

	@Override
	protected void initClass() {
	}

	@Override
	protected boolean setIsFragment() {
		return false;
	}

	@Override
	protected boolean setNeedObserver() {
		return false;
	}

	protected CommunityHotRankRequest loginOneKey() {
		return new CommunityHotRankRequest(TAG, this);
	}

	@Override
	protected int createContetntView() {
		return R.layout.activity_community_hot_rank;
	}

	@Override
	protected void readIntentData(Intent intent) {
		entity = (CmyInfoListDetailEntity) intent.getSerializableExtra("key_entity");
	}

	@Override
	protected void findViews() {
		titleView = (TextView) findViewById(R.id.client_layer_title_text);
		backButton = (ImageView) findViewById(R.id.client_layer_back_button);
		helpView = (TextView) findViewById(R.id.client_layer_help_button);
		magicIndicator = (MagicIndicator) findViewById(R.id.rg_title_common);
		viewPager = (ViewPager) findViewById(R.id.vp);

	}

	@Override
	protected void initViews() {
		titleView.setText("红人榜");
		backButton.setVisibility(View.VISIBLE);
		helpView.setVisibility(View.VISIBLE);
		helpView.setText("规则");
		// With three pages and a limit of three, all fragments stay alive, so the updateUser loop
		// in getUserInfo also reaches pages not on screen.
		viewPager.setOffscreenPageLimit(tabTitles.length);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		helpView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Titles are not loaded yet. The loading dialog marks that the user is waiting,
				// and the action 4 handler opens the rules once they arrive.
				if (rankTitles == null) {
					loadingDialog = new LoadingDialog(CommunityHotRankActyvity.this);
					loadingDialog.show();
					((CommunityHotRankRequest) logic).loadRankTabs();
					return;
				}
				goPhoneLogin();
			}
		});

		fragments = new ArrayList<>();
		// The rank index is the page position plus one, matching the order of tabTitles.
		fragments.add(CommunityHotRankFragment.newInstance(entity, 1));
		fragments.add(CommunityHotRankFragment.newInstance(entity, 2));
		fragments.add(CommunityHotRankFragment.newInstance(entity, 3));
		viewPager.setAdapter(new FragmentListPagerAdapter<>(getSupportFragmentManager(), fragments));
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Reports the zero-based page index.
				CommunityStats.reportCircleRank(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// ViewPager does not call onPageSelected for the initial page, so page 0 is reported here
		// by hand.
		CommunityStats.reportCircleRank(0);
		MagicIndicatorHelper.init(30,14,this,magicIndicator,viewPager,Arrays.asList(tabTitles));
	}

	@Override
	protected void addListeners() {
		titleView.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void beginAction() {
		getUserInfo();
		((CommunityHotRankRequest) logic).loadRankTabs();
	}

	@Override
	public void onLogicCallback(LogicResult res, int action) {
		switch (action) {
			case 4:
				rankTitles = (String[]) res.getReturnObject();
				// A non-null dialog means the user tapped the rules button before the titles came,
				// so the rules are shown now. Titles from the beginAction request alone are only
				// stored.
				if (loadingDialog != null) {
					loadingDialog.cancel();
					goPhoneLogin();
				}
				break;
			case 5:
				// The failure message is shown only if the user has waited on the dialog. A failed
				// background load stays silent, and the button will request again.
				if (loadingDialog != null) {
					loadingDialog.cancel();
					if (!TextUtils.isEmpty(res.getMessage())) {
						showToast(res.getMessage());
					}
				}
				break;
		}
	}

	private void goPhoneLogin() {
		if (rankTitles == null)
			return;
		if (rankDialog == null) {
			rankDialog = new CommunityRuleDialog(CommunityHotRankActyvity.this);
			rankDialog.showRules(rankTitles);
		}
		rankDialog.show();
	}

	public void getUserInfo() {
		// Skipped unless the user is logged in and the entity's is_attend is 1; entity must be
		// non-null here.
		if (MyApplication.getInstance().isLogin && entity.getIs_attend() == 1) {
			MyHomeApi.getInstance().getUserInfo(new JsonResponseListener2() {

				@Override
				public void onResponseJson(JSONObject j, int id) {
					// Needs a standard success result and a non-empty data object. Anything else,
					// and every error response, leaves the pages unchanged.
					if (ResponseParser.getInstance().parseStandard(j).isSuccess()) {
						JSONObject opponent = j.optJSONObject("data");
						if (opponent == null || opponent.length() == 0)
							return;
						else {
							final User user = SongParser.parseUser(opponent);
							com.dalvotix.client.database.UserCache udbc = new com.dalvotix.client.database.UserCache(
									getApplicationContext(),
									"client_user_cache8");
							udbc.saveUser(user);
							// Posting on viewPager runs the fragment updates on the main thread,
							// after the user has been cached.
							viewPager.post(new Runnable() {
								@Override
								public void run() {
									for (Iterator<CommunityHotRankFragment> iterator = fragments.iterator(); iterator.hasNext(); ) {
										CommunityHotRankFragment f = iterator.next();
										f.updateUser(user);
									}
								}
							});
						}
					}
				}

				@Override
				public void onErrorResponse(VolleyError error, int id) {
				}
			}, UserApi.getUserId(), 0, TAG);
		}
	}
}
