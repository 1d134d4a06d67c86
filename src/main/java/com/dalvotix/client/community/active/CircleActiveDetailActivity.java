/*
 * Shows the detail page of one circle active. It reads the active id and an optional cover image
 * from the intent, asks CircleActiveDetailRequest for the detail, and binds the returned
 * CircleActive to the header, title, source group and collapsible memo text. Below the header, a
 * ViewPager holds two CircleActiveTabFragment pages that are kept in step with two radio buttons,
 * and the current page is handed to the ScrollableLayout helper as its scroll provider. Pull to
 * refresh is enabled only when that helper reports it is at the top, and a refresh reloads the
 * detail and the current page. Request results come back through onLogicCallback, keyed by tag.
 */
package com.dalvotix.client.community.active;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.zaltatro.common.share.HorizontalShareDialog;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.common.widget.ScrollableLayout;
import com.zaltatro.common.widget.VpSwipeRefreshLayout;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.community.dialogs.SendTypeDialog;
import com.dalvotix.client.community.active.entity.CircleActive;
import com.dalvotix.client.community.active.entity.event.ToSendEvent;
import com.dalvotix.client.community.active.request.CircleActiveDetailRequest;
import com.dalvotix.client.find.FriendsRelationship.event.RelationEvent;
import com.dalvotix.client.myhome.ui.adapter.FragmentListPagerAdapter;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ErrViewUtil;
import com.dalvotix.client.util.StatusBarHelper;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.LogoutDialog;

import java.util.ArrayList;

public class CircleActiveDetailActivity extends SingBaseCompatActivity {
    private ScrollableLayout scrollLayout;
    private ImageView coverImage;
    private VpSwipeRefreshLayout swipeRefresh;
    private SendTypeDialog sendDialog;

    private ViewGroup loadingLayout;
    private ErrViewUtil errViewUtil;

    /**
     * Intent extra keys. ACTIVE_ID carries an int that falls back to 0 when missing, and
     * ACTIVE_IMG carries a cover url that is shown before the detail arrives.
     */
    public static final String ACTIVE_ID = "active";
    public static final String ACTIVE_IMG = "subject_Img";
	private FrescoDraweeView headImage;
    private FrescoDraweeView blurBackground;
    /**
     * button to open the send dialog
     */
    private ImageView applyButton;
    /**
     * management actions, shown to managers only
     */
    private ViewGroup manageLayout;
    /**
     * the manage button to set this active to top
     */
    private TextView topButton;
    /**
     * the manage button to delete this active
     */
    private TextView deleteButton;
    private RadioButton heatRadio;
    private RadioButton newRadio;
    /** 选项卡容器 */
    private RadioGroup tabGroup;
    /**
     * the button to expand active content
     */
    private ImageView expandArrow;
    private View expandLayout;
    private TextView expandText;
    /**
     * the label showed in active detail;
     */
    private TextView titleText;
    /**
     * the label showed the detail content of active
     */
    private TextView contentText;
    private String subjectImg;
    /**
     * Sent with every request this page makes: load, join, leave, and the tab fragments'
     * setSortType.
     */
    private int activeId;
    private HorizontalShareDialog shareDialog;
    /**
     * Number of memo lines shown while collapsed. It is also the divisor used to derive a single
     * line height when expanding.
     */
    private int collapsedLines = 5;
    /**
     * Toggled on each expand click and reset to false every time the memo is bound.
     */
    private boolean expanded;
    /**
     * to show this active is form which group
     */
    private TextView personText;
    /**
     * the information ov circle active
     */
    private CircleActive activeInfo;
    /** confirm dialog for deleting the active */
    private LogoutDialog deleteDialog;
    /** Tab 页面 */
    private ArrayList<CircleActiveTabFragment> fragments;
    /** 最热Tab */
    private CircleActiveTabFragment heatFragment;
    /** 最新Tab */
    private CircleActiveTabFragment newFragment;
    private ViewPager viewPager;
    /**加载*/
    public static final int STATE_LOADING = 0;
    /**正常显示*/
    public static final int STATE_NORMAL = 1;
    /**加载异常*/
    public static final int STATE_ERROR = 2;
    private String tempText = "";
    	@Override
	protected BaseLogic creatLogic() {
		// Handlers below cast `logic` to CircleActiveDetailRequest, so the object returned here
		// must stay of that type.
		return loginOneKey();
	}
	
	protected CircleActiveDetailRequest loginOneKey(){	
		return new CircleActiveDetailRequest(TAG, this);
	}

	@Override
	protected void readIntentData(Intent intent) {
		readPlayIntentData();
		if (intent != null && intent.getExtras() != null) {
			// A missing extra gives 0, and the detail request is then sent with id 0.
			this.activeId = intent.getIntExtra(ACTIVE_ID,0);
			String img = intent.getStringExtra(ACTIVE_IMG);
			// An empty image extra leaves any earlier subjectImg in place.
			if (!TextUtils.isEmpty(img)) {
				this.subjectImg = img;
			}
		}
	}

	@Override
	protected boolean setNeedObserver() {
		return false;
	}

	@Override
	protected void initClass() {
		this.errViewUtil = new ErrViewUtil(this);
	}

	protected void loadCoverImage(String url){
		headImage.setCustomImgUrl(url);
		// One url feeds both the sharp head image and the blurred backdrop, whose alpha later
		// follows the scroll position.
		blurBackground.loadResizedImage(url, 25);
	}
	@Override
	protected int createContetntView() {
		return R.layout.activity_circle_active_detail;
	}

	@Override
	protected void findViews() {
		findLayerViews();
		viewPager = (ViewPager) this.findViewById(R.id.viewpager);
		tabGroup = (RadioGroup) this.findViewById(R.id.rg);
		newRadio = (RadioButton) this.findViewById(R.id.btu_new);
		heatRadio = (RadioButton) this.findViewById(R.id.btu_heat);
		expandArrow = (ImageView)this.findViewById(R.id.expand_view);
		expandLayout = this.findViewById(R.id.layout_expand_view);
		expandText = (TextView) this.findViewById(R.id.tv_expand);
		contentText = (TextView) this.findViewById(R.id.content);
		titleText = (TextView) this.findViewById(R.id.subject_title_tv);
		personText = (TextView) this.findViewById(R.id.subject_person_tv);
		headImage = (FrescoDraweeView) this.findViewById(R.id.iv_head);
		applyButton = (ImageView)this.findViewById(R.id.to_apply);
		scrollLayout = (ScrollableLayout) findViewById(R.id.sl_root);
		blurBackground = (FrescoDraweeView) this.findViewById(R.id.virtual);
		coverImage = (ImageView) findViewById(R.id.coverIv);
		swipeRefresh = (VpSwipeRefreshLayout) this.findViewById(R.id.swipeRefreshLayout);
		loadingLayout = (ViewGroup) this.findViewById(R.id.loadingLayout);
		manageLayout = (ViewGroup)this.findViewById(R.id.set_layout);
		topButton = (TextView)this.findViewById(R.id.set_top);
		deleteButton = (TextView) this.findViewById(R.id.set_delete);
	}
	
	@Override
	protected boolean setIsFragment() {
		return false;
	}

	@Override
	protected void initViews() {
		// Old fragments are removed before a fresh list is built, so pager indexes 0 and 1 always
		// map to newFragment and heatFragment.
		removeAllFragments();
		this.fragments = new ArrayList<CircleActiveTabFragment>();
		this.helpButton.setImageResource(R.drawable.circle_active_share);
		// Page 0 is the new tab, built with argument type 1. Page 1 is the heat tab, built with
		// type 0. The refresh switch and the radio listeners rely on this index order.
		newFragment = new CircleActiveTabFragment();
		Bundle arguments = new Bundle();
		arguments.putInt("type", 1);
        SingBaseSupportFragment.putPlayArgs(arguments, getPlayPage(), getPlaySource());
		newFragment.setArguments(arguments);
		newFragment.setSortType(this.activeId);
		fragments.add(newFragment);
		heatFragment = new CircleActiveTabFragment();
		Bundle heatBundle = new Bundle();
		heatBundle.putInt("type", 0);
        SingBaseSupportFragment.putPlayArgs(heatBundle, getPlayPage(), getPlaySource());
		heatFragment.setArguments(heatBundle);
		heatFragment.setSortType(this.activeId);
		fragments.add(heatFragment);
		viewPager.setAdapter(new FragmentListPagerAdapter<>(getSupportFragmentManager(),fragments));
		// The offscreen limit equals the page count, so both pages stay alive and refreshData
		// always reaches an existing fragment.
		viewPager.setOffscreenPageLimit(fragments.size());
		// The page opens on index 1, the heat tab.
		viewPager.setCurrentItem(1);
		coverImage.setAlpha(0.3f);
		this.titleView.setText("");
		this.backButton.setVisibility(View.VISIBLE);
		this.helpButton.setVisibility(View.VISIBLE);

		swipeRefresh.setColorSchemeColors(SkinManager.getInstance().getInteger(R.color.b_color_c8));
		swipeRefresh.setProgressViewEndTarget(false, 350);
		StatusBarHelper.setTranslucentStatusBar(getApplicationContext(), getWindow(), findViewById(R.id.title), null);
		
		// With a translucent status bar, the header loses the status bar height. For example, at
		// density 3 with a 72px bar, 160dp = 480px becomes 408px.
		if (StatusBarHelper.isStatusBar()) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ToolUtils.dip2px(getApplicationContext(), 160) - ToolUtils.getStatusBarHeight(getApplicationContext()));
			findViewById(R.id.header).setLayoutParams(layoutParams);
			
			FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			contentParams.topMargin = ToolUtils.dip2px(getApplicationContext(), 10);
			contentParams.leftMargin = contentParams.rightMargin = ToolUtils.dip2px(getApplicationContext(), 20);
			findViewById(R.id.subject_title_layout).setLayoutParams(contentParams);
		}
	}

	@Override
	protected void addListeners() {
        helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				// Sharing needs the loaded detail. The dialog is built once with the activeInfo of
				// that moment and then reused.
				if(activeInfo == null){
					return;
				}
				if(shareDialog==null){
					shareDialog = new HorizontalShareDialog(CircleActiveDetailActivity.this,activeInfo);
				}
				shareDialog.show();
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirm dialog is created lazily and only once. Its right button calls
				// join(activeId), and the outcome arrives in onLogicCallback.
				if(deleteDialog == null){
					deleteDialog = new LogoutDialog(CircleActiveDetailActivity.this);
					deleteDialog
						.setMessage("\u786e\u5b9a\u8981\u5220\u9664\u6539\u6d3b\u52a8\u5417?")
						.setCancelText("\u53d6\u6d88")
						.setExitText("\u786e\u5b9a")
						.setConfirmListener(new LogoutDialog.ConfirmListener() {
							@Override
							public void rightClick() {
								((CircleActiveDetailRequest) logic).join(activeId);
							}
						});
				}
				deleteDialog.show();
			}
		});
		
		// The top action calls leave(activeId) at once, with no confirmation step.
		topButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((CircleActiveDetailRequest) logic).leave(activeId);
			}
		});
		
		// The same path runs from ToSendEvent, so both entry points share the login and detail
		// checks.
		applyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goPhoneLogin();
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		

		// Pager and radios drive each other. Selecting a page checks its radio, and that radio's
		// listener sets the same page again, which leaves the pager where it is.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
                switch (position) {
				case 0:
					newRadio.setChecked(true);
					break;
                case 1:
                    heatRadio.setChecked(true);
                	break;
				default:
					break;
                }
				selectTab(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		scrollLayout.setOnScrollListener(new ScrollableLayout.OnScrollListener() {
            @Override
            public void onScrolled(int currentY, int maxY) {
                KGLog.d("StyleSongsActivity", "currentY:" + currentY + "   maxY:" + maxY);
                // The backdrop fades in with scroll depth. For example, currentY 150 of maxY 300
                // gives alpha 0.5.
                float progress = (float) currentY / maxY;
                blurBackground.setAlpha(progress);

                // While a refresh is running, the enabled state is left alone.
                if (swipeRefresh.isRefreshing()) {
                    return;
                }
                // Refresh can only be re-enabled at the outer top, and even then
                // updateRefreshEnabled defers to the helper's isAtTop.
                if (currentY == 0) {
                	updateRefreshEnabled();
                } else {
                    swipeRefresh.setEnabled(false);
                }
            }
        });
		newRadio.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton btu, boolean check) {
				if (check) {
					viewPager.setCurrentItem(0);
				}

			}
		});

		heatRadio.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton btu, boolean check) {
				if (check) {
					viewPager.setCurrentItem(1);
				}

			}
		});
		
		this.expandLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is flipped first, so below it names the target state: true means
				// expanding.
				expanded = !expanded;
				// Any running height animation is stopped so that startValue is the height
				// currently on screen.
				contentText.clearAnimation();
                final int deltaValue;
                int startValue = contentText.getHeight();
				KGLog.d("zdzdzd","content.getLineCount():" + contentText.getLineCount());
				KGLog.d("zdzdzd","content.getLineHeight():" + contentText.getLineHeight());

				KGLog.d("zdzdzd","18dp:" + DisplayUtil.dip2px(CircleActiveDetailActivity.this,18f));

				KGLog.d("zdzdzd","content.getHeight():" + contentText.getHeight());
				KGLog.d("zdzdzd"," findViewById(R.id.layout1).getHeight():" + findViewById(R.id.layout1).getHeight());
				KGLog.d("zdzdzd"," findViewById(R.id.layout2).getHeight():" + findViewById(R.id.layout2).getHeight());
				KGLog.d("zdzdzd"," findViewById(R.id.layout3).getHeight():" + findViewById(R.id.layout3).getHeight());

				// Line height is the current height divided by the lines it holds. Collapsed,
				// 100px over 5 lines gives 20px. Expanded, 240px over 12 lines gives 20px.
				int lineHeight = startValue / (expanded?collapsedLines:contentText.getLineCount());
				KGLog.d("zdzdzd"," findViewById(R.id.layout3).getHeight():" + findViewById(R.id.layout3).getHeight());
				if (expanded) {// to expand the content rather than collapse it
					// The delta grows the view to the full text. With 12 lines at 20px from 100px:
					// 12*20-100 = 140, so the height animates from 100 to 240.
					deltaValue = contentText.getLineCount() * lineHeight - startValue;
					RotateAnimation roate = new RotateAnimation(0.0f, 180.f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					roate.setDuration(350);
					roate.setFillAfter(true);
					expandArrow.startAnimation(roate);
					expandText.setText("\u6536\u8d77");
				} else {
					// The delta shrinks the view back to collapsedLines. From 240px at 20px per
					// line: 5*20-240 = -140.
					deltaValue = collapsedLines * lineHeight - startValue;
					RotateAnimation roate = new RotateAnimation(
							180.0f, 0.f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					roate.setDuration(350);
					roate.setFillAfter(true);
					expandArrow.startAnimation(roate);
					expandText.setText("\u5c55\u5f00");
				}
				// Each frame sets the height to startValue plus delta scaled by the interpolated
				// time from 0 to 1. For example, halfway through the 140px expansion gives 100+70
				// = 170.
				Animation animation = new Animation() {
					@Override
					protected void applyTransformation(float itp, Transformation t) {
						int h = (int) (startValue + deltaValue * itp);
						contentText.setHeight(h);
					}
				};
				animation.setDuration(350);
				contentText.startAnimation(animation);
			}
		});
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Without network, the spinner is stopped at once so it does not hang.
				if(!ToolUtils.checkNetwork(CircleActiveDetailActivity.this)){
					showToast(getString(R.string.err_no_net));
					stopRefresh();
					return;
				}
				if(fragments == null || fragments.isEmpty()){
					return ;
				}
				// With refresh set to true, the content stays visible and the loading overlay
				// stays hidden. Only the current tab reloads alongside the detail.
				getSubjectDetail(true);
				int index = viewPager.getCurrentItem();
				switch(index){
				case 0:
					newFragment.refreshData();
					break;
				case 1:
					heatFragment.refreshData();
					break;
				}
			}
		});
		// All three error callbacks do the same thing: check the network, then reload with the
		// full loading overlay and the content view shown.
		errViewUtil.setErrCallback(new ErrViewUtil.ErrCallback() {
			@Override
			public void onNoWifiClick() {
				if(!ToolUtils.checkNetwork(CircleActiveDetailActivity.this)){
					showToast(getString(R.string.err_no_net));
					return;
				}
				
				getSubjectDetail(false);
				errViewUtil.showContent();
				loadingLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNetOrServerErrClick() {
				if(!ToolUtils.checkNetwork(CircleActiveDetailActivity.this)){
					showToast(getString(R.string.err_no_net));
					return;
				}
                
				getSubjectDetail(false);
				errViewUtil.showContent();
				loadingLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNoDataClick() {
				if(!ToolUtils.checkNetwork(CircleActiveDetailActivity.this)){
					showToast(getString(R.string.err_no_net));
					return;
				}
                
				getSubjectDetail(false);
				errViewUtil.showContent();
				loadingLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Opens the send dialog for this active; requires login.
	 */
	private void goPhoneLogin() {
		// A user who is not logged in is sent to toLogin and no dialog opens. The dialog also
		// waits until the detail has loaded.
		if(!MyApplication.getInstance().isLogin){
			toLogin();
			return;
		}
		if(activeInfo == null){
			return;
		}
		// The dialog is created once, but the active and its source block are set again before
		// every show, so it reflects the latest detail.
		if(this.sendDialog == null){
			this.sendDialog = new SendTypeDialog(this, 1);
		}
		sendDialog.setCircleActive(activeInfo);
		sendDialog.setDetailEntity(activeInfo.getSource_block());
		sendDialog.show();
	}

	@Override
	protected void beginAction() {
		// The intent's cover is shown right away. bindActive replaces it with the detail's image
		// later.
		if (!TextUtils.isEmpty(subjectImg)) {
			loadCoverImage(subjectImg);
		}
        // This uses fragments, so it depends on initViews having built the pager first. The scroll
        // provider is set even when there is no network.
        scrollLayout.getHelper().setProvider(fragments.get(viewPager.getCurrentItem()));
		if (!ToolUtils.checkNetwork(this)) {
			errViewUtil.showNoWifi();
			loadingLayout.setVisibility(View.GONE);
			return;
		}
		getSubjectDetail(false);
		
	}
	
	/**
     * Execute request.
     * @param refresh
     */
    public void getSubjectDetail(boolean refresh) {
        // A first load or retry shows the loading overlay and the content view. A pull refresh
        // skips both.
        if (!refresh) {
            this.loadingLayout.setVisibility(View.VISIBLE);
            this.errViewUtil.showContent();
        }
        ((CircleActiveDetailRequest) logic).loadDetail(this.activeId);
    }
	
	@Override
	public void onLogicCallback(LogicResult logicResult, int requestTag) {
		// Tag 1 stores and binds the detail. Tag 2 stops the spinner and shows no-data only when
		// no detail was ever loaded; otherwise it keeps the page and toasts any message. Tag 3
		// toasts and closes the page. Tags 4 and 6 toast the server message, and tag 5 shows a
		// fixed toast.
		switch(requestTag){
		case 1:
			activeInfo = (CircleActive)logicResult.getReturnObject();
			bindActive(activeInfo);
			break;
		case 2:
			stopRefresh();
			if(this.activeInfo == null){
        		errViewUtil.showNoData(logicResult.getMessage());
        		goPasswordLogin();
            	swipeRefresh.setEnabled(false);
        	}else{
        		if(!TextUtils.isEmpty(logicResult.getMessage())){
        			showToast(logicResult.getMessage());
        		}
        	}
			break;
		case 3:
			showToast("\u6d3b\u52a8\u5220\u9664\u6210\u529f");
			this.finish();
			break;
		case 4:
			showToast(logicResult.getMessage());
			break;
		case 5:
			showToast("\u6210\u529f\u5c06\u8be5\u6d3b\u52a8\u7f6e\u9876");
			break;
		case 6:
			showToast(logicResult.getMessage());
			break;
		}
	}
	/**
	 * hides the loading layout and the expand button
	 */
	private void goPasswordLogin(){
		// Called when nothing is loaded, so the error view is not covered by the loading overlay
		// or an expand control.
		loadingLayout.setVisibility(View.GONE);
		expandLayout.setVisibility(View.GONE);
	}
	/**
	 * to bind circle active
	 * @param active
	 */
	private void bindActive(CircleActive active){
		// The manage actions are shown when isIs_manager is true. Nothing here hides them again.
		if(active.isIs_manager()){
			manageLayout.setVisibility(View.VISIBLE);
		}
		this.errViewUtil.showContent();
    	loadingLayout.setVisibility(View.GONE);
    	stopRefresh();
		// Title, source, memo and cover are bound only when the source block is present. Without
		// it, only the overlay and spinner states change.
		if(active!=null&&active.getSource_block()!=null){
			this.titleText.setText(String.format("#%s#", active.getTitle()));
			this.personText.setText(String.format("\u6765\u81ea:%s\u5708\u5b50", active.getSource_block().getGroup_name()));
			this.contentText.setVisibility(View.VISIBLE);
			this.contentText.setText("\u7b80\u4ecb\uff1a"+active.getMemo());
			// getLineCount returns 0 until the text has been laid out, so the check is retried
			// every 100ms until lines exist. Then the memo is capped at collapsedLines and the
			// expand control appears only if there are more lines than that.
			contentText.post(new Runnable() {
				@Override
				public void run() {
					if(contentText.getLineCount() == 0){
						contentText.postDelayed(this, 100);
						return;
					}
					contentText.setMaxLines(collapsedLines);
					contentText.requestLayout();
					expandLayout.setVisibility(contentText.getLineCount() > collapsedLines ? View.VISIBLE : View.GONE);
					loadingLayout.setVisibility(View.GONE);
					expandText.setText("\u66f4\u591a");
					// The expand state is reset so that the next click expands, matching the
					// freshly capped text.
					expanded = false;
				}
			});
			// The detail's image replaces any cover taken from the intent.
			loadCoverImage(active.getImg());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		tempText = "";
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void stopRefresh() {
		this.swipeRefresh.setRefreshing(false);
	}

	public void onEventMainThread(RelationEvent event) {
		// Event type 8 closes this page; any other type is ignored.
		if(event.type == 8){
			finish();
		}
	}
	
	public void onEventMainThread(ToSendEvent event){
		goPhoneLogin();
	}

	/**
	 * 切换TAB后更新滚动容器与下拉刷新状态
	 * 
	 * @param index
	 */
	private void selectTab(int index) {
        // The scroll helper must track the visible page, or isAtTop would answer for the hidden
        // tab.
        scrollLayout.getHelper().setProvider(fragments.get(index));
        updateRefreshEnabled();
	}

	private void updateRefreshEnabled() {
    	// Refresh is enabled only at the top. There, the layout is also told not to intercept
    	// touches, so the pull gesture reaches the refresh view.
    	if (this.scrollLayout.getHelper().isAtTop()) {
    		swipeRefresh.setEnabled(true);
    		scrollLayout.requestDisallowInterceptTouchEvent(true);
    		return;
        }
        swipeRefresh.setEnabled(false);
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded only if the send dialog was opened at least once; otherwise they
		// are dropped.
		if(this.sendDialog!=null){
			this.sendDialog.onSendResult(requestCode, resultCode, data);
		}
	}
}
