/*
 * Runs a musician's management screen: a pull-to-refresh list whose sections are filled by
 * asynchronous loaders, plus certification, agreement, unfinished-signup and step-by-step guide
 * dialogs. Loads start in beginAction, run again on pull-to-refresh, and a second set (bean count,
 * task lists, goods) runs on each resume. Every result comes back through onLogicCallback, keyed
 * by callback type, and lands in the matching adapter section. The guide waits until both the task
 * lists and the musician info have arrived, tracked by two flags. Scrolling fades a background
 * view and switches the title style based on how far the first row has moved.
 */
package com.dalvotix.client.myhome.musiciancenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.common.skin.compat.StatusBarUtils;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.linfaxin.recyclerview.headfoot.RefreshView;
import com.dalvotix.client.R;
import com.dalvotix.client.api.UserBeanCountLoader;
import com.dalvotix.client.farm.data.FarmRecommendPresenter;
import com.dalvotix.client.inducted.ClauseDialog;
import com.dalvotix.client.inducted.InductedTipsDialog;
import com.dalvotix.client.inducted.ModifyActivity;
import com.dalvotix.client.leaders.LeaderManager;
import com.dalvotix.client.leaders.dialog.MusicianCenterActionDialog;
import com.dalvotix.client.leaders.dialog.MusicianCenterFuliDialog;
import com.dalvotix.client.leaders.entity.LeaderEntity;
import com.dalvotix.client.message.logic.CertStatusInfoLogic;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.musiciancenter.entity.NewMusician;
import com.dalvotix.client.myhome.musiciancenter.api.MusicianCenterLoader;
import com.dalvotix.client.myhome.musiciantask.entity.MusicianTask;
import com.dalvotix.client.myhome.musiciantask.entity.TaskList;
import com.dalvotix.client.myhome.musiciantask.entity.UpdateBeanEvent;
import com.dalvotix.client.myhome.musiciantask.logic.MusicianGoodsLoader;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.uploads.v663.GetFileActivity;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.vlog.VlogChoiceDialog;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Screen host wired through the base activity's lifecycle hooks (readIntentData, initClass,
 * findViews, initViews, addListeners, beginAction); the hooks fill the fields that later steps
 * use.
 */
public class MusicianCenterActivity extends SingBaseCompatActivity {
	
	private PullRefreshLoadRecyclerViewFor5sing recyclerLayout;
	private RecyclerView recyclerView;
	private MusicianCenterAdapter2 adapter;
	private ClauseDialog agreementDialog;
	private InductedTipsDialog ruleDialog, unfinishDialog;
	/**
	 * Limits the missing-area rule dialog to once per activity instance, even though the
	 * musician-info callback can fire again on refresh.
	 */
	private boolean ruleShown = false;
	private VlogChoiceDialog uploadDialog;
	private FarmRecommendPresenter farmHelper;
	/**
	 * Both flags must be true before tryShowGuide lets the guide start; they are set by callback
	 * types 7 and 3 and never reset.
	 */
	private boolean tasksLoaded, musicianLoaded;
	/**
	 * Checked first in checkGuide; nothing shown here sets it to false.
	 */
	private boolean guideEnabled = true;
	private MusicianGoodsLoader taskPresenter;
	private MusicianCenterFuliDialog secondGuideDialog;
	private MusicianCenterActionDialog firstGuideDialog;
    public static final String KEY_USER = "user";
	public static final String SHOW_UNFINISH = "show_unfinish";
	/**
	 * When true (from the intent), the unfinished-signup dialog shows even if the stored "already
	 * shown" flag is set; it is cleared after one showing.
	 */
	private boolean showUnfinish;
	/**
	 * May be null when the intent carries no user; every use below checks for null first, except
	 * the agree callback, which only exists after a non-null check.
	 */
	private User user;
	private TextView helpText;
	/**
	 * Values held by titleStyle so the apply methods can skip repeated work during scrolling.
	 */
	public static final int WHITE_TITLE = 1;
	public static final int GREEN_TITLE = 2;
	private View backgroundView;
	/**
	 * Starts as WHITE_TITLE, so the first applyWhiteTitle call changes nothing.
	 */
	private int titleStyle = WHITE_TITLE;

	/**
	 * The result becomes the inherited logic field, which the rest of the class always casts to
	 * MusicianCenterLoader, so this must keep returning that type.
	 */
	@Override
	protected BaseLogic creatLogic() {
		return loginOneKey();
	}

	/**
	 * Overridable factory for the loader; the loader receives TAG and this activity, which lets it
	 * report back through onLogicCallback.
	 */
	protected MusicianCenterLoader loginOneKey() {
		return new MusicianCenterLoader(TAG, this);
	}

	/**
	 * Reads the optional unfinished-signup flag (default false) and the serialized user, which may
	 * be absent.
	 */
	@Override
	protected void readIntentData(Intent intent) {
		showUnfinish = intent.getBooleanExtra(SHOW_UNFINISH, false);
		user = (User) intent.getSerializableExtra(KEY_USER);
	}

	/**
	 * Logs the screen exposure once per creation and builds the topic presenter and goods loader;
	 * both report back to this activity.
	 */
	@Override
	protected void initClass() {
		MusicianCenterStats.logExposure();
		farmHelper = new FarmRecommendPresenter(TAG, this);
		taskPresenter = new MusicianGoodsLoader(TAG, this);
	}

	@Override
	protected void findViews() {
		titleView = (TextView) findViewById(R.id.client_layer_title_text);
		backButton = (ImageView) findViewById(R.id.client_layer_back_button);
		helpText = (TextView) findViewById(R.id.client_layer_help_textview);
		recyclerLayout = (PullRefreshLoadRecyclerViewFor5sing) findViewById(R.id.ptr_recycle_parent);
		backgroundView = findViewById(R.id.background);
		recyclerView = recyclerLayout.getRecyclerView();
	}
	
	/**
	 * The click stat is logged after super.finish, on the back button and on any other path that
	 * calls finish.
	 */
	@Override
	public void finish() {
		super.finish();
		MusicianCenterStats.logClick();
	}

	/**
	 * The load-more footer is removed and item animations are turned off; only pull-to-refresh is
	 * used for paging.
	 */
	@Override
	protected void initViews() {
		titleView.setText("音乐人管理中心");
		recyclerLayout.setToVertical(true);
		recyclerLayout.setNoMoreHideWhenNoMoreData(true);
		recyclerLayout.setLoadMoreView(null);
		recyclerLayout.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
		recyclerLayout.getRecyclerView().setItemAnimator(null);
		adapter = new MusicianCenterAdapter2(this, this, TAG);
		// The adapter calls back here to request the task lists again, for example when a row asks
		// for a retry.
		adapter.setActionListener(new MusicianCenterAdapter2.ActionListener() {
			@Override
			public void onAction() {
				((MusicianCenterLoader)logic).loadTaskLists();
			}
		});
		adapter.setUser(user);

		recyclerLayout.getRecyclerView().setAdapter(adapter);
		// Children of the list never take focus, so focus changes inside rows cannot steal focus
		// from the list.
		recyclerLayout.getRecyclerView().setDescendantFocusability(
				ViewGroup.FOCUS_BLOCK_DESCENDANTS);
	}

	@Override
	protected void addListeners() {
		// Back goes through finish so the click stat in finish is recorded.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		helpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the certification status before any upload; the stat at the end is
                // logged as soon as the request is sent, not when it answers.
                CertStatusInfoLogic.getInstance().getCertificationDetail(UserApi.getLoginSign(getContext()), "", new CertStatusInfoLogic.CertInfoCallback() {
                    @Override
                    public void onSuccess(int certLevel, LogicResult result) {
                        // arg1 equal to 1 counts as certified; str1 is a server message that can
                        // replace the dialog title.
                        final int adminCertified = result.getArg1();
                        final boolean certified = adminCertified == 1;
                        final String message = result.getStr1();
                        // Level 1 without certification goes to the upload chooser, built once and
                        // reused; it only opens when external storage exists, otherwise a toast
                        // explains.
                        if (certLevel == 1 && !certified) {
                            if (ToolUtils.isExistSdcard()) {
                                if (uploadDialog == null)
                                    uploadDialog = new VlogChoiceDialog(MusicianCenterActivity.this, MusicianCenterActivity.this, 0);
                                uploadDialog.show();
                            } else {
                                ToastUtils.show(getContext(), "SD卡不可用，暂时不能上传作品");
                            }
                        } else if (certLevel == 0) {
                            ToastUtils.show(getContext(), "实名认证通过后才可以上传作品");
                        } else {
                            final LogoutDialog logoutDialog = new LogoutDialog(MusicianCenterActivity.this);
                            String title = "需实名认证才可以上传作品";
                            // The server message replaces the default title only for level 1,
                            // certified, with a non-empty message; for example level 2 always
                            // keeps the default title.
                            if (certLevel == 1 && adminCertified == 1 && !TextUtils.isEmpty(message)) {
                                title = message;
                            }
                            logoutDialog.setCancelText("取消").
                                    setExitText("实名认证").
                                    setTitle(title)
                                    .setCancelListener(new LogoutDialog.CancelListener() {
                                        @Override
                                        public void leftClick() {
                                            logoutDialog.cancel();
                                        }
                                    }).setConfirmListener(
                                    new LogoutDialog.ConfirmListener() {
                                        @Override
                                        public void rightClick() {
                                            // The certified flag and message are passed on so the
                                            // certification screen can start from the current
                                            // state.
                                            ActivityUtils.toCertification(MusicianCenterActivity.this, certified, message);
                                            logoutDialog.cancel();
                                        }
                                    }
                            );
                            logoutDialog.show();
                        }
                    }

                    @Override
                    public void onFailure(int failuer, String message) {
                        ToastUtils.show(getContext(), message);
                    }
                });
                MusicianCenterStats.logTypedExposure(String.valueOf(1));
            }
        });
		// A pull reloads every section and, for a musician user, the resume-time data too.
		recyclerLayout
				.setLoadRefreshListener(new PullRefreshLoadRecyclerViewFor5sing.RefreshLoadListener() {
					@Override
					public void onRefresh(
							PullRefreshLoadRecyclerViewFor5sing recycleView,
							RefreshView headerView) {
						loadData();
						refreshMusicianInfo();
					}

					@Override
					public void onLoadMore(
							PullRefreshLoadRecyclerViewFor5sing recycleView,
							LoadMoreView footerView) {

					}
				});
		// Drives the header look from scroll position; it runs on every scroll step, which is why
		// the apply methods return early when nothing changes.
		recyclerLayout.getRecyclerView().addOnScrollListener(
				new RecyclerView.OnScrollListener() {
					@Override
					public void onScrolled(RecyclerView recyclerView, int dx,
							int dy) {
						// The fade distance, 245dp converted to pixels; at density 2 that is
						// 490px.
						int maxHeight = DisplayUtil.dip2px(MusicianCenterActivity.this, 245);
						LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
						// Once the first row has left the screen, the header is fully opaque and
						// green.
						if (manager.findFirstVisibleItemPosition() > 0) {
							applyGreenTitle();
							backgroundView.setAlpha(1);
						} else {
							// Otherwise the bottom edge of the first visible child measures how
							// far the top row has scrolled.
							View child = manager.getChildAt(0);
							// a list with no rows laid out yet is not scrolled
							int bottom = child == null ? maxHeight : manager.getDecoratedBottom(child);
							KGLog.d("sfsdf", "firstItemBottom:" + bottom);
							// Clamps bottom into 0..maxHeight so the alpha below stays within
							// 0..1.
							if (bottom > maxHeight) {
								bottom = maxHeight;
							}
							if (bottom < 0) {
								bottom = 0;
							}
							if (bottom <= maxHeight) {
								// Alpha rises as the first row scrolls away; for example with
								// maxHeight 490 and bottom 245, alpha is 1 - 0.5 = 0.5, and with
								// bottom 0 it is fully opaque.
								backgroundView.setAlpha(1f - (float) bottom / maxHeight);
							}
							// The switch point is 17dp before the full fade distance: at density 2
							// the threshold is 490 - 34 = 456, so bottom 470 keeps white and
							// bottom 400 turns green.
							if(bottom < (maxHeight - DisplayUtil.dip2px(MusicianCenterActivity.this, 17))){
								applyGreenTitle();
							} else {
								applyWhiteTitle();
							}
						}
					}
				});
	}

	/**
	 * Colors the title, back arrow and help button from the current skin, then records the style
	 * so later calls return at once.
	 */
	private void applyWhiteTitle() {
		if (this.titleStyle  == WHITE_TITLE)
			return;
		this.titleStyle = WHITE_TITLE;

		titleView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
		backButton.setColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_t1));
		// mutate gives this drawable its own state, so the color filter does not tint other users
		// of the same resource.
		Drawable upload = getResources().getDrawable(R.drawable.upload_left_6950).mutate();
		// Bounds must be set by hand because setCompoundDrawables, unlike the intrinsic-bounds
		// variant, uses the drawable's current bounds.
		upload.setBounds(0, 0, upload.getMinimumWidth(), upload.getMinimumHeight());
		upload.setColorFilter(new PorterDuffColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_c8), PorterDuff.Mode.SRC_ATOP));
		helpText.setCompoundDrawables(upload, null, null, null);
		helpText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
		helpText.setBackgroundResource(R.drawable.musician_center_upload_bg_green);
	}

	private void applyGreenTitle() {
		// Same guard as applyWhiteTitle, for GREEN_TITLE.
		if (this.titleStyle  == GREEN_TITLE)
			return;
		this.titleStyle = GREEN_TITLE;

		titleView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
		backButton.setColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_t1));
		Drawable upload = getResources().getDrawable(R.drawable.upload_left_6950).mutate();
		upload.setBounds(0, 0, upload.getMinimumWidth(), upload.getMinimumHeight());
		upload.setColorFilter(new PorterDuffColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_c8), PorterDuff.Mode.SRC_ATOP));
		helpText.setCompoundDrawables(upload, null, null, null);
		helpText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
		helpText.setBackgroundResource(R.drawable.musician_center_upload_bg_green);
	}

	/**
	 * The first load when the screen starts; resume-time data comes from onResume.
	 */
	@Override
	protected void beginAction() {
		loadData();
	}

	/**
	 * Starts all independent section loads; each answers separately in onLogicCallback, in any
	 * order.
	 */
	private void loadData() {
		((MusicianCenterLoader) logic).loadMusicianInfo();
		((MusicianCenterLoader) logic).loadSysNotice();
		farmHelper.loadTopics(this);
		// Puts the topic section into its loading state until callback type 15 or 16 arrives.
		adapter.setSubjectLoading();
		((MusicianCenterLoader) logic).loadActives();
		((MusicianCenterLoader) logic).loadPrivileges();
	}

	/**
	 * Runs on every return to the screen, so bean count, tasks and goods stay current after
	 * visiting other screens.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		refreshMusicianInfo();
	}

	/**
	 * Only a user whose getMC() returns 1 triggers these loads; with a null user nothing is
	 * requested.
	 */
	private void refreshMusicianInfo() {
		if (user != null) {
			if (user.getMC() == 1){
				listenForSettleUpdates();
				((MusicianCenterLoader) logic).loadTaskLists();
				// Requests goods with arguments 1 and 10; the answer arrives as callback type
				// 32500, or 32501 to 32504 on failure.
				taskPresenter.requestGoods(1, 10);
			}
		}
	}

    /**
     * Fetches the bean count once per call and redraws the whole list on success; failures only
     * show a toast.
     */
    private void listenForSettleUpdates() {
        UserBeanCountLoader.getInstance().loadBeanCount(TAG, new UserBeanCountLoader.BeanCountCallback() {
            @Override
            public void onSuccess(int beanCount) {
                adapter.setBeanCount(beanCount);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(String message) {
                showToast(message);
            }
        });
    }

	/**
	 * Decides which guide step to show. It gives up when a guide is already on screen or the
	 * manager reports -1 for this screen; otherwise it shows either the current step or, when
	 * showNext is true, the step after the given type.
	 */
	private void checkGuide(boolean showNext, int type) {
		if (!guideEnabled) {
			return;
		}
		if (LeaderManager.getInstance().isShowing()) {
			return;
		}
		// Registers this screen with the guide manager before asking for its step, so
		// getNeedShowId has an entry to look up.
		LeaderManager.getInstance().addNeedShow("NAME_MUSICIAN_CENTER");
		int needShow = LeaderManager.getInstance().getNeedShowId("NAME_MUSICIAN_CENTER");
		if (needShow == -1) {
			return;
		}
		// After a step is dismissed the caller passes showNext with the finished type, and the
		// manager picks the following step; -1 ends the chain.
		if (showNext) {
			needShow = LeaderManager.getInstance().getNeedShowNext("NAME_MUSICIAN_CENTER", type);
			if (needShow != -1) {
				showGuide(LeaderManager.getInstance().getNeedShowNext("NAME_MUSICIAN_CENTER", type));
			}
		} else {
			showGuide(LeaderManager.getInstance().getNeedShowId("NAME_MUSICIAN_CENTER"));
		}
	}

	/**
	 * Steps are handled as 1 (action dialog), 2 (scroll to the welfare row, then its dialog) and 3
	 * (an adapter flag); other values do nothing.
	 */
	private void showGuide(int type) {
		switch (type) {
			case 1:
				// List clicks stay disabled while the dialog is up and are re-enabled in its
				// cancel listener.
				recyclerLayout.setClickEnabled(false);
				if (firstGuideDialog == null) {
					firstGuideDialog = new MusicianCenterActionDialog(getContext());
					// The listener is attached only when the dialog is first built, so it runs on
					// every later cancel too: it ends step 1, restores the normal status bar and
					// moves on to the next step.
					firstGuideDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							LeaderManager.getInstance().endShow("NAME_MUSICIAN_CENTER", 1);
							StatusBarUtils.setStatusBarColor(getWindow(), SkinManager.getInstance().getInteger(R.color.b_color_c4), true);
							checkGuide(true, 1);
							recyclerLayout.setClickEnabled(true);
						}
					});
				}
				firstGuideDialog.show();
				StatusBarUtils.setStatusBarColor(getWindow(), SkinManager.getInstance().getInteger(R.color.b_color_c27), false);
				break;
			case 2:
				// -1 means the welfare row is not in the adapter yet.
				int position = adapter.indexOfWelfare();
				if (position != -1) {
					recyclerLayout.setClickEnabled(false);
					// Snaps the row to the top, with no extra offset and the default speed.
					smoothScrollToPosition(recyclerView, position, LinearSmoothScroller.SNAP_TO_START, 0, 0);
					// Waits 500ms for the smooth scroll to settle before placing the dialog, then
					// re-enables clicks.
					recyclerView.postDelayed(new Runnable() {
						@Override
						public void run() {
							showSecondGuide();
							recyclerLayout.setClickEnabled(true);
						}
					}, 500);
				} else {
					// When the row is missing, step 2 is skipped and the next step is checked
					// after 1 second.
					recyclerLayout.postDelayed(new Runnable() {
						@Override
						public void run() {
							checkGuide(true, 2);
						}
					}, 1000);
				}
				break;
			case 3:
				// Step 3 is drawn by the adapter itself, so no dialog is used.
				adapter.setShowGuide(true);
				break;
		}
	}

	/**
	 * Smooth-scrolls so that position ends at snapMode's edge, shifted by offset pixels on both
	 * axes; a speed of zero or less keeps the library's default pace.
	 */
	public static final void smoothScrollToPosition(RecyclerView recyclerView, int position, final int snapMode, final int offset, final float speed) {
		LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
			@Override
			protected int getVerticalSnapPreference() {
				return snapMode;
			}

			@Override
			protected int getHorizontalSnapPreference() {
				return snapMode;
			}

			@Override
			public int calculateDxToMakeVisible(View view, int snapPreference) {
				// offset is added after the library computes the distance, so a positive value
				// moves the final position further by that many pixels.
				return super.calculateDxToMakeVisible(view, snapPreference) + offset;
			}

			@Override
			public int calculateDyToMakeVisible(View view, int snapPreference) {
				return super.calculateDyToMakeVisible(view, snapPreference) + offset;
			}

			@Override
			protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
				// The library reads this value as milliseconds per pixel; for example speed 100 at
				// 320 dpi gives 0.3125 ms per pixel.
				return (speed > 0) ? speed / displayMetrics.densityDpi : super.calculateSpeedPerPixel(displayMetrics);
			}
		};
		smoothScroller.setTargetPosition(position);
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		// With no layout manager attached, the scroller is built but never started.
		if (layoutManager != null) {
			layoutManager.startSmoothScroll(smoothScroller);
		}
	}

	/**
	 * Shows the welfare-step dialog, built once; its cancel listener ends step 2 and checks for
	 * the next step after 1 second.
	 */
	private void showSecondGuide() {
		if (secondGuideDialog == null) {
			secondGuideDialog = new MusicianCenterFuliDialog(getContext());
			secondGuideDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					LeaderManager.getInstance().endShow("NAME_MUSICIAN_CENTER", 2);
					StatusBarUtils.setStatusBarColor(getWindow(), SkinManager.getInstance().getInteger(R.color.b_color_c4), true);
					recyclerLayout.postDelayed(new Runnable() {
						@Override
						public void run() {
							checkGuide(true, 2);
						}
					}, 1000);
				}
			});
		}
		secondGuideDialog.show();
		// A dark status bar is set while a guide dialog is up; the cancel listener puts the normal
		// color back.
		StatusBarUtils.setStatusBarColor(getWindow(), SkinManager.getInstance().getInteger(R.color.b_color_c27), false);
	}

	/**
	 * Clears this screen's pending guide when a guide event for it arrives with action 1; null
	 * events are ignored.
	 */
	public void onEventMainThread(LeaderEntity event) {
		if (event == null) {
			return;
		} else {
			if (event.getName().equals("NAME_MUSICIAN_CENTER") && event.getAction() == 1) {
				LeaderManager.getInstance().removeNeedShow("NAME_MUSICIAN_CENTER");
			}
		}
	}

	@Override
	protected int createContetntView() {
		return R.layout.activity_musician_center;
	}

	@Override
	protected boolean setNeedObserver() {
		return false;
	}

	@Override
	protected boolean setIsFragment() {
		return false;
	}

	/**
	 * Every loader result lands here. Success types fill an adapter section, and the paired
	 * failure types (2, 6, 10, 16, 32501 to 32504) pass null to clear that same section.
	 */
	@Override
	public void onLogicCallback(LogicResult result, int callbackType) {
		// Any result, success or failure, ends the pull-to-refresh spinner.
		if (recyclerLayout.getRefreshView() != null) {
			recyclerLayout
					.getRefreshView()
					.setState(RefreshView.a_2.NORMAL);
		}
		switch (callbackType) {
			case 1: {
				// The raw list is handed over unchecked; the adapter gets whatever the loader
				// returned.
				ArrayList messageArrayList = (ArrayList) result
						.getReturnObject();
				adapter.setActivities(messageArrayList);
				break;
			}
			case 2:
				adapter.setActivities(null);
				break;
			case 3: {
				// Musician info fills the header and sets one of the two guide-gating flags.
				NewMusician musician = (NewMusician) result.getReturnObject();
				adapter.setMusician(musician);
				musicianLoaded = true;
				// A musician user may get the rule dialog; everyone else may get the
				// unfinished-signup dialog in the else branch.
				if (user != null && user.getMC() == 1) {
					boolean hasLookRule = PrefsHelper.getBoolean(this, "hasLookMusicianServerRule" + user.getId(), false);
					// The rule dialog needs: not yet shown in this instance, the per-user stored
					// flag unset, settle info present, and its area null or empty.
					if (!ruleShown && !hasLookRule && user.getMusicianSttleInfo() != null &&
							(user.getMusicianSttleInfo().getArea() == null || user.getMusicianSttleInfo().getArea().isEmpty())) {
						// The dialog and its agreement dialog are built once and reused; their
						// listeners stay attached for later showings.
						if (ruleDialog == null) {
							ruleDialog = new InductedTipsDialog(this);
							ruleDialog.setTitleWithIcon("亲爱的音乐人，你的音乐人信息不完整，请阅读协议并更新资料。", true);
							ruleDialog.setTips("同意");
							ruleDialog.setListener(new InductedTipsDialog.TipsListener() {
								@Override
								public void onTipsClicked() {
									MusicianCenterStats.logSecondClick();
									if (agreementDialog == null) {
										agreementDialog = new ClauseDialog(MusicianCenterActivity.this);
										agreementDialog.setTitle("5sing音乐人服务条款");
										agreementDialog.setUrl("https://music.example/topic/help/agreement2.html");
										// Agreeing opens the profile editor and stores the
										// per-user flag, so the rule dialog is not offered to this
										// user again.
										agreementDialog.setOnAgreeListener(new ClauseDialog.OnAgreeListener() {
											@Override
											public void onAgree() {
												Intent intent = new Intent(MusicianCenterActivity.this, ModifyActivity.class);
												startActivity(intent);
												PrefsHelper.putBoolean(MusicianCenterActivity.this, "hasLookMusicianServerRule" + user.getId(), true);
												MusicianCenterStats.logFourthClick();
											}
										});
									}
									agreementDialog.show();
									MusicianCenterStats.logThirdExposure();
								}

								@Override
								public void onClose() {
									MusicianCenterStats.logThirdClick();
									// Clears the adapter's tips state that was set when the dialog
									// was shown.
									adapter.setTipsShown(false);
								}
							});
						}
						ruleDialog.show();
						if (adapter != null) {
							adapter.setTipsShown(true);
						}
						// Runs while the rule dialog is up, but tryShowGuide's conditions fail
						// when the area is still empty and the rule has not been read, so no guide
						// starts in that case.
						tryShowGuide();
						ruleShown = true;
						MusicianCenterStats.logSecondExposure();
					}
				} else {
					// Only settle status 0 or 1 counts as an unfinished signup.
					if (musician.getMusician_settle_status() >= 0 && (musician.getMusician_settle_status() == 0 || musician.getMusician_settle_status() == 1)) {
						boolean hasShowUnfinish = PrefsHelper.getBoolean(this, "hasShowUnfinish" + musician.getUser_id(), false);
						// Shows when the intent asked for it, or when this musician has never seen
						// it before, keyed by the musician's user id.
						if (showUnfinish || !hasShowUnfinish) {
							if (unfinishDialog == null) {
								// The subclass places an icon at the start of the tips button each
								// time its view is bound.
								unfinishDialog = new InductedTipsDialog(this) {
									@Override
									protected void onTipsViewBound(TextView tipsView) {
										Drawable drawable = SkinManager.getInstance().getDrawable(R.drawable.upload_left_6950);
										drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
										tipsView.setCompoundDrawables(drawable, null, null, null);
									}
								};
								unfinishDialog.setUrgent();
								unfinishDialog.setTitleWithIcon("有未完成的入驻流程，请完成。完成入驻后就能享受5sing音乐给音乐人提供的各种福利啦！", true);
								unfinishDialog.setTips("上传作品");
								unfinishDialog.setListener(new InductedTipsDialog.TipsListener() {
									@Override
									public void onTipsClicked() {
										MusicianCenterStats.logBannerTap();
										Intent intent = new Intent();
										intent.setClass(MusicianCenterActivity.this, GetFileActivity.class);
										startActivity(intent);
									}

									@Override
									public void onClose() {
										MusicianCenterStats.logBannerClick();
									}
								});
							}
							unfinishDialog.show();
							// Clearing the intent flag and setting the stored flag means a later
							// refresh will not show the dialog again.
							showUnfinish = false;
							PrefsHelper.putBoolean(this, "hasShowUnfinish" + musician.getUser_id(), true);
							MusicianCenterStats.logBannerExposure();
						}
					}
				}
				break;
			}

			case 4: {
				showToast(result.getMessage());
				break;
			}
			case 5: {
				ArrayList webMessageArrayList = (ArrayList) result
						.getReturnObject();
				adapter.setWebMessages(webMessageArrayList);
				break;
			}
			case 6:
				adapter.setWebMessages(null);
				break;
			case 7: {
				// Assumes at least three task groups, in the order daily, weekly, monthly; fewer
				// groups would throw an index error.
				ArrayList<TaskList> taskLists = (ArrayList<TaskList>) result.getReturnObject();
				ArrayList<MusicianTask> musicianTasks = new ArrayList<>();
				// Task names are changed in place, adding a label for each task's period before
				// the groups are merged.
				ArrayList<MusicianTask> dailyTasks = taskLists.get(0).getTask_list();
				for (int i = 0; i < dailyTasks.size(); i++) {
					MusicianTask musicianTask = dailyTasks.get(i);
					musicianTask.setTask_name("每日·" + musicianTask.getTask_name());
				}
				musicianTasks.addAll(dailyTasks);
				ArrayList<MusicianTask> weekTasks = taskLists.get(1).getTask_list();
				for (int i = 0; i < weekTasks.size(); i++) {
					MusicianTask musicianTask = weekTasks.get(i);
					musicianTask.setTask_name("每周·" + musicianTask.getTask_name());
				}
				musicianTasks.addAll(weekTasks);
				ArrayList<MusicianTask> monthTasks = taskLists.get(2).getTask_list();
				for (int i = 0; i < monthTasks.size(); i++) {
					MusicianTask musicianTask = monthTasks.get(i);
					musicianTask.setTask_name("每月·" + musicianTask.getTask_name());
				}
				musicianTasks.addAll(monthTasks);
				// Sorting uses MusicianTask's own natural order, so tasks from all three periods
				// end up mixed.
				Collections.sort(musicianTasks);
				adapter.setMusicianTasks(musicianTasks);
				// Sets the second guide flag; the guide may start if the musician info has already
				// arrived.
				tasksLoaded = true;
				tryShowGuide();
				break;
			}

			case 8:
				adapter.showTaskError();
				break;
			case 9: {
				ArrayList privileges = (ArrayList) result.getReturnObject();
				adapter.setPrivileges(privileges);
				break;
			}
			case 10:
				adapter.setPrivileges(null);
				break;
			case 16:
				adapter.setTopics(null);
				break;
			// Keeps at most the first three topics: for a list of 5, indexes 4 and then 3 are
			// removed, leaving 0 to 2.
			case 15: {
				ArrayList productArrayList = (ArrayList) result
						.getReturnObject();
				if (productArrayList != null) {
					if (productArrayList.size() > 3) {
						for (int i = productArrayList.size() - 1; i > 2; i--) {
							productArrayList.remove(i);
						}
					}
				}
				adapter.setTopics(productArrayList);
				break;
			}
			case 32500:
				ArrayList goodsArrayList = (ArrayList) result
						.getReturnObject();
				adapter.setMusicianGoods(goodsArrayList);
				break;
			case 32501:
			case 32502:
			case 32503:
			case 32504:
				adapter.setMusicianGoods(null);
				break;
		}
	}

	/**
	 * Starts the guide only after both loads have finished, for a musician user who has either
	 * read the rule, has no settle info, or already has a non-empty area, which are the cases
	 * where the rule dialog is not needed.
	 */
	private void tryShowGuide() {
		if (tasksLoaded && musicianLoaded) {
			if (user != null) {
				if (user.getMC() == 1) {
					boolean hasLookRule = PrefsHelper.getBoolean(this, "hasLookMusicianServerRule" + user.getId(), false);
					if (hasLookRule || (user.getMusicianSttleInfo() == null ||
							(user.getMusicianSttleInfo().getArea() != null && !user.getMusicianSttleInfo().getArea().isEmpty()))) {
						checkGuide(false, 0);
					}
				}
			}
		}
	}

	/**
	 * Bean-count updates posted from elsewhere replace the adapter's value and redraw the whole
	 * list.
	 */
	public void onEventMainThread(UpdateBeanEvent event) {
		adapter.setBeanCount(event.getCount());
		adapter.notifyDataSetChanged();
	}

}
