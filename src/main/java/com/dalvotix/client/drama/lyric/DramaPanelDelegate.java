/*
 * Drives a playback screen between two layouts: a controller and danmu layer (mode 2) and a lyric
 * panel with pager, user and style views (mode 1). Songs arriving through onSongSet, onSongChanged
 * and updateUnlock call setDramaMode, which stores the mode and then either cross-fades the two
 * groups with one of two 250 ms animators or sets their visibility at once. The inherited mode
 * field is shared with the animators' end listeners, which check it so a finished or cancelled
 * animation only applies its end state if the mode still matches. loadBlurBackground fetches and
 * blurs the cover on an io thread, then shows it and posts result code 3 on the main thread. All
 * views come from initView, so it must run before any song or result callback.
 */
package com.dalvotix.client.drama.lyric;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.delegate.SingBaseDelegateActivity;
import com.facebook.imagepipeline.nativecode.NativeBlurFilter;
import com.zaltatro.common.player.manager.entity.SongToggle;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.drama.widget.CloseLayout;
import com.dalvotix.client.drama.widget.SlidingLayout;
import com.dalvotix.client.live.widget.CircleIndicator;
import com.dalvotix.client.loadimage.ImageLoaderManager;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.newplay.widget.LyricRootLayout;
import com.dalvotix.client.play.comment.SongInfoRequest;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.HackyViewPager;

import rx.Observable;

/**
 * 歌词相关模块
 */

public class DramaPanelDelegate extends SongPlaybackDelegate {

    private FrescoDraweeView ordinaryBgView, danmuBgView,radioInfoBgView; //背景
    private View danmuBgMask, danmuBgMask2, ordinaryBgMask;//蒙层

    private View controllerName,lyricLayout ,controllerDanmu;

    private CloseLayout closeLayout;

    private View controllerLayout;

    private ViewGroup userLayout, styleLayout;

    private HackyViewPager viewPager;
    private CircleIndicator circleIndicator;

    /**
     * Scales the top controller and toControllerView alpha during the show animation only; with
     * the default 0 both stay fully transparent for the whole animation.
     */
    private float backgroundAlpha = 0;

    /**
     * Both animators run 0 to 1; show fades the controller layer in and the panel out, hide does
     * the reverse.
     */
    private com.nineoldandroids.animation.ValueAnimator showAnimator, hideAnimator;

    public DramaPanelDelegate(SingBaseDelegateActivity activity) {
        super(activity);
        // Taken from the activity rather than the delegate view, because initEvent attaches its
        // close listener to it.
        closeLayout = (CloseLayout) activity.findViewById(R.id.closeLayout);
        initAnimators();
    }


    private String backgroundUrl; //蒙层当前根据专辑获取的背景地址
    private SlidingLayout slidingLayout;
    private View topControllerLayout;
    private View toControllerView;

    private void initAnimators() {
        // Read once here; the show update moves slidingLayout from slideHeight below to 0, e.g.
        // 200 px at value 0.25 gives y = 150.
        int slideHeight = activity.getResources().getDimensionPixelSize(R.dimen.drama_meun_hegit);
        showAnimator = com.nineoldandroids.animation.ValueAnimator.ofFloat(0f, 1f);
        showAnimator.setDuration(250);
        showAnimator.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                KGLog.d("donghuaX", "onAnimationStart");
                setControllerVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                KGLog.d("donghuaX", "onAnimationEnd:");
                // Cancelling an animator also reaches onAnimationEnd, so this guard skips the end
                // state when the mode was switched away from 2 meanwhile.
                if (mode != 2) return;
                setPanelVisibility(View.GONE);
                postResult(null, 13);
                viewPager.setCurrentItem(0);
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

            }
        });
        showAnimator.addUpdateListener(new com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(com.nineoldandroids.animation.ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                KGLog.d("donghuaX", "onAnimationUpdate:" + value);
                // Fades from backgroundAlpha down to 0, e.g. backgroundAlpha 0.8 at value 0.5
                // gives 0.4.
                toControllerView.setAlpha(backgroundAlpha * (1 - value));
                topControllerLayout.setAlpha(backgroundAlpha * (1 - value));
                setControllerAlpha(value);
                setPanelAlpha(1 - value);
                ViewGroup.MarginLayoutParams para = (ViewGroup.MarginLayoutParams) controllerLayout.getLayoutParams();
                // The controller's bottom margin grows from 0 to the full menu height, e.g. 120 px
                // at value 0.5 gives 60.
                para.bottomMargin = (int) (MyApplication.getContext().getResources().getDimensionPixelOffset(R.dimen.drama_meun_hegit) * value);
                controllerLayout.setLayoutParams(para);
                controllerLayout.requestLayout();

                slidingLayout.setY(slideHeight * (1 - value));
            }
        });

        hideAnimator = com.nineoldandroids.animation.ValueAnimator.ofFloat(0f, 1f);
        hideAnimator.setDuration(250);
        hideAnimator.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                KGLog.d("donghuaX", "onAnimationStart");
                setPanelVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                KGLog.d("donghuaX", "onAnimationEnd:");
                // Same guard as the show end listener, for mode 1.
                if (mode != 1) return;
                setControllerVisibility(View.GONE);
                postResult(null, 12);
                slidingLayout.refreshLayout(false);
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

            }
        });
        hideAnimator.addUpdateListener(new com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(com.nineoldandroids.animation.ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                KGLog.d("donghuaX", "onAnimationUpdate:" + value);
                // Unlike the show animation this ignores backgroundAlpha and leaves
                // topControllerLayout's alpha untouched.
                toControllerView.setAlpha(value);
                setControllerAlpha(1 - value);
                setPanelAlpha(value);
                ViewGroup.MarginLayoutParams para = (ViewGroup.MarginLayoutParams) controllerLayout.getLayoutParams();
                // Margin shrinks from the full menu height back to 0 as the panel returns.
                para.bottomMargin = (int) (MyApplication.getContext().getResources().getDimensionPixelOffset(R.dimen.drama_meun_hegit) * (1 - value));
                controllerLayout.setLayoutParams(para);
                controllerLayout.requestLayout();

                slidingLayout.setY(slideHeight * value);
            }
        });
    }

    /**
     * Only read by the show animator's update listener, so it must be set before a show animation
     * starts to take effect.
     */
    public void setBackgroundAlpha(float alpha) {
        this.backgroundAlpha = alpha;
    }


    @Override
    protected BaseLogic createModel() {
        return getPlayerDelegate();
    }

    /**
     * Returns null here, so createModel yields no model unless a subclass overrides this.
     */
    protected SongInfoRequest getPlayerDelegate() {
        return null;
    }

    @Override
    public void onSongSet(Song song) {
        // An unlocked song only changes anything when currently in mode 2: it snaps to mode 1
        // without animation and posts result 14; in mode 1 it returns without loading a
        // background.
        if (song.unlock) {//如果是VIP，就设置成普通模式
            if (mode != 2) return;
            toControllerView.setAlpha(1);
            setPanelAlpha(1);
            if(slidingLayout.isExpanded()){
                slidingLayout.refreshLayout(true);
                topControllerLayout.setEnabled(false);
                topControllerLayout.setVisibility(View.GONE);
            }
            ViewGroup.MarginLayoutParams para = (ViewGroup.MarginLayoutParams) controllerLayout.getLayoutParams();
            para.bottomMargin = 0;
            controllerLayout.setLayoutParams(para);
            setControllerVisibility(View.GONE);
            setPanelVisibility(View.VISIBLE);

            mode = 1;
            postResult(null, 14);

            return;
        }


        // Locked songs switch mode with animation and then load their blurred cover.
        setDramaMode(song.isDrama(), true);
        loadBlurBackground(song);
    }

    @Override
    public void onSongChanged(Song song) {
        if (song == null) return;
        // Outside mode 2, result 14 is posted 200 ms later through the pager's message queue.
        if (mode != 2) {

            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    postResult(null, 14);
                }
            }, 200);

        }
        // Songs whose intercept() is true get the pager reset to its first page and swiping
        // enabled; all others have swiping disabled.
        if (song.intercept()) {
            viewPager.setCurrentItem(0, false);
            viewPager.setScroll(true);
        }else {
            viewPager.setScroll(false);
        }

        if (!TextUtils.isEmpty(backgroundUrl)) return; //如果有背景图地址说明上次加载过背景图了，所以就不加载了
        // Runs only on the first change that finds no stored background address.
        loadBlurBackground(song);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView(View view) {

        toControllerView = view.findViewById(R.id.toControllerName);
        // These controller views live in the activity layout outside the delegate's view, so they
        // are looked up there; radioInfoBgView is searched inside slidingLayout.
        slidingLayout = (SlidingLayout) getActivity().findViewById(R.id.slidingLayout);
        radioInfoBgView = (FrescoDraweeView) slidingLayout.findViewById(R.id.radioInfoBgView);

        controllerDanmu = getActivity().findViewById(R.id.controllerDanmu);
        controllerLayout = getActivity().findViewById(R.id.controllerLayout);
        topControllerLayout = getActivity().findViewById(R.id.topControllerLayout);

        //弹幕背景
        danmuBgView = (FrescoDraweeView) view.findViewById(R.id.danmuBgView);
        danmuBgMask = view.findViewById(R.id.danmuBgMask);
        danmuBgMask2 = view.findViewById(R.id.danmuBgMask2);
        //弹幕背景

        //普通背景
        ordinaryBgView = (FrescoDraweeView) view.findViewById(R.id.ordinaryBgView);
        ordinaryBgMask = view.findViewById(R.id.ordinaryBgMask);
        //普通背景

        userLayout = (ViewGroup) view.findViewById(R.id.userLayout);
        styleLayout = (ViewGroup) view.findViewById(R.id.styleLayout);

        viewPager = (HackyViewPager) view.findViewById(R.id.viewPager);
        circleIndicator = (CircleIndicator) view.findViewById(R.id.circleIndicator);

        controllerName = view.findViewById(R.id.controllerName);
        lyricLayout = view.findViewById(R.id.lyricLayout);
        lyricRootLayout = (LyricRootLayout) view.findViewById(R.id.lyricInspiration);

    }

    /**
     * 设置弹幕模式（mode: 2 弹幕模式，1 普通模式）
     */
    public void setDramaMode(boolean isDrama, boolean showAnim) {

        KGLog.d("donghuaX", "setDrama:");
        // Requests for the mode already set return early, so an animation in progress is not
        // restarted.
        if (isDrama) {
            if (mode == 2) {
                return;
            }
            mode = 2;

            if (showAnim) {
                // The opposite animator is cancelled too, so two update listeners never write the
                // same views at once.
                if(showAnimator.isRunning()){
                    showAnimator.cancel();
                }
                hideAnimator.cancel();
                showAnimator.start();
            } else {
                // Without animation the show end state is applied directly, with the pager reset
                // to its first page.
                setControllerVisibility(View.VISIBLE);
                setPanelVisibility(View.GONE);
                viewPager.setCurrentItem(0);
                toControllerView.setAlpha(0);

            }

        } else {
            if (mode == 1) {
                return;
            }
            mode = 1;
            toControllerView.setAlpha(1);
            // When slidingLayout is expanded, it is refreshed with true and the top controller is
            // disabled and hidden before switching.
            if(slidingLayout.isExpanded()){
                slidingLayout.refreshLayout(true);
                topControllerLayout.setEnabled(false);
                topControllerLayout.setVisibility(View.GONE);
            }

            if (showAnim) {
                if(hideAnimator.isRunning()){
                    hideAnimator.cancel();
                }
                showAnimator.cancel();
                hideAnimator.start();
            } else {
                // Puts the controller margin at 0, the same value the hide animation ends on.
                ViewGroup.MarginLayoutParams para = (ViewGroup.MarginLayoutParams) controllerLayout.getLayoutParams();
                para.bottomMargin = 0;
                controllerLayout.setLayoutParams(para);
                setControllerVisibility(View.GONE);
                setPanelVisibility(View.VISIBLE);
            }
        }
    }

    private void setControllerVisibility(int visibility) {
        controllerName.setVisibility(visibility);
        lyricLayout.setVisibility(visibility);
        danmuBgView.setVisibility(visibility);
        danmuBgMask.setVisibility(visibility);
        danmuBgMask2.setVisibility(visibility);
        slidingLayout.setVisibility(visibility);
        topControllerLayout.setVisibility(visibility);

        // controllerDanmu and slidingLayout become INVISIBLE instead of GONE so they keep their
        // layout space; the second call overrides the slidingLayout visibility set above.
        controllerDanmu.setVisibility(visibility == View.GONE ? View.INVISIBLE : visibility);
        slidingLayout.setVisibility(visibility != View.GONE ? visibility : View.INVISIBLE);
        if (visibility == View.VISIBLE) {
            // Result 18 is posted every time the controller layer is shown.
            postResult(null, 18);
        }
    }

    /**
     * topControllerLayout is left out here; the show animator fades it separately.
     */
    private void setControllerAlpha(float alpha) {
        controllerName.setAlpha(alpha);
        lyricLayout.setAlpha(alpha);
        danmuBgView.setAlpha(alpha);
        danmuBgMask.setAlpha(alpha);
        danmuBgMask2.setAlpha(alpha);
        slidingLayout.setAlpha(alpha);
        controllerDanmu.setAlpha(alpha);
        slidingLayout.setAlpha(alpha);
    }

    private void setPanelVisibility(int visibility) {
        userLayout.setVisibility(visibility);
        styleLayout.setVisibility(visibility);
        viewPager.setVisibility(visibility);
        circleIndicator.setVisibility(visibility);
        lyricRootLayout.setVisibility(visibility);
    }

    private void setPanelAlpha(float alpha) {
        userLayout.setAlpha(alpha);
        styleLayout.setAlpha(alpha);
        viewPager.setAlpha(alpha);
        circleIndicator.setAlpha(alpha);
        lyricRootLayout.setAlpha(alpha);
    }


    @Override
    protected void initEvent() {

        closeLayout.setOnViewStatusChangedListener(new CloseLayout.ViewStatusListener() {
            @Override
            public void onSlide(float position) {

            }

            @Override
            public void onOpened() {

            }

            @Override
            public void onClosed() {
                closeLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Finishes the activity 500 ms after the layout closes, unless it is
                        // already destroyed.
                        if (!ToolUtils.isDestroy(activity)) activity.finish();
                    }
                }, 500);
            }
        });
    }

    @Override
    public void onResult(LogicResult logicResult, int resultCode) {
        super.onResult(logicResult, resultCode);
        // Result 10 stops both animations, resets the pager and forces mode 1 without animation;
        // panel alpha is restored to 1 because a cancelled animation can leave it partly faded.
        if (resultCode == 10) {
            if (showAnimator != null) {
                showAnimator.cancel();
            }
            if (hideAnimator != null) {
                hideAnimator.cancel();
            }

            viewPager.setScroll(true);
            viewPager.setCurrentItem(0, false);
            if (mode == 2) {
                setDramaMode(false, false);
                setPanelAlpha(1f);
            }
        }
    }

    /**
     * Returns the inherited mode value, 2 or 1 once a mode has been set.
     */
    public int getState() {
        return mode;
    }


    /**
     * 下载弹幕图片
     */
    private void loadBlurBackground(Song song) {
        if (song == null) return;
        String url = song.getSongUrl();
        // Songs with no address, or with one lacking a scheme separator (checked
        // case-insensitively), get no background.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        String urlTemp = url.toLowerCase();
        if (urlTemp.indexOf("://") < 0) {
            return;
        }
        // The remaining steps use this 800x800 address, not the raw song address.
        final String url2 = ToolUtils.getPhoto(url, 800, 800);//取800x800的图片地址

        // The same address is not loaded twice in a row.
        if (!TextUtils.isEmpty(backgroundUrl) && backgroundUrl.equals(url2)) {
            KGLog.d(tag, "高斯模糊已经加载过：" + url2);
            return;
        }
        // Stored before the async load so a repeated call during loading is skipped; the error
        // handler clears it so a later call can retry.
        backgroundUrl = url2;

        Observable.just(url2).subscribeOn(rx.schedulers.Schedulers.io()).map(new rx.functions.Func1<String, Bitmap>() {//耗时操作放在线程里面
            @Override
            public Bitmap call(final String s) {
                // Disk cache only, sampled down and decoded as ARGB_4444, which takes half the
                // memory of ARGB_8888.
                com.nostra13.universalimageloader.core.DisplayImageOptions.Builder options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                        .cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
                        .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT)
                        .bitmapConfig(Bitmap.Config.ARGB_4444).resetViewBeforeLoading(false);
                Bitmap mBackground = ImageLoaderManager.getInstance().getImageLoader().loadImageSync(s, options.build());
                KGLog.d(tag, "mBackground url= " + s);
                // Blurs the loaded bitmap in place with 3 box-blur passes at radius 50.
                NativeBlurFilter.iterativeBoxBlur(mBackground, 3, 50);//进行高斯模糊处理
                // The two drawee views receive the address itself, not the blurred bitmap, and
                // must be set on the UI thread while this map still runs on io.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        radioInfoBgView.loadResizedImage(s, 50);
                        danmuBgView.setImageURI(s);
                    }
                });
                return mBackground;
            }
        }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<Bitmap>() {//更新UI
            @Override
            public void call(Bitmap bitmap) {
                // Only ordinaryBgView shows the blurred bitmap, which is also sent to listeners
                // with result code 3.
                ordinaryBgView.setImageBitmap(bitmap);
                LogicResult result = new LogicResult();
                result.setReturnObject(bitmap);
                postResult(result, 3);
            }
        }, new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Clearing the address lets the next song change or set load the background again.
                backgroundUrl =null;
                throwable.printStackTrace();
            }
        });

    }

    /**
     * Assigned in initView and faded and hidden together with the other panel views.
     */
    private LyricRootLayout lyricRootLayout;


    @Override
    public void onLogicCallback(LogicResult result, int whatLogic) {

    }

    @Override
    public void updateUnlock(SongToggle toggle) {
        //更新播放歌曲解锁的状态
        if (song != null && song.getKey().equals(toggle.songId)) {
            // Only the song currently held is updated, matched by its key against the toggle's
            // song id.
            song.unlock = toggle.enabled;
            //普通模式下的剧集切换为弹幕模式
            if (mode == 1 && song.isDrama()) {
                // A drama song still in mode 1 switches to mode 2 with animation and loads its
                // blurred background.
                setDramaMode(song.isDrama(), true);
                loadBlurBackground(song);
            }

        }

    }


}
