/*
 * Shows the details of one promotion record passed in the intent: it asks the loader for the
 * detail entity, then fills a status head card, exposure counters, a progress bar measured against
 * the goods target, and a column of images. readIntentData stores the record and beginAction shows
 * the loading view and sends the request. onLogicCallback with arg 1 stores the entity, calls
 * showDetail and reveals the swipe-refresh content; with arg 2 it shows an error state, or only a
 * toast once data is on screen. Pull-to-refresh and the requestData retry callback send the same
 * request again. Views are reused across refreshes: the head card is cached in stateLayout and the
 * images are rebuilt only when their URL list changes.
 */
package com.dalvotix.client.myhome.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.common.widget.VpSwipeRefreshLayout;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.community.widget.NestedScrollView;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.live_audio.widget.present.util.ScreenMetrics;
import com.dalvotix.client.loadimage.ImageLoaderManager;
import com.dalvotix.client.myhome.loader.SongExtLogListLoader;
import com.dalvotix.client.myhome.entity.SongExtLog;
import com.dalvotix.client.myhome.musiciantask.entity.ExchangeLogDetailEntity;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.NoDataViewUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.BoldTextView;
import com.dalvotix.client.widget.LogoutDialog;

import java.util.List;

/**
 * 推广详情
 */
public class SongExtDetailActivity extends SingBaseCompatActivity
        implements NoDataViewUtils.RequestDataCallBack {

    private TextView songNameText;
    private VpSwipeRefreshLayout refreshLayout;
    private NestedScrollView scrollView;
    /**
     * Holds at most one child, the head card from getHeadView. Its tag under R.id.stateLayout
     * keeps the entity last bound, which getHeadView compares against to decide whether the cached
     * card can be reused.
     */
    private RelativeLayout stateLayout;

    /**
     * In the not-started state showNotStarted removes the counter views inside this layout and
     * puts a single hint line in their place.
     */
    private RelativeLayout exposureLayout;
    private TextView exposureText, collectText, commentText, shareText;

    private ImageView extensionIcon;
    private ImageView extensionHelp;
    private ImageView eyeIcon;
    private ImageView dynamicIcon;
    private RelativeLayout dynamicLayout;
    private View gotoLine;
    private TextView gotoText;
    private ImageView positionImage;
    private LinearLayout imageLayout;
    private BoldTextView extensionTitle, positionTitle, dynamicTitle;
    private LinearLayout numberLayout;
    /**
     * Share of the usable bar width that the goods target occupies. With 0.75, reaching the target
     * fills three quarters of the bar, and the remaining quarter is room for an overshoot segment.
     */
    private float progressRatio = 0.75f;
    /**
     * Container in which NoDataViewUtils shows loading and error states. While it is visible, a
     * pull-to-refresh is cancelled at once.
     */
    private View loadingRoot;
    private NoDataViewUtils noDataUtils;
    /**
     * Record from the intent. When it is null, both request paths skip sending, so no callback
     * arrives.
     */
    private SongExtLog extLog;
    /**
     * Intent extra key under which callers must put a Serializable SongExtLog.
     */
    public static final String KEY = "key";
    /**
     * Last successfully loaded detail. Once set, later failures only toast, and the rule dialog
     * can be opened.
     */
    private ExchangeLogDetailEntity detailEntity;
    /**
     * Built on the first help click and reused afterwards, so the rule text is read from
     * detailEntity only at that first build.
     */
    private LogoutDialog ruleDialog;

    @Override
    protected BaseLogic creatLogic() {
        // The loader created here becomes `logic`, which beginAction and sendExchangeRequest cast to
        // SongExtLogListLoader. A different return type would make those casts fail.
        return loginOneKey();
    }

    protected SongExtLogListLoader loginOneKey() {
       return new SongExtLogListLoader(TAG,this);
    }

    /**
     * 获取页面传值
     */
    @Override
    protected void readIntentData(Intent data) {
        // getSerializableExtra returns null when the extra is absent, which leaves extLog null.
        // The cast throws if a different Serializable type was stored under KEY.
        extLog = (SongExtLog) data.getSerializableExtra(KEY);
    }

    @Override
    protected void findViews() {
        refreshLayout = (VpSwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        stateLayout = (RelativeLayout) findViewById(R.id.stateLayout);
        extensionIcon = (ImageView) findViewById(R.id.extensionIv);
        extensionTitle = (BoldTextView) findViewById(R.id.extensionTitle);
        extensionHelp = (ImageView) findViewById(R.id.extensionHelp);
        exposureLayout = (RelativeLayout) findViewById(R.id.exposureLayout);
        exposureText = (TextView) findViewById(R.id.exposureTv);
        eyeIcon = (ImageView) findViewById(R.id.eye_6970);
        dynamicIcon = (ImageView) findViewById(R.id.dynamicIv);
        dynamicTitle = (BoldTextView) findViewById(R.id.dynamicTitle);
        dynamicLayout = (RelativeLayout) findViewById(R.id.dynamicLayout);
        numberLayout = (LinearLayout) findViewById(R.id.numberLayout);
        collectText = (TextView) findViewById(R.id.collectTv);
        commentText = (TextView) findViewById(R.id.commentTv);
        shareText = (TextView) findViewById(R.id.shareTv);
        positionImage = (ImageView) findViewById(R.id.positionIv);
        positionTitle = (BoldTextView) findViewById(R.id.positionTitle);
        imageLayout = (LinearLayout) findViewById(R.id.imageLayout);
        songNameText = (TextView) findViewById(R.id.songNameTv);
        scrollView = (NestedScrollView) findViewById(R.id.scrollview);
        loadingRoot = findViewById(R.id.loading_root);
        gotoLine = findViewById(R.id.gotoLine);
        gotoText = (TextView) findViewById(R.id.gotoTv);
        findLayerViews();
    }

    /**
     * Sets up the refresh container hidden and disabled, so nothing can be pulled before the first
     * successful load makes it visible and enables it.
     */
    @Override
    protected void initViews() {
        titleView.setText("推广详情");
        refreshLayout.setVisibility(View.GONE);
        refreshLayout.setColorSchemeColors(SkinManager.getInstance().getInteger(R.color.b_color_c8));
        // Positions the refresh spinner at its end offset of 200 pixels, without scaling it.
        refreshLayout.setProgressViewEndTarget(false, 200);
        refreshLayout.setEnabled(false);
    }

    @Override
    protected void addListeners() {
        // beginAction and requestData both use noDataUtils, so this setup has to run before them.
        // Passing this as the callback routes retry taps to requestData.
        noDataUtils = new NoDataViewUtils(this, this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Without a network, a pull is cancelled with a toast, and no request is sent.
                boolean available = ToolUtils.checkNetwork(SongExtDetailActivity.this);
                if (!available) {
                    SongExtDetailActivity.this.showToast(getString(R.string.err_no_net));
                    stopRefresh();
                    return;
                }

                // A visible loading view means a request or error state is already showing, so a
                // pull is cancelled and no second request is sent.
                if (loadingRoot.getVisibility() == View.VISIBLE) {
                    stopRefresh();
                    return;
                }
                sendExchangeRequest();
            }
        });

        scrollView.setScrollViewListener(new NestedScrollView.ScrollListener() {
            @Override
            public void onScrolled(NestedScrollView scrollView, int x, int y, int oldX, int oldY) {
                // Pull-to-refresh is allowed only while the scroll view is at its top (y <= 0). A
                // downward drag further down the page therefore scrolls the content instead of
                // refreshing. This can override the enabled flag set in onLogicCallback.
                boolean enabled = y <= 0;
                KGLog.d("setEnabled", enabled + "");
                refreshLayout.setEnabled(enabled);
            }
        });

        gotoText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Opens the promotion list and finishes this screen, so Back from there does not
                // return here.
                startActivity(new Intent(getContext(), SongExtensionActivity.class));
                finish();
            }
        });

        extensionHelp.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Does nothing until a detail with a non-empty rule has loaded.
                if (detailEntity == null) return;
                if (TextUtils.isEmpty(detailEntity.getRule())) return;
                if (ruleDialog == null) {
                    ruleDialog = new LogoutDialog(SongExtDetailActivity.this);
                    ruleDialog.setMessage("推广数据规则");
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    // The rule arrives as HTML and is converted to styled text for the dialog.
                    builder.append(Html.fromHtml(detailEntity.getRule()));
                    ruleDialog.setLinkText(builder);
                    ruleDialog.setGravity(Gravity.LEFT);
                    // Caps the dialog height at 400dp so that a long rule scrolls inside it.
                    ruleDialog.setMaxHeight(DisplayUtil.dip2px(getContext(), 400.0F));
                    ruleDialog.hideButtons(true).setExitButtonText("我知道了");
                    ruleDialog.setExitColor(SkinManager.getInstance().getInteger(R.color.b_color_c38));
                    ruleDialog.setLineSpacing(ToolUtils.dip2px(SongExtDetailActivity.this, 3.0F), 1.0F);
                }
                ruleDialog.show();
            }
        });
    }

    @Override
    protected void onBackClick() {
        super.onBackClick();
    }

    @Override
    protected void beginAction() {
        noDataUtils.showContent(loadingRoot);
        // Sends the same request as sendExchangeRequest. The loading view is shown first because it stays
        // visible until a callback hides or replaces it.
        if(extLog != null) ( (SongExtLogListLoader) logic).requestExchange(extLog);
    }

    @Override
    public void onLogicCallback(LogicResult result, int arg) {
        // arg 1 is a successful load (加载成功) and arg 2 is a failure (加载失败). Other values are
        // ignored.
        switch (arg) {
            case 1://加载成功
                detailEntity = (ExchangeLogDetailEntity) result.getReturnObject();
                showDetail(detailEntity);
                // Hides the loading view, shows the content, clears any spinner and then allows
                // pull-to-refresh. This is the only place the refresh container becomes visible
                // and enabled after initViews.
                loadingRoot.setVisibility(View.GONE);
                noDataUtils.showContent(refreshLayout);
                refreshLayout.setVisibility(View.VISIBLE);
                stopRefresh();
                refreshLayout.setEnabled(true);
                break;
            case 2://加载失败
                stopRefresh();
                // Once data is on screen, a failed refresh keeps the old content and only shows
                // the message.
                if (detailEntity != null) {
                    showToast(result.getMessage());
                    return;
                }
                // getArg1 selects the error screen: 4 is a server error, 3 a network error, 2 no
                // network, and any other value shows the no-data view with the result message.
                if (result.getArg1() == 4) {
                    noDataUtils.showServerError(loadingRoot);
                } else if (result.getArg1() == 3) {
                    noDataUtils.showNetError(loadingRoot);
                } else if (result.getArg1() == 2) {
                    noDataUtils.showNoNet(loadingRoot);
                } else {
                    noDataUtils.showNoData(loadingRoot, result.getMessage());
                }
                break;
        }
    }

    /**
     * Retry callback from NoDataViewUtils. It checks the network first, shows the loading view and
     * then resends the same request that beginAction sent.
     */
    @Override
    public void requestData() {
        boolean available = ToolUtils.checkNetwork(this);
        if (!available) {
            showToast(R.string.http_net_unavailable);
            stopRefresh();
            return;
        }
        noDataUtils.showContent(loadingRoot);
        sendExchangeRequest();
    }

    /**
     * Shared by pull-to-refresh and retry. It does nothing when there is no record.
     */
    private void sendExchangeRequest() {
        if(extLog != null) ( (SongExtLogListLoader) logic).requestExchange(extLog);
    }

    /**
     * Runs on every successful load, including refreshes, so each part either overwrites its views
     * or checks whether they can be reused.
     */
    private void showDetail(ExchangeLogDetailEntity entity) {
        gotoText.setVisibility(View.VISIBLE);
        gotoLine.setVisibility(View.VISIBLE);
        songNameText.setText(entity.getSong_name());
        bindHeadView(entity);
        // Status 0 means not started (未开始). The counters are replaced by a waiting hint, and every
        // other status shows the four formatted counts.
        if (entity.getStatus_int() == 0) {//未开始
            showNotStarted(entity);
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(formatCountText(entity.getNumber(), "次"));
            // The label 曝光量 (exposure) follows the formatted count on the same line.
            builder.append("   曝光量");
            exposureText.setText(builder);
            collectText.setText(formatCountText(entity.getCollect(), "次"));
            commentText.setText(formatCountText(entity.getComment(), "次"));
            shareText.setText(formatCountText(entity.getShare(), "次"));
        }

        int marginTop;
        // With no images, the position block and image column are hidden. The icon stays INVISIBLE
        // rather than GONE, so it still takes up its space.
        if (entity.getImags() == null || entity.getImags().isEmpty()) {
            positionImage.setVisibility(View.INVISIBLE);
            positionTitle.setVisibility(View.GONE);
            imageLayout.setVisibility(View.GONE);
        } else {
            positionImage.setVisibility(View.VISIBLE);
            positionTitle.setVisibility(View.VISIBLE);
            imageLayout.setVisibility(View.VISIBLE);
            // The tag holds the URL list last rendered. If the new list has the same size and
            // contains every old URL, the method returns without rebuilding. The comparison
            // ignores order, so [a, b] followed by [b, a] counts as unchanged.
            if (imageLayout.getTag(R.id.imageLayout) != null && imageLayout.getTag(R.id.imageLayout) instanceof List) {
                List<String> list = (List<String>) imageLayout.getTag(R.id.imageLayout);
                if (list != null
                        && list.size() > 0
                        && entity.getImags() != null
                        && entity.getImags().size() > 0
                        && list.size() == entity.getImags().size()
                        && list.containsAll(entity.getImags())) {
                    KGLog.d(TAG, "图片没有更新");
                    return;
                }
            }
            imageLayout.removeAllViews();
            // The tag is stored before loading starts, so the next refresh compares against this
            // list.
            imageLayout.setTag(R.id.imageLayout, entity.getImags());
            // Each image gets a 28dp top margin, including the first one.
            marginTop = DisplayUtil.dip2px(this, 28.0F);
            for (int i = 0; i < entity.getImags().size(); i++) {
                ImageView imageView = new ImageView(SongExtDetailActivity.this);
                // FIT_XY with full width and wrap-content height stretches each bitmap to the
                // column width.
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // imageOptions(true) adds a placeholder that is shown if loading fails.
                ImageLoaderManager.getInstance().getImageLoader().displayImage(entity.getImags().get(i),
                        imageView, imageOptions(true).build());
                layoutParams.topMargin = marginTop;
                imageLayout.addView(imageView, layoutParams);
            }
        }
    }

    /**
     * Replaces the counters with one hint line (推广开始后将会看到相关数据, data appears once the promotion
     * starts) and hides the dynamic section.
     */
    private void showNotStarted(ExchangeLogDetailEntity entity) {
        dynamicIcon.setVisibility(View.GONE);
        dynamicLayout.setVisibility(View.GONE);
        dynamicTitle.setVisibility(View.GONE);
        exposureLayout.removeAllViews();
        ViewGroup.LayoutParams layoutParams = exposureLayout.getLayoutParams();
        // Fixes the box at 44dp. The hint line below reuses that height, so gravity can centre it
        // vertically.
        layoutParams.height = DisplayUtil.dip2px(this, 44.0F);
        exposureLayout.setLayoutParams(layoutParams);
        // Tints the existing background with SRC_ATOP. This needs the layout to have a background
        // drawable.
        exposureLayout.getBackground().setColorFilter(new PorterDuffColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_t8), PorterDuff.Mode.SRC_ATOP));
        TextView text = new TextView(this);
        text.setText("推广开始后将会看到相关数据，请耐心等待~");
        text.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, layoutParams.height);
        params.leftMargin = DisplayUtil.dip2px(this, 20.0F);
        params.rightMargin = params.leftMargin;
        exposureLayout.addView(text, params);
    }

    private ViewGroup getHeadView(ExchangeLogDetailEntity entity) {
        // The head view is cached as the single child of stateLayout. Its entity is kept as a tag.
        // A change of pid, good_id, status_int or of whether the times are present drops the
        // cached view, because bindHeadView removes children (createTimeLayout, completeIv) that
        // a different state would need.
        if (stateLayout.getTag(R.id.stateLayout) != null) {
            ExchangeLogDetailEntity tag = (ExchangeLogDetailEntity) stateLayout.getTag(R.id.stateLayout);
            if (tag.getPid() != entity.getPid()
                    || tag.getGood_id() != entity.getGood_id()
                    || tag.getStatus_int() != entity.getStatus_int()
                    || TextUtils.isEmpty(tag.getStart_time()) != TextUtils.isEmpty(entity.getStart_time())
                    || TextUtils.isEmpty(tag.getEnd_time()) != TextUtils.isEmpty(entity.getEnd_time())) {
                stateLayout.removeAllViews();
            }
        }
        ViewGroup rootView = null;
        // Reuses the cached card when stateLayout still has its single child. Otherwise it
        // inflates by good_id: 1 uses the card layout, 3 and 4 use the resources layout, and any
        // other value returns null.
        if (stateLayout.getChildCount() == 1) {
            rootView = (ViewGroup) stateLayout.getChildAt(0);
        } else {
            if (entity.getGood_id() == 1) {
                // Inflated without a parent, so bindHeadView supplies the layout params when it
                // adds the view.
                rootView = (ViewGroup) getLayoutInflater().inflate(R.layout.item_detail_head_card, null);
            } else if (entity.getGood_id() == 3) {
                rootView = (ViewGroup) getLayoutInflater().inflate(R.layout.item_detail_head_resources, null);
            } else if (entity.getGood_id() == 4) {
                rootView = (ViewGroup) getLayoutInflater().inflate(R.layout.item_detail_head_resources, null);
            }
        }
        return rootView;
    }

    /**
     * Fills the head card for good_id 1, 3 or 4, and only cards of type 3 or 4 also get a progress
     * bar. For other good_id values rootView is null and nothing is bound.
     */
    private void bindHeadView(ExchangeLogDetailEntity entity) {
        ViewGroup rootView = getHeadView(entity);
        if (entity.getGood_id() == 1) {
            TextView text = rootView.findViewById(R.id.completeTv);
            String show;
            // Status text: 0 shows a waiting message, 1 shows 推广中 (in progress), and any other
            // value shows 推广完成 (finished).
            if (entity.getStatus_int() == 0) {
                show = "准备投入推广，等待中…";
            } else if (entity.getStatus_int() == 1) {
                show = "推广中";
            } else {
                show = "推广完成";
            }
            text.setText(show);
            // When the promotion has not started or either time is missing, the time row is
            // removed and the status block is centred. getHeadView drops the cached card when this
            // state changes, because the removed views cannot be restored.
            if (entity.getStatus_int() == 0
                    || TextUtils.isEmpty(entity.getStart_time())
                    || TextUtils.isEmpty(entity.getEnd_time())) {
                //未开始或缺少时间
                rootView.removeView(rootView.findViewById(R.id.createTimeLayout));
                //显示准备中
                ViewGroup completeLayout = (ViewGroup) rootView.findViewById(R.id.completeLayout);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                completeLayout.setLayoutParams(params);
                if (entity.getStatus_int() == 0) {//删掉time图标
                    // The status icon is removed only for status 0. Statuses 1 and 2 keep it and
                    // set its image further down.
                    completeLayout.removeView(completeLayout.findViewById(R.id.completeIv));
                }
            } else {
                TextView createTime = rootView.findViewById(R.id.create_time);
                // Shows the range as start 至 end, for example 2 dates joined by 至 (to).
                String time = String.format("%s 至 %s", entity.getStart_time(), entity.getEnd_time());
                createTime.setText(time);
            }
        } else if (entity.getGood_id() == 3
                || entity.getGood_id() == 4) {
            TextView text = rootView.findViewById(R.id.completeTv);
            String show;
            if (entity.getStatus_int() == 0) {
                show = "准备投入推广，等待中…";
            } else if (entity.getStatus_int() == 1) {
                show = "推广中";
            } else {
                show = "推广完成";
            }
            text.setText(show);
            if (entity.getStatus_int() == 0
                    || TextUtils.isEmpty(entity.getStart_time())
                    || TextUtils.isEmpty(entity.getEnd_time())) {
                //未开始或缺少时间
                rootView.findViewById(R.id.createTimeLayout).setVisibility(View.GONE);
                //显示准备中
                ViewGroup completeLayout = (ViewGroup) rootView.findViewById(R.id.completeLayout);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                completeLayout.setLayoutParams(params);
                if (entity.getStatus_int() == 0) {//删掉time图标
                    completeLayout.removeView(completeLayout.findViewById(R.id.completeIv));
                }
            } else {
                TextView createTime = rootView.findViewById(R.id.create_time);
                String time = String.format("%s 至 %s", entity.getStart_time(), entity.getEnd_time());
                createTime.setText(time);
            }
            // Only cards of type 3 and 4 have the progress views that bindProgress looks up.
            bindProgress(rootView, entity);
        }

        if (rootView != null) {
            ImageView tipsIv = rootView.findViewById(R.id.tipsIv);
            // The goods image is loaded without a failure placeholder, because imageOptions(false)
            // is used.
            if (entity.getGoods() != null) {
                ImageLoaderManager.getInstance().getImageLoader().displayImage(entity.getGoods().getImage(), tipsIv,
                        imageOptions(false).build());
            }
            if (entity.getStatus_int() == 1 //推广中可以看到
                    || entity.getStatus_int() == 2) {//推广结束可以看到
                // Picks the clock icon for status 1 and the finished icon for status 2. The null
                // check covers a card whose icon was removed.
                ImageView completeIv = rootView.findViewById(R.id.completeIv);
                if (completeIv != null)
                    completeIv.setImageResource(entity.getStatus_int() == 1 ? R.drawable.time_6970 : R.drawable.finish_6970);
            }

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = DisplayUtil.dip2px(this, 8.0F);
            // The tag is updated on every bind, so the next getHeadView compares against this
            // entity.
            stateLayout.setTag(R.id.stateLayout, entity);
            // A card that was just inflated is added. A cached card already in stateLayout only
            // gets its params replaced.
            if (stateLayout.getChildCount() <= 0) {
                stateLayout.addView(rootView, layoutParams);
            } else {
                rootView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Sizes the bar from width = screen width − 80dp, and the target sits at maxWidth = width ×
     * progressRatio. For example, on a 1080px screen at density 3, width is 840 and maxWidth is
     * 630. The count label totalLayout is placed above the bar and right-aligned to the end of the
     * visible segment.
     */
    private void bindProgress(View view, ExchangeLogDetailEntity entity) {
        TextView additionalText = view.findViewById(R.id.additionalTv);
        RelativeLayout totalLayout = view.findViewById(R.id.totalLayout);
        BoldTextView totalText = view.findViewById(R.id.totalTv);
        ImageView totalIv = view.findViewById(R.id.totalIv);
        View progressBackground = view.findViewById(R.id.progressBackground);
        View notFinishedProgress = view.findViewById(R.id.secondary_progress);
        View finishedProgress = view.findViewById(R.id.progress);
        View lineView = view.findViewById(R.id.lineView);
        BoldTextView targetNum = view.findViewById(R.id.targetNum);
        TextView targetName = view.findViewById(R.id.targetName);
        bindTarget(targetName, targetNum, lineView, entity);

        // 5dp of horizontal padding on the count label in every state. Status 0 also adds 2dp of
        // bottom padding.
        int paddingRight = DisplayUtil.dip2px(this, 5.0F);
        // Not started: a fixed 12dp stub, and the label shows only the not-started drawable
        // (36×12dp) with no text.
        if (entity.getStatus_int() == 0) {//未开始（没进度）
            additionalText.setVisibility(View.GONE);//额外显示，默认不显示
            notFinishedProgress.setVisibility(View.GONE);//超出进度
            finishedProgress.setVisibility(View.VISIBLE);//完成进度
            finishedProgress.setLayoutParams(progressParams(DisplayUtil.dip2px(this, 12.0F)));
            Drawable startDrawable = SkinManager.getInstance().getDrawable(R.drawable.drtail_no_start);
            startDrawable.setBounds(0, 0, DisplayUtil.dip2px(this, 36.0F), DisplayUtil.dip2px(this, 12.0F));
            totalText.setCompoundDrawables(startDrawable, null, null, null);
            totalText.setText("");
            totalText.setPadding(paddingRight, 0, paddingRight, DisplayUtil.dip2px(this, 2.0F));
        } else {// 已开启，或者已经完成
            totalText.setPadding(paddingRight, 0, paddingRight, 0);
            // Without goods there is no target, so the bar and label keep their previous layout.
            if (entity.getGoods() != null) {
                long target = entity.getGoods().getTarget();
                long number = entity.getNumber();
                int width = ScreenMetrics.screenWidth - DisplayUtil.dip2px(this, 80.0F);
                float maxWidth = width * progressRatio;
                int finishedWidth;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ABOVE, R.id.progressBackground);
                layoutParams.bottomMargin = DisplayUtil.dip2px(this, 6.0F);
                totalText.setText(ToolUtils.getFormatNumber(number));
                // Measuring with unspecified specs gives the label width before layout, which the
                // placement checks below depend on.
                totalText.measure(0, 0);
                if (number < target) {//没达到目标
                    lineView.setVisibility(View.VISIBLE);
                    additionalText.setVisibility(View.GONE);//额外显示，默认不显示
                    notFinishedProgress.setVisibility(View.GONE);//超出进度
                    finishedProgress.setVisibility(View.VISIBLE);//完成进度
                    //目前进度对标总数的比例
                    finishedWidth = (int) ((maxWidth / target) * number);
                    finishedProgress.setLayoutParams(progressParams(finishedWidth));
                    if (finishedWidth > totalText.getMeasuredWidth()) {
                        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.progress);
                        if (finishedWidth + totalText.getMeasuredWidth() < width) {
                            // Shifting by half the label width centres it over the bar end. This
                            // applies only when the bar end plus the label still fits within
                            // width.
                            layoutParams.rightMargin = -(totalText.getMeasuredWidth() / 2);
                        }
                    }
                } else if (number == target) { //刚好
                    // At exactly the target, the bar fills maxWidth and the target marker line is
                    // hidden.
                    lineView.setVisibility(View.GONE);
                    additionalText.setVisibility(View.GONE);//额外显示
                    notFinishedProgress.setVisibility(View.GONE);//超出进度
                    //满进度
                    finishedProgress.setLayoutParams(progressParams(maxWidth));
                    finishedProgress.setVisibility(View.VISIBLE);
                    finishedProgress.setLayoutParams(progressParams(maxWidth));
                    layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.progress);

                    finishedWidth = (int) ((maxWidth / target) * number);
                    if (finishedWidth + totalText.getMeasuredWidth() < width) {
                        layoutParams.rightMargin = -(totalText.getMeasuredWidth() / 2);
                    }
                } else { //超过进度啦
                    lineView.setVisibility(View.GONE);
                    additionalText.setVisibility(View.VISIBLE);//额外显示
                    // Shows the surplus as 额外获赠 (extra gift) plus number − target. For example,
                    // 1200 against 1000 shows the formatted value 200.
                    additionalText.setText(String.format("额外获赠%s", ToolUtils.getFormatNumber(number - target)));
                    finishedProgress.setVisibility(View.VISIBLE);//完成进度
                    finishedProgress.setLayoutParams(progressParams(maxWidth));
                    notFinishedProgress.setVisibility(View.VISIBLE);//超出进度
                    layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.secondary_progress);
                    // realMaxWidth is the count that would fill the whole width. For example,
                    // target 1000 gives 1000 / 0.75 ≈ 1333.
                    float realMaxWidth = (target / progressRatio);
                    if (number < realMaxWidth) {
                        // For example, number 1200 gives 840 / 1333.3 × 1200 = 756px. Any count of
                        // about 1333 or more takes the full-width branch instead.
                        float notFinishedWidth = (width / realMaxWidth) * number;
                        RelativeLayout.LayoutParams params = progressParams(notFinishedWidth);
                        params.leftMargin = DisplayUtil.dip2px(this, 2.0F);
                        notFinishedProgress.setLayoutParams(params);
                        if (notFinishedWidth + totalText.getMeasuredWidth() < width) {
                            layoutParams.rightMargin = -(totalText.getMeasuredWidth() / 2);
                        }
                    } else {
                        RelativeLayout.LayoutParams params = progressParams(width);
                        params.leftMargin = DisplayUtil.dip2px(this, 2.0F);
                        notFinishedProgress.setLayoutParams(params);
                        if (totalText.getMeasuredWidth() + width < width) {
                            layoutParams.rightMargin = -(totalText.getMeasuredWidth() / 2);
                        }
                    }
                }
                totalLayout.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Shows the target value and draws a 1dp marker line at maxWidth from the left, matching where
     * the main bar ends when the target is reached. bindProgress may hide the line afterwards.
     */
    private void bindTarget(TextView targetName, TextView targetNum, View lineView, ExchangeLogDetailEntity entity) {
        if (entity.getGoods() != null) {
            targetName.setVisibility(View.VISIBLE);
            targetNum.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
            targetNum.setText(ToolUtils.getFormatNumber(entity.getGoods().getTarget()));
            int width = ScreenMetrics.screenWidth - DisplayUtil.dip2px(this, 80.0F);
            float maxWidth =  width * progressRatio;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(this, 1.0F), ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.progressBackground);
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.progressBackground);
            layoutParams.topMargin = layoutParams.height;
            layoutParams.bottomMargin = layoutParams.height;
            layoutParams.leftMargin = (int) maxWidth;
            lineView.setLayoutParams(layoutParams);
        } else {
            // Without goods, the target views are made INVISIBLE, which keeps their space in the
            // layout.
            targetName.setVisibility(View.INVISIBLE);
            targetNum.setVisibility(View.INVISIBLE);
            lineView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Every bar segment is 12dp high and sits 9dp above the target number. Fractional widths are
     * truncated to whole pixels.
     */
    private RelativeLayout.LayoutParams progressParams(float width){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) width, DisplayUtil.dip2px(this, 12.0F));
        params.bottomMargin = DisplayUtil.dip2px(this, 9.0F);
        params.addRule(RelativeLayout.ABOVE, R.id.targetNum);
        return params;
    }

    /**
     * Builds the count as three styled spans: the number at 20dp in bold italic, an optional
     * magnitude suffix at 16dp, and the unit at 14dp after a space. The number text itself comes
     * from ToolUtils.getFormatNumberString.
     */
    private SpannableStringBuilder formatCountText(long count, String unit) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString numberString = new SpannableString(ToolUtils.getFormatNumberString(count));
        numberString.setSpan(new AbsoluteSizeSpan(20, true), 0, numberString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        numberString.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, numberString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        numberString.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_t1)),
                0, numberString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(numberString);
        // The suffix is added only above 10000, so exactly 10000 gets none. Values under 99999999
        // get 万 and larger ones get 亿.
        if (count > 10000) {
            SpannableString unitText = new SpannableString(count < 99999999 ? "万" : "亿");
            unitText.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, unitText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            unitText.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_t1)),
                    0, unitText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            unitText.setSpan(new AbsoluteSizeSpan(16, true), 0, unitText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(unitText);
        }
        SpannableString dateText = new SpannableString(" " + unit);
        dateText.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_t1)),
                0, dateText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dateText.setSpan(new AbsoluteSizeSpan(14, true), 0, dateText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(dateText);
        return builder;
    }

    /**
     * Public so that any path can clear the pull spinner. Success, failure and cancelled pulls all
     * call it.
     */
    public void stopRefresh() {
        refreshLayout.setRefreshing(false);
    }

    /**
     * Caches in memory and on disk, follows EXIF orientation, downsamples by whole-number factors
     * and decodes as ARGB_4444 to use less memory. The view is not cleared while loading. preImg
     * adds the failure placeholder used for the page images, while the head card icon is loaded
     * without one.
     */
    private com.nostra13.universalimageloader.core.DisplayImageOptions.Builder imageOptions(boolean preImg) {
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).
                imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.ARGB_4444).resetViewBeforeLoading(false);
        if (preImg) {
            options.showImageOnFail(R.drawable.cover_picdefault_pic);
        }
        return options;
    }

    /**
     * 填充视图
     */
    @Override
    protected int createContetntView() {
        return R.layout.activity_exchange_detail;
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
}
