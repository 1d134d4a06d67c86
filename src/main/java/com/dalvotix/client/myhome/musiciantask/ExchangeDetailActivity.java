/*
 * Shows the detail of one exchange log entry. The intent supplies a list entity whose pid drives a
 * detail request, and onLogicCallback either binds the result or shows an error state. bindDetail
 * fills several parts of the page: the song name, a head card chosen by good_id, the exposure and
 * interaction counters or a waiting notice, and a column of images. For good_id 3 or 4 the head
 * card also gets a progress bar laid out by bindProgress and bindTarget. The head card and the
 * image column keep what they last showed in view tags, so a refresh can reuse views.
 * Pull-to-refresh starts disabled and is enabled on a successful load, and the scroll listener
 * then allows it only at the top of the page.
 */
package com.dalvotix.client.myhome.musiciantask;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.common.widget.VpSwipeRefreshLayout;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.community.widget.NestedScrollView;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.live_audio.widget.present.layout.ScreenMetrics;
import com.dalvotix.client.loadimage.ImageLoaderManager;
import com.dalvotix.client.myhome.musiciantask.entity.ExchangeLogDetailEntity;
import com.dalvotix.client.myhome.musiciantask.entity.ExchangeLogListEntity;
import com.dalvotix.client.myhome.musiciantask.entity.MusicianGoods;
import com.dalvotix.client.myhome.musiciantask.logic.ExchangeLogListLoader;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.NoDataViewUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.BoldTextView;
import com.dalvotix.client.widget.LogoutDialog;

import java.util.List;

/**
 * 兑换日志详情
 * <p>
 * com.dalvotix.client.myhome.musiciantask.ExchangeDetailActivity
 */
public class ExchangeDetailActivity extends SingBaseCompatActivity implements NoDataViewUtils.RequestDataCallBack {

    /**
     * Intent extra name under which the caller passes the ExchangeLogListEntity read in
     * readIntentData.
     */
    public static final String KEY = "key";
    /**
     * 顶部信息显示总体状态
     * 如
     * 推广完成
     * 准备投入推广，等待中…
     */
    private RelativeLayout stateLayout;
    /**
     * 推广图标
     */
    private ImageView extensionIcon;
    /**
     * 推广标题
     */
    private BoldTextView extensionTitle;
    /**
     * 推广帮助
     */
    private ImageView extensionHelp;
    /**
     * 帮助信息弹窗
     */
    private LogoutDialog ruleDialog;
    /**
     * 曝光布局
     */
    private RelativeLayout exposureLayout;
    /**
     * 曝光量
     */
    private TextView exposureView;
    /**
     * 动态图标
     */
    private ImageView dynamicIcon;
    /**
     * 动态标题
     */
    private BoldTextView dynamicTitle;
    /**
     * 动态数据布局
     */
    private RelativeLayout dynamicLayout;
    /**
     * 数量布局
     */
    private LinearLayout numberLayout;
    /**
     * 收藏数
     */
    private TextView collectView;
    /**
     * 评论数
     */
    private TextView commentView;
    /**
     * 分享数
     */
    private TextView shareView;
    /**
     * 定位图标
     */
    private ImageView positionIcon;
    /**
     * 定位标题
     */
    private BoldTextView positionTitle;
    /**
     * 图片布局，动态添加图片
     */
    private LinearLayout imageLayout;
    /**
     * Shows the song name from the detail entity.
     */
    private TextView songNameView;
    /**
     * Link to the welfare club screen, shown only when the detail has goods; it finishes this
     * activity after starting the other one.
     */
    private TextView gotoView;
    /**
     * Divider shown and hidden together with gotoView.
     */
    private View gotoLineView;
    /**
     * Hidden until the first successful load; its refresh callback re-requests the detail.
     */
    private VpSwipeRefreshLayout refreshLayout;
    private NestedScrollView scrollView;

    /**
     * Created in addListeners with this activity as its retry callback; beginAction and the
     * callbacks use it, so it has to exist before them.
     */
    private NoDataViewUtils noDataViewUtils;
    /**
     * Container for the loading, error and no-data states; a pull-to-refresh while it is visible
     * is ignored.
     */
    private View loadingRoot;
    /**
     * 目标值在进度条上所占比例
     */
    private float progressRatio = 0.75f;

    /**
     * Null until the first successful load. It then decides that a failure only shows a toast, and
     * it supplies the rule text for the help dialog.
     */
    private ExchangeLogDetailEntity detailEntity;
    /**
     * Entry passed in by the intent; its pid keys every detail request, and when it is null no
     * request is sent.
     */
    private ExchangeLogListEntity exchangeLog;

    /**
     * Delegates to m(), so the logic field holds an ExchangeLogListLoader that beginAction and
     * requestDetail cast back.
     */
    @Override
    protected BaseLogic creatLogic() {
        return m();
    }

    protected ExchangeLogListLoader m() {
        // onLogicCallback below handles the message codes 1 and 2.
        return new ExchangeLogListLoader(TAG, this);
    }

    @Override
    protected void readIntentData(Intent intent) {
        // When the extra is missing this leaves exchangeLog null, and the page never requests
        // data.
        exchangeLog = (ExchangeLogListEntity) intent.getSerializableExtra(KEY);
    }

    @Override
    protected void findViews() {
        refreshLayout = (VpSwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        stateLayout = (RelativeLayout) findViewById(R.id.stateLayout);
        extensionIcon = (ImageView) findViewById(R.id.extensionIv);
        extensionTitle = (BoldTextView) findViewById(R.id.extensionTitle);
        extensionHelp = (ImageView) findViewById(R.id.extensionHelp);
        this.exposureLayout = (RelativeLayout) this.findViewById(R.id.exposureLayout);
        this.exposureView = (TextView) this.findViewById(R.id.exposureTv);
        dynamicIcon = (ImageView) this.findViewById(R.id.dynamicIv);
        dynamicTitle = (BoldTextView) this.findViewById(R.id.dynamicTitle);
        this.dynamicLayout = (RelativeLayout) findViewById(R.id.dynamicLayout);
        this.numberLayout = (LinearLayout) findViewById(R.id.numberLayout);
        this.collectView = (TextView) this.findViewById(R.id.collectTv);
        this.commentView = (TextView) this.findViewById(R.id.commentTv);
        this.shareView = (TextView) this.findViewById(R.id.shareTv);
        positionIcon = (ImageView) this.findViewById(R.id.positionIv);
        positionTitle = (BoldTextView) this.findViewById(R.id.positionTitle);
        imageLayout = (LinearLayout) this.findViewById(R.id.imageLayout);
        songNameView = (TextView) this.findViewById(R.id.songNameTv);
        this.scrollView = (NestedScrollView) findViewById(R.id.scrollview);
        loadingRoot = this.findViewById(R.id.loading_root);
        gotoLineView = this.findViewById(R.id.gotoLine);
        this.gotoView = (TextView) this.findViewById(R.id.gotoTv);
        findLayerViews();
    }

    @Override
    protected void initViews() {
        titleView.setText("推广详情");
        // Content stays hidden until data arrives; loadingRoot carries the page until then.
        refreshLayout.setVisibility(View.GONE);
        refreshLayout.setColorSchemeColors(SkinManager.getInstance().getInteger(R.color.b_color_c8));
        // The refresh spinner travels to a 200 px offset without scaling.
        refreshLayout.setProgressViewEndTarget(false, 200);
        // Disabled so no pull can start before the first load; case 1 of onLogicCallback enables
        // it.
        refreshLayout.setEnabled(false);
    }

    @Override
    protected void addListeners() {

        // Passing this activity as the callback makes the retry action of the error pages call
        // requestData.
        noDataViewUtils = new NoDataViewUtils(this, this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline pull: show a toast and stop the spinner without sending a request.
                if (!ToolUtils.checkNetwork(ExchangeDetailActivity.this)) {
                    showToast(getString(R.string.err_no_net));
                    stopRefresh();
                    return;
                }
                // While loadingRoot is visible, loading and retry go through that view, so a pull
                // only stops the spinner.
                if (loadingRoot.getVisibility() == View.VISIBLE) {
                    stopRefresh();
                    return;
                }
                requestDetail();
            }
        });
        scrollView.setScrollViewListener(new NestedScrollView.ScrollListener() {
            @Override
            public void onScrolled(NestedScrollView view, int x, int y, int oldx, int oldy) {

                // Only at the top (y of 0 or less) is the pull gesture enabled, so a downward drag
                // mid-page scrolls the content instead of refreshing.
                boolean enable = y <= 0;
                KGLog.d("setEnabled", "" + enable);
                refreshLayout.setEnabled(enable);
            }
        });
        gotoView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Logs the click before navigating.
                MusicianTaskUmsLogger.sendClick4379();
                Intent intent = new Intent(getContext(), WelfareClubActivity.class);
                startActivity(intent);
                // Finishing removes this detail page, so going back from the club screen does not
                // return here.
                finish();
            }
        });

        extensionHelp.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                MusicianTaskUmsLogger.sendClick4378();
                // With no loaded detail or an empty rule, the click is only logged.
                if (detailEntity == null || TextUtils.isEmpty(detailEntity.getRule())) {
                    return;
                }
                // Built once, from the rule of the detail loaded at the first tap; later opens
                // reuse the same dialog and text even after a refresh.
                if (ruleDialog == null) {
                    ruleDialog = new LogoutDialog(ExchangeDetailActivity.this);
                    ruleDialog.setMessage("推广数据规则");
                    SpannableStringBuilder ssb = new SpannableStringBuilder();
                    // The rule is HTML; Html.fromHtml turns its markup into spans.
                    ssb.append(Html.fromHtml(detailEntity.getRule()));
                    ruleDialog.setLinkText(ssb);
                    ruleDialog.setGravity(Gravity.LEFT);
                    // Caps the dialog height at 400 dp converted to pixels.
                    ruleDialog.setMaxHeight(DisplayUtil.dip2px(getContext(), 400));
                    ruleDialog.hideButtons(true).setExitButtonText("我知道了");
                    ruleDialog.setExitColor(SkinManager.getInstance().getInteger(R.color.b_color_c38));
                    ruleDialog.setLineSpacing(ToolUtils.dip2px(ExchangeDetailActivity.this, 3), 1.0F);
                }
                ruleDialog.show();
            }
        });


    }

    @Override
    protected void onBackClick() {
        super.onBackClick();
        // Logs the back click after the base handling.
        MusicianTaskUmsLogger.sendClick4377();
    }

    @Override
    protected void beginAction() {
        // Shows the loading state before the first request.
        noDataViewUtils.showContent(loadingRoot);
        if (exchangeLog != null) {
            // Logs an exposure with the entry title, then requests the detail by pid; with no
            // entry neither happens and loadingRoot stays up.
            MusicianTaskUmsLogger.sendSvarExposure4376(exchangeLog.getTitle());
            ((ExchangeLogListLoader) logic).requestExchangeLogDetail(exchangeLog.getPid());
        }
    }

    @Override
    public void onLogicCallback(LogicResult result, int msg) {
        // Message 1 carries the loaded detail; message 2 reports a failure, with a code in arg1
        // and a text message.
        switch (msg) {
            case 1: {
                // Kept, so that later failures show a toast instead of replacing the page.
                detailEntity = (ExchangeLogDetailEntity) result.getReturnObject();
                bindDetail(detailEntity);
                loadingRoot.setVisibility(View.GONE);
                // Swaps loadingRoot for the content and reveals the refresh layout that initViews
                // hid.
                noDataViewUtils.showContent(refreshLayout);
                refreshLayout.setVisibility(View.VISIBLE);
                stopRefresh();
                // First point where pull-to-refresh is enabled; after this the scroll listener
                // toggles it.
                refreshLayout.setEnabled(true);
                break;
            }

            case 2: {
                stopRefresh();
                // Data already on screen stays; only the message is shown as a toast.
                if (detailEntity != null) {
                    showToast(result.getMessage());
                } else {

                    // With nothing shown yet, arg1 picks the page: 4 server error, 3 network
                    // error, 2 no network, any other value a no-data page with the message.
                    if (result.getArg1() == 4) {
                        noDataViewUtils.showServerError(loadingRoot);
                    } else if (result.getArg1() == 3) {
                        noDataViewUtils.showNetError(loadingRoot);
                    } else if (result.getArg1() == 2) {
                        noDataViewUtils.showNoNet(loadingRoot);
                    } else {
                        noDataViewUtils.showNoData(loadingRoot, result.getMessage());
                    }

                }
                break;
            }
        }
    }

    /**
     * 重新加载数据
     */
    @Override
    public void requestData() {
        // Retry from the error pages: when offline it only shows a toast and leaves the error page
        // up.
        if (!ToolUtils.checkNetwork(this)) {
            showToast(R.string.http_net_unavailable);
            stopRefresh();
        } else {
            // Returns loadingRoot to its loading state before re-requesting.
            noDataViewUtils.showContent(loadingRoot);
            requestDetail();
        }
    }


    /**
     * Shared by pull-to-refresh and retry; unlike beginAction it logs no exposure.
     */
    private void requestDetail() {
        if (exchangeLog != null) {
            ((ExchangeLogListLoader) logic).requestExchangeLogDetail(exchangeLog.getPid());
        }
    }

    /**
     * 绑定数据
     *
     * @param entity 兑换log详情实体
     */
    private void bindDetail(ExchangeLogDetailEntity entity) {
        // Whether goods are present decides if the club link and its divider show.
        MusicianGoods goods = entity.getGoods();
        if (goods != null) {
            gotoView.setVisibility(View.VISIBLE);
            gotoLineView.setVisibility(View.VISIBLE);
        } else {
            gotoView.setVisibility(View.GONE);
            gotoLineView.setVisibility(View.GONE);
        }
        songNameView.setText(entity.getSong_name());
        // The head card is bound for every status; status 0 then puts a waiting notice in the
        // exposure area instead of counters.
        bindHeadCard(entity);
        // Status 0 leaves the counters untouched and fills exposureLayout with the waiting text.
        if (entity.getStatus_int() == 0) {
            showNoStartState(entity);
        } else {
            //导入已曝光数
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            // For 500 exposures this gives bold italic "500" at 20 sp, then " 次" at 14 sp, then
            // the label.
            ssb.append(formatCountText(entity.getNumber(), "次"));
            ssb.append("   曝光量");
            exposureView.setText(ssb);
            collectView.setText(formatCountText(entity.getCollect(), "次"));
            commentView.setText(formatCountText(entity.getComment(), "次"));
            shareView.setText(formatCountText(entity.getShare(), "次"));
        }

        //导入图片
        if (entity.getImags() != null && !entity.getImags().isEmpty()) {
            positionIcon.setVisibility(View.VISIBLE);
            positionTitle.setVisibility(View.VISIBLE);
            imageLayout.setVisibility(View.VISIBLE);
            // The tag holds the image list drawn last time. If it has the same size and contains
            // every new URL, the column is kept and bindDetail returns here; image binding is its
            // last step, so nothing else is skipped.
            if (imageLayout.getTag(R.id.imageLayout) != null && imageLayout.getTag(R.id.imageLayout) instanceof List) {
                List oldData = (List) imageLayout.getTag(R.id.imageLayout);
                if (oldData != null && oldData.size() > 0 && entity.getImags() != null && entity.getImags().size() > 0) {
                    if (oldData.size() == entity.getImags().size() && oldData.containsAll(entity.getImags())) {
                        KGLog.d(TAG, "图片没有更新");
                        return;
                    }
                }
            }
            // Otherwise the column is rebuilt: old views are dropped and the new list becomes the
            // tag for the next comparison.
            imageLayout.removeAllViews();
            imageLayout.setTag(R.id.imageLayout, entity.getImags());
            // A 28 dp top margin goes above each image, the first one included.
            int top = DisplayUtil.dip2px(this, 28);
            for (int i = 0; i < entity.getImags().size(); i++) {
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The images fill the column width, wrap their height and use the fail
                // placeholder.
                ImageLoaderManager.getInstance().getImageLoader().displayImage(entity.getImags().get(i), imageView, buildImageOptions(true).build());
                params.topMargin = top;
                imageLayout.addView(imageView, params);
            }
        } else {
            // No images: the icon turns INVISIBLE and keeps its space, while the title and the
            // column are GONE.
            positionIcon.setVisibility(View.INVISIBLE);
            positionTitle.setVisibility(View.GONE);
            imageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 等待投入推广
     *
     * @param entity 兑换log详情
     */
    private void showNoStartState(ExchangeLogDetailEntity entity) {
        // Hides the dynamic section's icon, data block and title.
        dynamicIcon.setVisibility(View.GONE);
        dynamicLayout.setVisibility(View.GONE);
        dynamicTitle.setVisibility(View.GONE);
        // Clears exposureLayout's children so that only the notice added below remains.
        exposureLayout.removeAllViews();

        ViewGroup.LayoutParams layoutParams = this.exposureLayout.getLayoutParams();
        // Sets the layout to 44 dp; the notice uses the same height, so it fills the layout.
        layoutParams.height = DisplayUtil.dip2px(this, 44);
        exposureLayout.setLayoutParams(layoutParams);
        Drawable drawable = exposureLayout.getBackground();
        // SRC_ATOP tints the existing background drawable with color t8 and keeps its shape.
        drawable.setColorFilter(new PorterDuffColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_t8), PorterDuff.Mode.SRC_ATOP));

        TextView textView = new TextView(this);
        textView.setText("推广开始后将会看到相关数据，请耐心等待~");
        textView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, layoutParams.height);
        // Insets the notice 20 dp on both sides.
        params.leftMargin = DisplayUtil.dip2px(this, 20);
        params.rightMargin = params.leftMargin;
        this.exposureLayout.addView(textView, params);
    }

    /**
     * 获取头部视图
     *
     * @param entity 兑换log详情对象
     * @return 头部视图view
     */
    private ViewGroup obtainHeadGroup(ExchangeLogDetailEntity entity) {
        // The tag holds the entity last bound to the head. A change of pid, good_id, status or of
        // whether the times are present throws the old head away, because the branches below
        // remove child views that nothing adds back.
        if (stateLayout.getTag(R.id.stateLayout) != null) {
            ExchangeLogDetailEntity oldEntity = (ExchangeLogDetailEntity) stateLayout.getTag(R.id.stateLayout);
            if (oldEntity.getPid() != entity.getPid() || oldEntity.getGood_id() != entity.getGood_id() || oldEntity.getStatus_int() != entity.getStatus_int()
                    || TextUtils.isEmpty(oldEntity.getStart_time()) != TextUtils.isEmpty(entity.getStart_time())
                    || TextUtils.isEmpty(oldEntity.getEnd_time()) != TextUtils.isEmpty(entity.getEnd_time())) {
                //改变状态
                stateLayout.removeAllViews();
            }
        }
        // Exactly one child means a head card from an earlier bind survived the check above and is
        // reused; otherwise a new one is inflated.
        if (stateLayout.getChildCount() == 1) {
            return (ViewGroup) stateLayout.getChildAt(0);
        }
        ViewGroup viewGroup = null;
        // good_id 1 uses the card layout, and 3 or 4 use the resources layout, which has a
        // progress bar. Any other value returns null, and bindHeadCard then binds no head.
        if (entity.getGood_id() == 1) {
            // Inflating with a null root drops the root's XML layout params; bindHeadCard supplies
            // them.
            viewGroup = (ViewGroup) getLayoutInflater().inflate(R.layout.item_detail_head_card, null);
        } else if (entity.getGood_id() == 3 || entity.getGood_id() == 4) {
            viewGroup = (ViewGroup) getLayoutInflater().inflate(R.layout.item_detail_head_resources, null);

        }
        return viewGroup;
    }

    /**
     * 显示顶部状态
     *
     * @param entity 详细数据
     */
    private void bindHeadCard(ExchangeLogDetailEntity entity) {
        // Either the reused head or a fresh one; it is null for good_id values other than 1, 3 and
        // 4.
        ViewGroup headGroup = obtainHeadGroup(entity);

        if (entity.getGood_id() == 1) {
            TextView complateTv = (TextView) headGroup.findViewById(R.id.completeTv);
            String text;
            // Status 0 gives the waiting text, 1 the in-progress text, and any other value the
            // completed text.
            if (entity.getStatus_int() == 0) {
                text = "准备投入推广，等待中…";
            } else if (entity.getStatus_int() == 1) {
                text = "推广中";
            } else {
                text = "推广完成";
            }
            complateTv.setText(text);
            // Not started, or either time missing: the time row goes away and the status block is
            // recentred in the card.
            if (entity.getStatus_int() == 0 || TextUtils.isEmpty(entity.getStart_time()) || TextUtils.isEmpty(entity.getEnd_time())) {
                // In this layout the row is removed from the card, not just hidden as in the
                // good_id 3 and 4 branch.
                headGroup.removeView(headGroup.findViewById(R.id.createTimeLayout));
                ViewGroup completeLayout = (ViewGroup) headGroup.findViewById(R.id.completeLayout);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                completeLayout.setLayoutParams(params);
                if (entity.getStatus_int() == 0) {
                    // Status 0 also drops the status icon; the null check further down covers its
                    // absence.
                    ImageView compleImg = (ImageView) completeLayout.findViewById(R.id.completeIv);
                    completeLayout.removeView(compleImg);
                }

            } else {
                TextView createTimeTv = (TextView) headGroup.findViewById(R.id.create_time);
                // Joins the two times with "至", for example "start 至 end".
                createTimeTv.setText(String.format("%s 至 %s", entity.getStart_time(), entity.getEnd_time()));
            }
        } else if (entity.getGood_id() == 3 || entity.getGood_id() == 4) {
            TextView completeTv = (TextView) headGroup.findViewById(R.id.completeTv);
            String text;
            if (entity.getStatus_int() == 0) {
                text = "准备投入推广，等待中…";
            } else if (entity.getStatus_int() == 1) {
                text = "推广中";
            } else {
                text = "推广完成";
            }
            completeTv.setText(text);
            if (entity.getStatus_int() == 0 || TextUtils.isEmpty(entity.getStart_time()) || TextUtils.isEmpty(entity.getEnd_time())) {
                // In this layout the time row is hidden rather than removed.
                headGroup.findViewById(R.id.createTimeLayout).setVisibility(View.GONE);;
                ViewGroup completeLayout = (ViewGroup) headGroup.findViewById(R.id.completeLayout);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                completeLayout.setLayoutParams(params);
                if (entity.getStatus_int() == 0) {
                    ImageView compleImg = (ImageView) completeLayout.findViewById(R.id.completeIv);
                    completeLayout.removeView(compleImg);
                }
            } else {
                TextView createTimeTv = (TextView) headGroup.findViewById(R.id.create_time);
                createTimeTv.setText(String.format("%s 至 %s", entity.getStart_time(), entity.getEnd_time()));
            }
            // Only good_id 3 and 4 get a progress bar.
            bindProgress(headGroup, entity);
        }

        if (headGroup != null) {
            ImageView tipIcon = (ImageView) headGroup.findViewById(R.id.tipsIv);
            // Loads the goods image into tipsIv without a fail placeholder.
            if (entity.getGoods() != null) {
                ImageLoaderManager.getInstance().getImageLoader().displayImage(entity.getGoods().getImage(), tipIcon, buildImageOptions(false).build());
            }
            // Status 1 sets the clock icon and 2 the finish icon; other statuses keep the layout's
            // default, and for status 0 the icon may already be removed.
            if (entity.getStatus_int() == 1 || entity.getStatus_int() == 2) {
                ImageView complateImg = (ImageView) headGroup.findViewById(R.id.completeIv);
                if (complateImg != null) {
                    complateImg.setImageResource(entity.getStatus_int() == 1 ? R.drawable.time_6970 : R.drawable.finish_6970);
                }
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = DisplayUtil.dip2px(this, 8);
            // Stores this entity for the comparison in obtainHeadGroup on the next bind.
            stateLayout.setTag(R.id.stateLayout, entity);
            // A fresh head is added with an 8 dp top margin; a reused one only gets new params.
            if (stateLayout.getChildCount() <= 0) {
                stateLayout.addView(headGroup, params);
            } else {
                headGroup.setLayoutParams(params);
            }

        }

    }

    /**
     * The bar spans totalWidth, the screen width minus 80 dp. The target mark sits at
     * progressRatio of that width, so reaching the target fills 75% and the rest of the bar shows
     * the excess. The number label in totalLayout sits above the bar, aligned to the end of the
     * bar.
     */
    private void bindProgress(View headGroup, ExchangeLogDetailEntity entity) {
        TextView extensionTv = (TextView) headGroup.findViewById(R.id.additionalTv);

        RelativeLayout totalLayout = (RelativeLayout) headGroup.findViewById(R.id.totalLayout);
        BoldTextView totalTv = (BoldTextView) headGroup.findViewById(R.id.totalTv);
        ImageView totalImg = (ImageView) headGroup.findViewById(R.id.totalIv);

        View progressBackground = headGroup.findViewById(R.id.progressBackground);
        View secondProgress = headGroup.findViewById(R.id.secondary_progress);
        View progress = headGroup.findViewById(R.id.progress);

        View lineView = headGroup.findViewById(R.id.lineView);
        BoldTextView targetNum = (BoldTextView) headGroup.findViewById(R.id.targetNum);
        TextView targetName = (TextView) headGroup.findViewById(R.id.targetName);


        // The target mark and label are placed before the status branch, which may hide the mark
        // again.
        bindTarget(targetName, targetNum, lineView, entity);

        int padding = DisplayUtil.dip2px(this, 5);

        // Not started: a fixed 12 dp stub bar, plus a 36x12 dp drawable in place of the number
        // with 2 dp of extra bottom padding.
        if (entity.getStatus_int() == 0) {
            extensionTv.setVisibility(View.GONE);
            secondProgress.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
            progress.setLayoutParams(buildProgressParams(DisplayUtil.dip2px(this, 12)));
            Drawable drawable = SkinManager.getInstance().getDrawable(R.drawable.drtail_no_start);
            drawable.setBounds(0, 0, DisplayUtil.dip2px(this, 36), DisplayUtil.dip2px(this, 12));
            totalTv.setCompoundDrawables(drawable, null, null, null);
            totalTv.setText("");
            totalTv.setPadding(padding, 0, padding, DisplayUtil.dip2px(this, 2));
            return;
        }
        totalTv.setPadding(padding, 0, padding, 0);
        //进度
        if (entity.getGoods() != null) {

            long progressNum = entity.getGoods().getTarget();
            long realNum = entity.getNumber();
            // For example, a 1080 px screen at density 3 gives 1080 - 240 = 840 px in total and
            // 630 px up to the target mark.
            int totalWidth = ScreenMetrics.screenWidth - DisplayUtil.dip2px(this, 80);
            float validWidth = totalWidth * progressRatio;
            RelativeLayout.LayoutParams totalParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            totalParams.addRule(RelativeLayout.ABOVE, R.id.progressBackground);
            totalParams.bottomMargin = DisplayUtil.dip2px(this, 6);

            totalTv.setText(ToolUtils.getFormatNumber(realNum));
            // measure(0, 0) passes UNSPECIFIED specs, which gives the label's natural width for
            // the alignment checks below.
            totalTv.measure(0, 0);
            if (realNum < progressNum) {
                //没有达到目标
                lineView.setVisibility(View.VISIBLE);
                extensionTv.setVisibility(View.GONE);
                secondProgress.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
                // Target 1000 with 500 reached gives 630 / 1000 * 500 = 315 px; validWidth is a
                // float, so the division does not truncate.
                int progressWidth = (int) (validWidth / progressNum * realNum);
                progress.setLayoutParams(buildProgressParams(progressWidth));
                // The label aligns to the end of the bar only once the bar is wider than the
                // label; a shorter bar leaves the label at its default position.
                if (progressWidth > totalTv.getMeasuredWidth()) {
                    totalParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.progress);
                    if (progressWidth + totalTv.getMeasuredWidth() < totalWidth) {
                        // A negative margin of half the label width centres the label on the end
                        // of the bar, used when the label then stays inside totalWidth.
                        totalParams.rightMargin = -(totalTv.getMeasuredWidth() / 2);
                    }
                }

            } else if (realNum == progressNum) {
                //进度达到目标但是不溢出
                lineView.setVisibility(View.GONE);
                // Exactly at target the bar fills up to the mark, and the mark itself is hidden.
                extensionTv.setVisibility(View.GONE);
                secondProgress.setVisibility(View.GONE);
                progress.setLayoutParams(buildProgressParams(validWidth));
                progress.setVisibility(View.VISIBLE);
                progress.setLayoutParams(buildProgressParams(validWidth));
                totalParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.progress);
                // Since the two values are equal, this works out to validWidth again.
                int progressWidth = (int) (validWidth / progressNum * realNum);
                if ((progressWidth + totalTv.getMeasuredWidth()) < totalWidth) {
                    totalParams.rightMargin = -(totalTv.getMeasuredWidth() / 2);
                }
            } else {
                //超出目标
                lineView.setVisibility(View.GONE);
                // The excess is shown as text; 1200 reached against 1000 shows 200 formatted after
                // "额外获赠".
                extensionTv.setVisibility(View.VISIBLE);
                extensionTv.setText(String.format("额外获赠%s", ToolUtils.getFormatNumber(realNum - progressNum)));
                progress.setVisibility(View.VISIBLE);
                progress.setLayoutParams(buildProgressParams(validWidth));
                secondProgress.setVisibility(View.VISIBLE);
                totalParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.secondary_progress);
                // The scale at which the target covers 75% of totalWidth: 840 / (1000 / 0.75) =
                // 0.63 px per unit.
                float widthPerNum = totalWidth / (progressNum / progressRatio);
                // Below 1333 (target / 0.75), 1200 reached gives a secondary bar of 0.63 * 1200 =
                // 756 px; at 1333 or more the bar is clamped to the full totalWidth.
                if (realNum < (progressNum / progressRatio)) {
                    float secondProgressNum = widthPerNum * realNum;
                    RelativeLayout.LayoutParams params = buildProgressParams(secondProgressNum);
                    // The secondary bar starts 2 dp in from the left.
                    params.leftMargin = DisplayUtil.dip2px(this, 2);
                    secondProgress.setLayoutParams(params);
                    if ((secondProgressNum + totalTv.getMeasuredWidth()) < totalWidth) {
                        totalParams.rightMargin = -(totalTv.getMeasuredWidth() / 2);
                    }
                } else {
                    RelativeLayout.LayoutParams params = buildProgressParams(totalWidth);
                    params.leftMargin = DisplayUtil.dip2px(this, 2);
                    secondProgress.setLayoutParams(params);
                    if ((totalWidth + totalTv.getMeasuredWidth()) < totalWidth) {
                        totalParams.rightMargin = -(totalTv.getMeasuredWidth() / 2);
                    }
                }


            }
            // Applies the label params built above in every goods branch.
            totalLayout.setLayoutParams(totalParams);
        }
    }


    /**
     * Puts the target number under the bar and a 1 dp vertical mark at progressRatio of the bar
     * width, 630 px in the 840 px example. Without goods all three turn INVISIBLE and keep their
     * space.
     */
    private void bindTarget(TextView targetNameTv, TextView targetNumTv, View lineView, ExchangeLogDetailEntity entity) {
        if (entity.getGoods() != null) {
            targetNameTv.setVisibility(View.VISIBLE);
            targetNumTv.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
            targetNumTv.setText(ToolUtils.getFormatNumber(entity.getGoods().getTarget()));
            float realWidth = (ScreenMetrics.screenWidth - DisplayUtil.dip2px(this, 80)) * progressRatio;
            RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(this, 1), ViewGroup.LayoutParams.MATCH_PARENT);
            lineParams.addRule(RelativeLayout.ALIGN_TOP, R.id.progressBackground);
            lineParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.progressBackground);
            // The height is MATCH_PARENT, which is -1, so both margins are -1 px and the mark
            // reaches one pixel past the top and bottom of the bar.
            lineParams.topMargin = lineParams.height;
            lineParams.bottomMargin = lineParams.height;
            lineParams.leftMargin = (int) realWidth;
            lineView.setLayoutParams(lineParams);
        } else {
            targetNameTv.setVisibility(View.INVISIBLE);
            targetNumTv.setVisibility(View.INVISIBLE);
            lineView.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Every bar segment is 12 dp tall and sits 9 dp above the target number; the width is
     * truncated to whole pixels.
     */
    private RelativeLayout.LayoutParams buildProgressParams(float width) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) width, DisplayUtil.dip2px(this, 12));
        lp.bottomMargin = DisplayUtil.dip2px(this, 9);
        lp.addRule(RelativeLayout.ABOVE, R.id.targetNum);
        return lp;
    }


    /**
     * 获取数字类文本
     *
     * @param count 总计数量
     * @param unit  单位
     * @return 经过格式化的文本
     */
    private SpannableStringBuilder formatCountText(long count, String unit) {
        // Builds the number in bold italic at 20 sp, then an optional magnitude character at 16
        // sp, then the unit at 14 sp after a space, all in color t1.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableString stringSpannable = new SpannableString(ToolUtils.getFormatNumberString(count));
        stringSpannable.setSpan(new AbsoluteSizeSpan(20, true), 0, stringSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringSpannable.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, stringSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringSpannable.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_t1)), 0, stringSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(stringSpannable);
        // Above 10000 the suffix is 万, and from 99999999 up it is 亿; exactly 10000 gets no suffix.
        if (count > 10000L) {
            SpannableString unitSpannable = new SpannableString(count < 99999999L ? "万" : "亿");
            unitSpannable.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, unitSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            unitSpannable.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_t1)), 0, unitSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            unitSpannable.setSpan(new AbsoluteSizeSpan(16, true), 0, unitSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(unitSpannable);
        }
        SpannableString timeSpannable = new SpannableString(" " + unit);
        timeSpannable.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_t1)), 0, timeSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        timeSpannable.setSpan(new AbsoluteSizeSpan(14, true), 0, timeSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(timeSpannable);
        return ssb;
    }

    /**
     * Called on both callback outcomes and on the early exits of a refresh.
     */
    public void stopRefresh() {
        refreshLayout.setRefreshing(false);
    }


    /**
     * 构建图片加载器选项
     *
     * @param isRound 为 true 时添加默认图
     * @return 图片加载选项
     */
    private DisplayImageOptions.Builder buildImageOptions(boolean isRound) {
        // Caches in memory and on disk, decodes with in-sample scaling, and uses ARGB_4444 at two
        // bytes per pixel.
        DisplayImageOptions.Builder option = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .resetViewBeforeLoading(false);
        //添加默认图
        if (isRound) {
            // Only the fail image depends on the flag; no rounding is applied here.
            option.showImageOnFail(R.drawable.cover_picdefault_pic);
        }
        return option;
    }

    @Override
    protected int createContetntView() {
        // The layout whose views findViews looks up.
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
