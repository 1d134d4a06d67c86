/*
 * Builds a pull-to-zoom header: a FrameLayout holding a blurred image, the header image, a mask, a
 * gradient and an optional header view sits at index 0 behind the list. A placeholder row at the
 * top of the list reserves the same height minus the title. When the base class reports a pull,
 * onHeaderScroll grows both the container and the placeholder by the pull distance; on release,
 * ScaleRunnable shrinks them back to headerHeight2 over 200 ms. List scrolling shifts the
 * container for parallax, touches starting above the menu view are mirrored into the container,
 * and a bitmap can be blurred in an AsyncTask and shown through blurHandler.
 */
package midevik;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.util.StackBlurManager;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.HackyViewPager;

public class MideVik extends MideVikBase implements AbsListView.OnScrollListener {

    /**
     * ===========================================================
     * Constants --
     * ===========================================================
     */
    public static final String logTag = MideVik.class.getSimpleName();
    /**
     * Eases out as 1 + (t - 1)^5, so 0 maps to 0, 1 maps to 1, and 0.5 maps to 1 - 0.03125 =
     * 0.96875. Most of the shrink therefore happens early in the animation.
     */
    private static final Interpolator zoomInterpolator = new Interpolator() {
        public float getInterpolation(float input) {
            input -= 1.0F;
            return 1.0F + input * (input * (input *
                    (input * input)));
        }
    };

    /**
     * ===========================================================
     * Fields --
     * ===========================================================
     */
    private ImageView headerImage;
    private FrescoDraweeView blurImage;
    private View headerPlaceholder;
    private FrameLayout zoomContainer;
    private View gradientView;
    private View maskView;
    private HackyViewPager childPager;
    private XMideVik.BackAlphaListener backAlphaListener;
    /**
     * Height of the zoom container at rest, in pixels. It is set by setHeaderSize during
     * construction and read back from the laid-out container only if still 0 in onLayout.
     * headerHeight from the base class is a separate value.
     */
    private int headerHeight2;
    /**
     * Set by dispatchTouchEvent and read on MOVE, UP and CANCEL to decide whether the event is
     * mirrored.
     */
    private boolean headerTouched = false;

    private int blurRadius = 15;

    /**
     * Like the other fields with initializers here, this is assigned only after the MideVikBase
     * constructor returns, so it is still null while init and onAttributeSet run. With no Looper
     * argument it binds to the constructing thread's looper, where it sets the blurred bitmap on
     * headerImage.
     */
    private Handler blurHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            headerImage.setImageBitmap((Bitmap) msg.obj);
        }
    };


    /**
     * Implement ScalingRunnable ----- listener list header bounce effect
     */
    private ScaleRunnable scaleRunnable = new ScaleRunnable();

    public MideVik(Context context) {
        this(context, null);
    }

    /**
     * super runs MideVikBase.init, which calls this class's init, createPullRootView and
     * onAttributeSet before this class's field initializers. Fields without initializers, such as
     * zoomContainer and headerHeight2, keep the values those calls set.
     */
    public MideVik(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        pullRootView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        pullRootView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    protected XMideVik createPullRootView(Context context, AttributeSet attr) {
        XMideVik view = new XMideVik(context, attr, this);
        view.setId(android.R.id.list);
        return view;
    }

    @Override
    protected void onPullRelease() {
        Log.d(logTag, "smoothScrollToTop --> ");
        // Animates the enlarged header back to headerHeight2 over 200 ms.
        this.scaleRunnable.start(200);
    }

    @Override
    protected void onHeaderScroll(int newScrollValue) {
        if (newScrollValue < 0) {
            if (childPager != null) {
                childPager.setScroll(true);
            }
        }
        if (newScrollValue >= 0) {
            if (childPager != null) {
                childPager.setScroll(true);
            }
        }
        Log.d(logTag, "pullHeaderToZoom --> newScrollValue = " + newScrollValue);
        Log.d(logTag, "pullHeaderToZoom --> mHeaderHeight = " + headerHeight2);
        // A new pull cancels a running shrink animation so the two do not fight over the container
        // height. stop also resets the mask and gradient layout.
        if (scaleRunnable != null && !scaleRunnable.isFinished()) {
            scaleRunnable.stop();
        }
        ViewGroup.LayoutParams containerParams = zoomContainer.getLayoutParams();
        // newScrollValue is 0 or negative (see handleMove), and its magnitude is added. A 40 px
        // pull on an 810 px header gives a container of 850.
        containerParams.height = Math.abs(newScrollValue) + headerHeight2;
        zoomContainer.setLayoutParams(containerParams);
        ViewGroup.LayoutParams placeholderParams = headerPlaceholder.getLayoutParams();
        // The placeholder is titleHeight shorter because the list is laid out below the title
        // view; the 40 px example gives 850 minus titleHeight.
        placeholderParams.height = Math.abs(newScrollValue) + headerHeight2 - titleHeight;
        headerPlaceholder.setLayoutParams(placeholderParams);
        if (headerView != null) {
            ViewGroup.LayoutParams headerParams = headerView.getLayoutParams();
            if (headerParams != null) {
                new FrameLayout.LayoutParams(headerParams.width, headerParams.height).topMargin =
                        headerHeight2 - headerHeight + Math.abs(newScrollValue);
            }
        }
    }

    @Override
    protected boolean isPullReady() {
        return isListAtTop();
    }

    /**
     * The list is ready to pull when its menu view (or first child) has not scrolled above the header.
     */
    private boolean isListAtTop() {
        Adapter adapter = pullRootView.getAdapter();
        // An absent or empty adapter counts as being at the top, so the header can be pulled with
        // nothing in the list.
        if (adapter != null && !adapter.isEmpty()) {
            if (pullRootView.getMenuView() != null) {
                Log.e(logTag, "top--->" + (pullRootView.getMenuView().getTop() + titleHeight));
                Log.e(logTag, "mHeaderHeight--->" + headerHeight2);
                // Allows a 5 px tolerance. With headerHeight2 810 and titleHeight 150, a menu top
                // of 655 gives 810 and is ready, while 654 gives 809 and is not.
                return pullRootView.getMenuView().getTop() + titleHeight + 5 >= headerHeight2;
            }
            // Without a menu view, readiness depends on the first visible position being 0 or 1
            // and on comparing the first child's top with the list's top.
            if (pullRootView.getFirstVisiblePosition() <= 1) {
                View firstChild = pullRootView.getChildAt(0);
                if (firstChild != null) {
                    return firstChild.getTop() >= pullRootView.getTop();
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Sets the header view height.
     */
    public void setHeaderViewHeight(int height) {
        headerHeight = height;

        if (headerView != null) {
            new FrameLayout.LayoutParams(screenWidth, headerHeight).topMargin = (height - headerHeight);
        }
    }

    public void setTitleViewHeight(int height) {
        titleHeight = height;

        if (pullRootView != null) {
            // Top padding on the list keeps its content below a title of the new height.
            pullRootView.setPadding(0, titleHeight, 0, 0);
        }

        if (titleView != null) {
            LayoutParams params = new LayoutParams(screenWidth, height);
            titleView.setLayoutParams(params);
        }
    }

    /**
     * Blurs a copy of the bitmap in the background and shows it as the header image.
     */
    public void setBlurBitmap(Bitmap drawable) {
        // A recycled source is skipped, and a null one throws at isRecycled. Copying with
        // ARGB_8888 and mutable set to true gives the task its own writable bitmap.
        if (!drawable.isRecycled() && blurImage != null) {
            new BlurTask(drawable.copy(Bitmap.Config.ARGB_8888, true)).execute();
        }
    }

    public void setBlurBitmap(String url) {
        // Loads the URL into blurImage, the lowest layer of the zoom container, without blurring
        // it here.
        blurImage.setImageURI(url);
    }

    public void setMaskAlpha(float alpha) {
        if (maskView != null) {
            // At 0 the mask is invisible and at 1 it is fully opaque; MainTestActivity uses 0.4.
            com.nineoldandroids.view.ViewHelper.setAlpha(maskView, alpha);
        }
    }

    public View getGradientView() {
        return this.gradientView;
    }

    public void setChildPager(HackyViewPager pager) {
        this.childPager = pager;
    }

    public void setBlurProcess(int blurProcess) {
        if (blurProcess > 0) {
            this.blurRadius = blurProcess;
        } else {
            throw new RuntimeException("You must keep blurProcess > 0 ");
        }
    }

    /**
     * Runs from MideVikBase.init only when attributes are present, before the title view and list
     * are added.
     */
    @Override
    public void onAttributeSet(AttributeSet attrs) {
        maskView = new View(getContext());
        maskView.setBackgroundColor(ResourcesCompat.getColor(getResources(),
                R.color.b_color_c17, null));
        gradientView = new View(getContext());
        gradientView.setBackgroundColor(getResources().getColor(R.color.black));
        zoomContainer = new FrameLayout(getContext());
        headerImage = new ImageView(getContext());
        headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        blurImage = new FrescoDraweeView(getContext());
        blurImage.initHierarchy(getContext(), attrs, null);
        blurImage.setBackgroundColor(SkinManager.getInstance().getInteger
                (R.color.b_color_c4));
        blurImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Children are stacked in the order they are added: blurImage at the bottom, then
        // headerImage, the mask, the gradient, and the optional header view on top.
        zoomContainer.addView(blurImage);
        zoomContainer.addView(headerImage);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(screenWidth, FrameLayout.LayoutParams.MATCH_PARENT);
        maskView.setLayoutParams(lp);
        FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(screenWidth, FrameLayout.LayoutParams.MATCH_PARENT);
        gradientView.setLayoutParams(lp1);
        zoomContainer.addView(maskView);
        zoomContainer.addView(gradientView);
        // The gradient starts fully transparent; getGradientView lets callers fade it in.
        com.nineoldandroids.view.ViewHelper.setAlpha(gradientView, 0.0F);
        if (headerView != null) {
            zoomContainer.addView(headerView);
        }
        // Index 0 places the container beneath the title view and list that init adds afterwards,
        // so the list draws over it.
        addView(zoomContainer, 0);
        headerPlaceholder = new View(getContext());
        // The placeholder reserves the header's height at the top of the list. Neither of the two
        // added rows is selectable.
        pullRootView.addHeaderView(headerPlaceholder, null, false);
        pullRootView.addHeaderView(new View(getContext()), null, false);
        // Alpha reported by the list is applied to headerImage first, then relayed to any listener
        // set with setOnBackAlpha.
        pullRootView.setOnBackAlpha(new XMideVik.BackAlphaListener() {
            @Override
            public void onAlphaChanged(float alpha) {
                com.nineoldandroids.view.ViewHelper.setAlpha(headerImage, alpha);
                if (backAlphaListener != null)
                    backAlphaListener.onAlphaChanged(alpha);
            }
        });

    }

    /**
     * Lays a view (e.g. a play button) over the zoomable header, so it moves and zooms with it.
     */
    public void addPlayView(View playView) {
        if (zoomContainer != null) {
            zoomContainer.addView(playView);
        } else {
            addView(playView);
        }
    }

    public void setOnBackAlpha(XMideVik.BackAlphaListener backAlpha) {
        this.backAlphaListener = backAlpha;
    }

    /**
     * Sets the size of the zoomable header.
     */
    public void setHeaderSize(int width, int height) {
        // Stores the rest height that zooming, parallax and readiness checks use, and pushes it to
        // the list.
        headerHeight2 = height;

        if (pullRootView != null) {
            pullRootView.setHeaderHeight(height);
        }

        if (zoomContainer != null) {
            // The container is a direct child of this RelativeLayout, hence RelativeLayout params.
            // The placeholder is a list row and needs AbsListView params.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            zoomContainer.setLayoutParams(params);
        }

        if (headerPlaceholder != null) {
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, height - titleHeight);
            headerPlaceholder.setLayoutParams(params);
        }
    }

    @Override
    public void init(Context context, AttributeSet attr) {
        super.init(context, attr);

        // Sets a default header of width × 9/15; a 1080 px screen gives 648.
        int height = (int) ((float) screenWidth / 15 * 9);
        setHeaderSize(screenWidth, height);
    }

    @Override
    protected void onLayout(boolean firstTime, int left, int top, int right,
                            int bottom) {
        super.onLayout(firstTime, left, top, right, bottom);
        Log.d(logTag, "onLayout --> ");
        // Only if no height has been set does the laid-out container height become the rest
        // height.
        if (headerHeight2 == 0) {
            if (zoomContainer != null) {
                headerHeight2 = this.zoomContainer.getHeight();
            }
        }
    }

    @Override
    public void onScroll(AbsListView pullRefreshListView, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (blurImage != null && !isHideHeader() && isZoomEnabled()) {
            // scale is how far the container bottom sits above its rest height. A bottom of 610
            // with headerHeight2 810 gives 200.
            float scale = (-(zoomContainer.getBottom() - headerHeight2));
            if (isParallax()) {
                if (scale > 0 && scale < headerHeight2) {
                    Log.d(logTag, "onScroll --> i = " + (-1));
                    // Within the header's height, the content moves by 65% of that distance, so
                    // 200 scrolls it to -130. Outside that range, any leftover offset is cleared.
                    zoomContainer.scrollTo(0, -(int) ((scale * 0.65)));
                } else if (zoomContainer.getScrollY() != 0) {
                    zoomContainer.scrollTo(0, 0);
                }
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (getPullRootView() != null) {
            // Before interception, the list's own onScroll is invoked with its first visible
            // position and item counts of 1.
            getPullRootView().onScroll(getPullRootView(), getPullRootView()
                    .getFirstVisiblePosition(), 1, 1);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (pullRootView != null) {
            // Without a menu view there is no boundary for header touches, so nothing is mirrored.
            if (pullRootView.getMenuView() == null) {
                return super.dispatchTouchEvent(event);

            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A DOWN above the menu view (title included) marks a header touch. The rest
                    // of that gesture is also fed to the header container, and the flag is cleared
                    // only on UP or CANCEL.
                    if (event.getY() < pullRootView.getMenuView().getTop() + titleHeight) {
                        headerTouched = true;
                        if (this.zoomContainer != null) {
                            zoomContainer.dispatchTouchEvent(event);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (headerTouched) {
                        if (this.zoomContainer != null) {
                            zoomContainer.dispatchTouchEvent(event);
                        }
                    }
                    headerTouched = false;
                    break;
                case MotionEvent.ACTION_MOVE: {
                    if (this.headerTouched) {
                        if (this.zoomContainer != null) {
                            zoomContainer.dispatchTouchEvent(event);
                        }
                    }
                }
            }
            // The event is always dispatched normally as well; mirroring to zoomContainer happens
            // in addition, not instead.
            return super.dispatchTouchEvent(event);
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    public int getHeaderHeight() {
        return headerHeight2;
    }

    public void refreshHeader() {
        if (headerView != null && pullRootView != null) {
            View fix = pullRootView.getMenuView();

        }
    }

    public void resetMaskLayout() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(screenWidth, FrameLayout.LayoutParams.MATCH_PARENT);
        maskView.setLayoutParams(lp);
        FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(screenWidth, FrameLayout.LayoutParams.MATCH_PARENT);
        gradientView.setLayoutParams(lp1);
    }

    public void scrollToTop() {
        // Delegates to the list's footer layout: full here, collapsed in scrollToBottom.
        pullRootView.layoutFooterFull();
    }

    public void scrollToBottom() {
        pullRootView.layoutFooterCollapsed();
    }

    /**
     * Sets the range the footer may scroll in.
     */
    public void setScrollRange(int min, int max) {
        pullRootView.resizeFooter(min, max);
    }

    /**
     * A shrink animation that reposts itself on this view each frame until the scale reaches 1.
     * finished starts true, so isFinished holds before any start.
     */
    class ScaleRunnable implements Runnable {
        protected long duration;
        protected boolean finished = true;
        protected float startScale;
        protected long startTime;
        protected float menuOffset = 0;

        public void stop() {
            menuOffset = 0;
            this.finished = true;
            resetMaskLayout();
        }

        public boolean isFinished() {
            return this.finished;
        }

        public void run() {
            if (blurImage != null) {
                if (this.finished) {
                    return;
                }
                // Nothing is animated unless the header started taller than its rest height.
                if (this.startScale > 1.0) {
                    // progress can exceed 1 once the duration has passed. The interpolator then
                    // exceeds 1, scale drops to 1 or below, and the loop ends.
                    float progress = ((float) SystemClock.uptimeMillis() - this.startTime) / this.duration;
                    float scale = this.startScale - (this.startScale - 1.0F) *
                            zoomInterpolator.getInterpolation(progress);
                    ViewGroup.LayoutParams containerParams = zoomContainer.getLayoutParams();
                    ViewGroup.LayoutParams placeholderParams = headerPlaceholder.getLayoutParams();
                    Log.d(logTag, "ScalingRunnable --> f2 = " + scale);

                    // For example, with startScale 1.25 and headerHeight2 810, progress 0.5 gives
                    // scale 1.25 - 0.25 × 0.96875 ≈ 1.0078, a container of 816 px.
                    if (scale > 1) {
                        containerParams.height = (int) (headerHeight2 * scale);
                        zoomContainer.setLayoutParams(containerParams);
                        placeholderParams.height = (int) (scale * headerHeight2) - titleHeight;
                        headerPlaceholder.setLayoutParams(placeholderParams);
                        refreshHeader();
                        MideVik.this.post(this);
                    } else {
                        this.finished = true;
                    }
                }
            }
        }

        public void start(long durationMillis) {
            if (blurImage != null) {
                this.startTime = SystemClock.uptimeMillis();
                this.duration = durationMillis;
                // The start scale is the current container bottom over the rest height, for
                // example 1012 / 810 ≈ 1.25.
                this.startScale = ((float) zoomContainer.getBottom() / headerHeight2);
                this.finished = false;
                if (pullRootView != null && pullRootView.getMenuView() != null) {
                    this.menuOffset = (pullRootView.getMenuView().getTop() / durationMillis);
                }
                MideVik.this.post(this);
            }
        }
    }

    /**
     * Blurs sourceBitmap off the UI thread and hands the result to blurHandler, which sets it on
     * headerImage.
     */
    public class BlurTask extends AsyncTask<Void, Void, Void> {
        private Bitmap sourceBitmap;

        public BlurTask(Bitmap source) {
            this.sourceBitmap = source;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return blurInBackground(params);
        }

        protected Void blurInBackground(Void... params) {
            try {
                StackBlurManager blurManager = new StackBlurManager(this.sourceBitmap);
                // blurRadius is read when the task runs, so the radius in effect at that moment is
                // used.
                Bitmap blurred = blurManager.processNatively(MideVik.this
                        .blurRadius);
                // The bitmap travels in a Message because views may only be changed on the thread
                // that owns them.
                Message msg = blurHandler.obtainMessage();
                msg.obj = blurred;
                blurHandler.sendMessage(msg);
            } catch (Exception e) {

            }
            return null;
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
