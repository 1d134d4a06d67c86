/*
 * Shows another user's home page: a pull-to-zoom header bound by a VisitorPresenter, above a
 * footer pager of per-user tabs with a sliding cursor and a bottom message bar. Results arrive in
 * onMessage as integer codes; the user record and a config flag each set a flag, and once both are
 * set loadUserPage builds the fragment list, the pager adapter and the tab menu. Until then the
 * footer holds loadingErrorView, whose stubs are inflated when an error, empty or tip state must
 * be shown. Footer page scrolls drive tab colors, the cursor and the height of the bottom bar.
 * PlaybackHelper follows the activity's pause, resume and destroy calls.
 */
package com.dalvotix.client.myhome.visitor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BasePresenter;
import com.jalratia.wsing.base.ResultMessage;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.zaltatro.framework.component.log.Logger;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.FrescoUtil;
import com.dalvotix.client.util.NoDataViewUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.HackyViewPager;
import com.dalvotix.client.widget.MoveCursorForALL;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import midevik.XMideVik;
import midevik.MideVik;

/**
 * The activity's own page-change callbacks change the header gradient alpha and the pull root's
 * child-move flag; they are separate from the anonymous listener that initFooterPager sets on the
 * footer pager.
 */
public class VisitorActivityOld_201705 extends SingBaseCompatActivity implements ViewPager.OnPageChangeListener,NoDataViewUtils.RequestDataCallBack{
	/**
	 * Passed to VisitorSongPresenter as its tag.
	 */
	public final String className = getClass().getSimpleName();
	
	private MideVik mideVik;
	private XMideVik pullRootView;
	private MoveCursorForALL cursorView;
	private ViewGroup bottomView;
	private int userId;
	private User user;
	
	/**
	 * Created in initData and separate from mPresenter, the VisitorSongPresenter returned by
	 * createBasePresenter; this one binds the header, the user and the data load.
	 */
	private VisitorPresenter presenter;
	
	/**
	 * Null until loadUserPage runs. The order is works, an optional UGC page at index 1, song
	 * list, then the message board as the last page, which the touch and bottom-bar code find by
	 * index size - 1.
	 */
	private ArrayList<SingBaseSupportFragment> fragments;
	/**
	 * Chooses both the extra fragment and the four-label tab set, so the tab count and the page
	 * count stay equal.
	 */
	private boolean showUgcTab;

	/**
	 * Read from the intent; when true, page 1 opens as soon as the pages are built.
	 */
	private boolean goToUgc = false;
	/**
	 * Set in initView to 9/14 of the screen width.
	 */
	private int headerHeight = 0;
	/** 底部栏展开时的高度 */
	private int minMenuHeight;
	/**
	 * Made from the no-data stub on the first error code and reused afterwards, because a ViewStub
	 * can be inflated only once.
	 */
	private NoDataViewUtils noDataViewUtils;
	private PlaybackHelper playbackHelper;
	/**
	 * Both must be true before loadUserPage runs, whichever result arrives first.
	 */
	private boolean userLoaded,configLoaded;
	/**
	 * Placeholder menu view in the footer; loadUserPage replaces it with the tab menu.
	 */
	private View loadingErrorView;
	
	protected VisitorSongPresenter createPresenter() {
		return new VisitorSongPresenter(className, this);
	}

	@Override
	public void onMessage(ResultMessage data, int type) {
		// 100001 carries the user, 10070 the config flag, and 33000 to 33003 server error, network
		// error, empty data and empty data with a server message.
		switch (type) {
		case 100001:
			if (data.getReturnObject() instanceof User) {
				user = (User) data.getReturnObject();
				userLoaded = true;
				// A logged-in user looking at their own id only asks the song presenter for self
				// info; that branch does not call loadIfReady here.
				if(MyApplication.getInstance().isLogin && user.getId() == UserApi.getUserId()){
					((VisitorSongPresenter) mPresenter).loadSelfInfo();
				}else{
					// For another user the page is built once the config flag has also arrived.
					loadIfReady();
					((VisitorSongPresenter) mPresenter).loadUser(String.valueOf(user.getId()));
				}
			}
			break;
			
		case 10070:
			configLoaded = true;
			// An arg1 of 1 turns the UGC tab on; any other value leaves it off.
			showUgcTab = data.getArg1() == 1;
			loadIfReady();
			break;
			
		// Every error case inflates the stub on first use and shows the head tips at full size
		// before choosing its message.
		case 33000:
			//服务器错误
			if (noDataViewUtils == null) {
				ViewStub stub = (ViewStub) 	loadingErrorView.findViewById(R.id.no_data_layout);
				View view = stub.inflate();
				noDataViewUtils = new NoDataViewUtils(view, this);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				noDataViewUtils.showHeadTips(lp);
			}else{
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				noDataViewUtils.showHeadTips(lp);
			}
			noDataViewUtils.showServerError(null);
			break;
		case 33001:
			if (noDataViewUtils == null) {
				ViewStub stub = (ViewStub) 	loadingErrorView.findViewById(R.id.no_data_layout);
				View view = stub.inflate();
				noDataViewUtils = new NoDataViewUtils(view, this);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				noDataViewUtils.showHeadTips(lp);
			}else{
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				noDataViewUtils.showHeadTips(lp);
			}
			// Picks the no-network view when ToolUtils.checkNetwork fails, otherwise the
			// network-error view.
			if(!ToolUtils.checkNetwork(this)){
				noDataViewUtils.showNoNet(null);
			}else{
				noDataViewUtils.showNetError(null);
			}
			break;
		case 33002:
			//没有数据
			if (noDataViewUtils == null) {
				ViewStub stub = (ViewStub) 	loadingErrorView.findViewById(R.id.no_data_layout);
				View view = stub.inflate();
				noDataViewUtils = new NoDataViewUtils(view, this);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				noDataViewUtils.showHeadTips(lp);
			}else{
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				noDataViewUtils.showHeadTips(lp);
			}
			noDataViewUtils.showNoData(null, "暂无数据");
			break;
		case 33003:
			if (noDataViewUtils == null) {
				ViewStub stub = (ViewStub) 	loadingErrorView.findViewById(R.id.no_data_layout);
				View view = stub.inflate();
				noDataViewUtils = new NoDataViewUtils(view, this);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				noDataViewUtils.showHeadTips(lp);
			}else{
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				noDataViewUtils.showHeadTips(lp);
			}
			// Uses the server's message when it is non-empty, else the default empty-data text.
			if(!TextUtils.isEmpty(data.getMessage())){
				noDataViewUtils.showNoData(null, data.getMessage());
			}else{
				noDataViewUtils.showNoData(null, "暂无数据");
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void handleIntent(Intent intent) {
		if(null != intent){
			// userId falls back to 0 when the extra is absent.
			userId = intent.getIntExtra("com.dalvotix.client.userId", 0);
			// getSerializable returns null when the key is missing, so user may stay null until
			// code 100001 arrives.
			user = (User) intent.getExtras().getSerializable("com.dalvotix.client.userInfo");
			goToUgc = intent.getExtras().getBoolean("go_to_ugc");
			Logger.debug("个人主页 userId：" + userId);
		}
	}

	@Override
	protected BasePresenter createBasePresenter() {
		return createPresenter();
	}

	@Override
	protected boolean isTranslucent() {
		return false;
	}

	@Override
	protected boolean needBackButton() {
		return true;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.visitor_activity;
	}

	@Override
	protected void initData() {
		// 50dp in pixels, the full height of the bottom bar on the message board page.
		minMenuHeight = ToolUtils.dip2px(this, 50);
		playbackHelper = new PlaybackHelper();
		presenter = new VisitorPresenter(this);
		playbackHelper.setPresenter(presenter);
		// Must exist before createTabMenu adds the tab views to it.
		tabViews = new ArrayList<TextView>();
	}

	@Override
	protected void initView() {
		bottomView = (ViewGroup) findViewById(R.id.botton_view);
		((TextView)findViewById(R.id.send)).setTextColor(getResources().getColor(R.color.farm_text_more));
		
		mideVik = (MideVik) findViewById(R.id.pull);
		pullRootView = mideVik.getPullRootView();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen height minus the status bar, used for the footer menu heights and offset.
		screenHeight = dm.heightPixels;
		int width = dm.widthPixels;
		screenHeight -= ToolUtils.getStatusHeight(this);
		// For a width of 1080px: 1080 / 14 = 77.14, times 9 = 694.29, cast to 694.
		headerHeight = (int) (9f * (width / 14f));
		// Must come after screenHeight and headerHeight are set, because the placeholder menu
		// height is derived from both.
		initFooterPager();
		pullRootView.initMenu();
		
		mideVik.setHeaderSize(width, headerHeight);
		mideVik.setMaskAlpha(0.4f);
		mideVik.setBlurProcess(30);
		// Zoom stays off until loadUserPage turns it back on for a user who passes the checks.
		mideVik.setZoomEnabled(false);//不能下拉弹大
	}

	@Override
	protected void initViewState() {
		bottomView.setVisibility(View.GONE);
		
		findViewById(R.id.backview).setBackgroundColor(getResources().getColor(R.color.transparent));
		presenter.bindHeaderView(mideVik.getHeaderView());
		HackyViewPager header = (HackyViewPager) mideVik.getHeaderView().findViewById(R.id.hackyViewPager);
		pullRootView.setChildPager(header);
		mideVik.setChildPager(header);
		// Starts the data load; requestData repeats this call on retry.
		presenter.loadData(userId, user);
		hideHeadTips();
		titleView.setText("");
		contentLayout.setVisibility(View.VISIBLE);
		titleView.setText("");
	}

	@Override
	protected void initListener() {
		presenter.setListener(this);
		mideVik.setOnBackAlpha(new XMideVik.BackAlphaListener() {
			
			@Override
			public void onAlphaChanged(float alpha) {
				titleView.setAlpha(alpha);
			}
		});
		((EditText)bottomView.findViewById(R.id.mEditText)).setOnTouchListener(bottomTouchListener);
		bottomView.setOnTouchListener(bottomTouchListener);
	}

	/**
	 * Consumes ACTION_DOWN so the rest of the gesture stays on this view; other actions return
	 * false. A guest gets the presenter's dialog, and a logged-in viewer has the message board's
	 * head tips hidden.
	 */
	private View.OnTouchListener bottomTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				if(MyApplication.getInstance().isLogin){
					if (user != null) {
						// The message board fragment is always the last page.
						if(fragments.get(fragments.size() - 1) instanceof LyVisitorFragment){
							((LyVisitorFragment)fragments.get(fragments.size() - 1)).hideHeadTips();
						}
					}
				}else{
					presenter.dialog.show();
				}
				return true;
			}
			return false;
		}
	};
	
	@Override
	protected void onFirstShow() {

	}
	private ArrayList<TextView> tabViews;
	/**
	 * The placeholder fills the area below the header: with screenHeight 1850 and headerHeight 694
	 * the menu is 1156px high.
	 */
	private void initFooterPager(){
		loadingErrorView = LayoutInflater.from(this).inflate(R.layout.loading_error_layout, null);
		pullRootView.setMenuView(loadingErrorView);
		pullRootView.setMenuHeight(screenHeight - headerHeight);
		pullRootView.setOnFlingFootListener(new XMideVik.FlingFootListener() {

			@Override
			public void onFling(int velocity) {
				// Flings before loadUserPage are dropped, since fragments is still null.
				if (fragments != null) {
					fragments.get(pullRootView.getFooterPager().getCurrentItem()).onFling(velocity);
				}
			}
		});
		pullRootView.getFooterPager().setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Page 1 is the UGC page when showUgcTab is set, otherwise the song list.
				if(arg0 == 1){
					PropsTracker.trackVisit(VisitorActivityOld_201705.this);
				}
				// Tab ids run from 0, so tab index i matches page i and only the selected tab gets
				// the highlight color.
				for (int i = 0; i < tabViews.size(); i++) {
					if (i == arg0) {
						tabViews.get(i).setTextColor(getResources().getColor(R.color.title_bg));
					} else {
						tabViews.get(i).setTextColor(Color.parseColor("#a0a0a0"));
					}
				}
				// Only the selected fragment is marked visible; all others get hidden state true.
				for (int i = 0; i < fragments.size(); i++) {
					if(i == arg0){
						fragments.get(i).setHiddenState(false);
					}else{
						fragments.get(i).setHiddenState(true);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (cursorView != null) {
					cursorView.moveTo(position, positionOffset);
				}
				updateBottomLayout(position,positionOffset);
				Logger.debug("hzd", "arg0,"+position+"   arg1:"+positionOffset);
			}

			@Override
			public void onPageScrollStateChanged(int position) {
			}
		});
	}
	
	/**
	 * Called from both the user and config branches, so the page is built by whichever result
	 * comes second.
	 */
	private void loadIfReady(){
		if(userLoaded&&configLoaded)
			loadUserPage();
	}
	
	private void loadUserPage(){
		// When getF() returns 1, only the lock tip is shown and no pages are built.
		if(user.getF()==1){
			
			showTip(getResources().getString(R.string.tips_user_lock));
		}else if(checkAuthorized(user)){
			mideVik.setZoomEnabled(true);//恢复下拉
			presenter.bindUser(user);
			loadBackground(user);
			titleView.setText(user.getName());
			titleView.setAlpha(0);
			fragments = new ArrayList<SingBaseSupportFragment>();
			WorkSongVisitorFragment songPublished = new WorkSongVisitorFragment();
			Bundle data = new Bundle();
			data.putSerializable("User", user);
			songPublished.setArguments(data);
			fragments.add(songPublished);
			// Inserting the UGC page at index 1 shifts the song list and message board up by one,
			// so later code counts the message board from the end.
			if(showUgcTab){
				fragments.add(UGCMyWorkFragment.newInstance(user));//参数是目标用户信息
			}
			MySongListVisitorFragment songList = new MySongListVisitorFragment();
			Bundle data2 = new Bundle();
			data2.putSerializable("User", user);
			songList.setArguments(data2);
			fragments.add(songList);
			LyVisitorFragment lyFragment = new LyVisitorFragment();
			Bundle data3 = new Bundle();
			data3.putSerializable("User", user);
			lyFragment.setArguments(data3);
			fragments.add(lyFragment);
			VisitorPagerAdapter vpAdapter = new VisitorPagerAdapter(getSupportFragmentManager(), fragments);
			// A limit equal to the page count keeps every page alive off screen.
			pullRootView.setOffscreenPageLimit(fragments.size());
			pullRootView.setXScrollAdapter(vpAdapter);
			int tabHeight = ToolUtils.dip2px(this, 45);
			Logger.info("htight","mScreenHeight-->" + screenHeight + "  height-->" + headerHeight + " menu" + tabHeight);
			// With tabHeight 45dp at 3x density, which is 135px, the menu sits 135px above
			// screenHeight minus the header's zoomOffset.
			pullRootView.setMenuOffset(screenHeight - mideVik.zoomOffset - tabHeight);
			// Replaces loadingErrorView with the tab menu; the height set next shrinks the menu to
			// the tab row.
			pullRootView.setMenuView(createTabMenu(user));
			pullRootView.setMenuHeight(tabHeight);
			if(goToUgc){
				pullRootView.getFooterPager().setCurrentItem(1);
				if (goToUgc) {//当跳转到制作页的时候不显示页签滑动动画
					// Waits for the cursor's first global layout, places it on tab 1 with no
					// offset, and removes the listener so it runs only once.
					cursorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							cursorView.moveTo(1, 0);
							cursorView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
					});
				}
			}
		}
	}
	
	/**
	 * Called on every footer scroll; it does nothing while user is null.
	 */
	private void updateBottomLayout(int position,float positionOffset){
		if (user != null) {
			bottomView.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();
			// Falls back to full-size params when the bar has none yet; only the height is changed
			// below.
			if(params == null){
				params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}
			// positionOffset is the 0..1 fraction toward page position + 1. Swiping from the page
			// before the message board to it grows the bar from 0 to minMenuHeight; with 50dp at
			// 3x density, an offset of 0.5 gives 75px. The message board at rest has full height;
			// every other page has 0.
			int lyIndex = fragments.size() - 1;
			if(position == lyIndex - 1 || position == lyIndex){
				if(position == lyIndex && positionOffset <= 0){
					params.height = minMenuHeight;
					bottomView.setLayoutParams(params);
				}else{
					params.height = (int) (minMenuHeight * positionOffset);
					bottomView.setLayoutParams(params);
				}
			}else{
				params.height = 0;
				bottomView.setLayoutParams(params);
			}
			if (fragments.get(2) instanceof LyVisitorFragment) {
			}
		}
	}

	@Override
	protected void onLazyLoad() { }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Releases playback, drops the presenter and helper, and clears the application's activity
		// list before the base teardown.
		Logger.debug("Visitor Activity onDestroy....");
		if(playbackHelper!=null){
			playbackHelper.release();
		}
		presenter = null;
		playbackHelper = null;
		MyApplication.getInstance().activities.clear();
		super.onDestroy();
	}
	
	/**
	 * Code 3 with a non-empty URL string stores it as the user's background and reloads the header
	 * image; any other message is ignored.
	 */
	public void onEventMainThread(EventMessage message){
		switch (message.code) {
		case 3:
			if (message.data instanceof String && user != null) {
				String url = (String) message.data;
				if (!TextUtils.isEmpty(url)) {
					user.setUBG(url);
					loadBackground(user);
				}
			}
			break;
		}
	}
	
	/**
	 * getAU() equal to 1 always passes. Any other value fails only when isShowHomePage() is true,
	 * and then the certification tip is shown.
	 */
	private boolean checkAuthorized(User user2) {
		boolean flag = true;
		switch (user2.getAU()) {
		case 1:
			break;
		default:
			if(user2.isShowHomePage()){
				flag = false;
				showTip(getResources().getString(R.string.tips_user_no_certification));
			}
			break;
		}
		return flag;
	}
	private void showTip(String tip) {
		// The tip stub sits inside the placeholder view, so tips show in the footer area before
		// any tabs exist.
		ViewStub stub = (ViewStub) 	loadingErrorView.findViewById(R.id.staus_tip_layout);
		View view = stub.inflate();
		
		TextView textView = (TextView) view.findViewById(R.id.tips_txt);
		textView.setText(tip);
	}
	
	private void loadBackground(User user2) {
		if (!TextUtils.isEmpty(user2.getUBG())) {
			// Sets the blur from the URL string first, then replaces it with the loaded big photo.
			mideVik.setBlurBitmap(user2.getUBG());
			FrescoUtil.getBitmap(ToolUtils.getBigPhotoUri(user2.getUBG()), this,
					new BaseBitmapDataSubscriber() {
						
						@Override
						protected void onFailureImpl(
								DataSource<CloseableReference<CloseableImage>> dataSource) {
							
						}
						
						@Override
						protected void onNewResultImpl(@Nullable Bitmap bitmap) {
							try {
								// The subscriber's bitmap belongs to Fresco's pipeline and may be
								// recycled after the callback, so a mutable ARGB_8888 copy is
								// kept. A null bitmap or out-of-memory error is caught and leaves
								// the first blur in place; load failures are ignored.
								Bitmap mbmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
								mideVik.setBlurBitmap(mbmp);
							} catch (Error | Exception e) {
							}
						}
					});
		}
	}
	
	int screenHeight;
	/**
	 * Builds a white RelativeLayout with a row of equal-width text tabs 43dp high and a 2dp cursor
	 * aligned to the bottom, its part count equal to the tab count.
	 */
	private ViewGroup createTabMenu(User tabUser) {
		RelativeLayout menu = new RelativeLayout(VisitorActivityOld_201705.this);
		RadioGroup tabLayout = new RadioGroup(this);
		tabLayout.setOrientation(LinearLayout.HORIZONTAL);
		String[] tabStrings;
		int width = ToolUtils.getWidth(VisitorActivityOld_201705.this);
		
		if (showUgcTab) {
			tabStrings = new String[] { "作品","酷狗上传", "歌单", "留言板" };
		}else{
			tabStrings = new String[] { "作品", "歌单", "留言板" };
		}
		int tabSize = tabStrings.length;
		for (int i = 0; i < tabSize; i++) {
			TextView tab = new TextView(this);
			tab.setId(i);
			tab.setOnClickListener(tabClickListener);
			// Each tab gets width / tabSize: 1080px gives 270px with four tabs and 360px with
			// three.
			RadioGroup.LayoutParams tabParam = new RadioGroup.LayoutParams(width / tabSize,ViewGroup.LayoutParams.MATCH_PARENT);// 这里确定是高度还有宽度
			if (i == 0) {
				tab.setTextColor(getResources().getColor(R.color.title_bg));
			}else{
				tab.setTextColor(Color.parseColor("#a0a0a0"));
			}
			tab.setText(tabStrings[i]);
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dimen_16dp));
			tabViews.add(tab);
			tabLayout.addView(tab, tabParam);
		}
		tabLayout.setLayoutParams(new RelativeLayout.LayoutParams(width,
				ToolUtils.dip2px(VisitorActivityOld_201705.this, 43)));// 这里是确定菜单的高度
		menu.addView(tabLayout);
		cursorView = new MoveCursorForALL(VisitorActivityOld_201705.this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, ToolUtils.dip2px(VisitorActivityOld_201705.this, 2));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		cursorView.setLineColor(getResources().getColor(R.color.line));
		cursorView.setCursorColor(getResources().getColor(R.color.title_bg));
		cursorView.setStartLengthRange(0.2857143f);
		cursorView.setLineHeight(ToolUtils.dip2px(VisitorActivityOld_201705.this, 1));
		cursorView.setLayoutParams(layoutParams);
		cursorView.setPartCount(tabSize);
		menu.addView(cursorView);
		menu.setBackgroundColor(getResources().getColor(R.color.white));
		return menu;
	}
	
	private View.OnClickListener tabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tab's view id is its page index, set in createTabMenu.
			pullRootView.getFooterPager().setCurrentItem(v.getId());
		}
	};
	
	/**
	 * Holds the activity's fragment list by reference, so the pages match that list.
	 */
	public class VisitorPagerAdapter extends FragmentStatePagerAdapter{

		List<SingBaseSupportFragment> fragments;
		
		public VisitorPagerAdapter(FragmentManager fm,List<SingBaseSupportFragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
		
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every page count as changed, so notifyDataSetChanged rebuilds
			// all of them.
			return POSITION_NONE;
		}
		
	}

	/**
	 * The gradient alpha is positionOffset / 3, at most about 0.33: an offset of 0.6 gives 0.2. At
	 * position 1 with offset 0 the last value is kept.
	 */
	float lastAlpha = 0;
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		Logger.i("onPageScrolled:"+position);
		if(position==1&&positionOffset==0f){
			mideVik.getGradientView().setAlpha(lastAlpha);
		}else{
			lastAlpha = positionOffset/3;
			Logger.i("" + positionOffset/3);
			mideVik.getGradientView().setAlpha(lastAlpha);
		}
		// Child move is on while a page is between positions and off once the offset returns to 0.
		pullRootView.setChildMove(true);
		if(positionOffset==0f){
			pullRootView.setChildMove(false);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	
	@Override
	public void onPageSelected(int position) {
		Logger.i("onPageSelected:"+position);
		// A settled selection always ends child move.
		pullRootView.setChildMove(false);
	}
	@Override
	protected void onPause() {
		super.onPause();
		if(playbackHelper!=null){
			// Playback pauses with the activity and resumes in onResume.
			playbackHelper.pause();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(playbackHelper!=null){
			playbackHelper.resume();
		}
	}

	@Override
	public void requestData() {
		// Retry callback from NoDataViewUtils: it hides the head tips with a height of 1 and then
		// reloads the same userId and user as initViewState.
		if (noDataViewUtils != null) {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
			noDataViewUtils.hideHeadTips(lp);
		}
		presenter.loadData(userId, user);
	}
}
