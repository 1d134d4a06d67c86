package com.zaltatro.framework.lyric4;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.OverScroller;

import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.loader.language.Language;
import com.zaltatro.framework.lyric4.adapter.CellAdapter;
import com.zaltatro.framework.lyric4.adapter.LyricLineCellAdapter;
import com.zaltatro.framework.lyric4.cell.Cell;
import com.zaltatro.framework.lyric4.cell.CellGroup;
import com.zaltatro.framework.lyric4.cell.RestrictedDrawCellGroup;
import com.zaltatro.framework.lyric4.cell.TransparentGradientCellGroup;
import com.zaltatro.framework.lyric4.cell.lyric.CopyRightCell;
import com.zaltatro.framework.lyric4.cell.lyric.EmptyCell;
import com.zaltatro.framework.lyric4.cell.lyric.FooterCell;
import com.zaltatro.framework.lyric4.cell.lyric.HeaderCell;
import com.zaltatro.framework.lyric4.cell.lyric.LyricMakerCell;
import com.zaltatro.framework.lyric4.cell.lyric.TxtHeaderCell;
import com.zaltatro.framework.lyric4.utils.Utils;

public class MultipleLineLyricView extends BaseLyricView {
    /**
     * Passed to TransparentGradientCellGroup when fade mode is on; the constructor sets it to 1.3.
     */
    private float alphaCellValue;
    /**
     * Pending runnable that clears a shown pressed state and dispatches the click; a new tap
     * removes the older one before posting its own.
     */
    private Runnable mTouchModeReset;
    private MultipleLineLyricView.CheckForLongPress mPendingCheckForLongPress;
    private MultipleLineLyricView.CheckForTap mPendingCheckForTap;
    /**
     * Non-null while a scroll-back is scheduled; setCurrentPosition only records the new line
     * during that time instead of scrolling.
     */
    private CheckScrollBack mPendingCheckScrollBack;
    private OverScroller mScroller;
    private static final int INVALID_POINTER = -1;
    private int mMinimumVelocity;
    private int mMaximumVelocity;
    private int mTouchSlop;
    private int mOverscrollDistance;
    private int mOverflingDistance;
    /**
     * Pointer position from the previous event, used to compute per-move scroll deltas.
     */
    private float mLastMotionY;
    private float mLastMotionX;
    /**
     * Y at touch down; the total travel from here is compared with the touch slop to decide when a
     * drag starts.
     */
    private float mDownY;
    /**
     * Values reported to OnScrollListener.onScrollStateChanged; the methods below pass the
     * literals 0, 1 and 2 that match these.
     */
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;
    private boolean mIsBeingDragged;
    /**
     * -1 means no tracked pointer.
     */
    private int mActivePointerId;
    /**
     * Height of the laid-out cell group, refreshed on every draw and used for all scroll limits.
     */
    private int mTotalHeight;
    private int mScrollState;
    private VelocityTracker mVelocityTracker;
    private boolean mIsAutoScrollBackToCurrentPosition;
    private CellGroup mCellGroup;
    private CellAdapter mCellAdapter;
    private MultipleLineLyricView.OnScrollListener mScrollListener;
    private MultipleLineLyricView.OnLyricSlideListener mOnLyricSlideListener;
    /**
     * Lyric row index of the highlighted line, not a cell index.
     */
    private int mCurrentPosition;
    private String mHeaderText;
    private String mFooterText;
    private String mCopyrightText;
    private String mLyricProducerName;
    private String mLyricTranslatorName;
    private String mLyricTransliterName;
    private int mLyricContributorArrowIconRes;
    private OnHeaderItemClickListener mOnHeaderItemClickListener;
    /**
     * Cell index under the current press, or -1 when nothing is pressed.
     */
    private int mClickCellPosition;
    /**
     * Set when onTouchUp starts a fling and cleared when the scroller finishes; gates
     * onSlidingMove in computeScroll and the fling-stop check on touch down.
     */
    private boolean mIsFling;
    private float mLyricMakerLineSpacing;
    /**
     * True from the first drag move until CheckScrollBack ends the slide session; onSlidingMove is
     * only sent while it holds.
     */
    private boolean mIsStartSliding;
    /**
     * One-shot flag so onSlidingStart is sent once per slide session.
     */
    private boolean mIsStartedSlide;
    private boolean mHeaderVisible;
    private boolean mIsFadeMode;
    /**
     * Drag overscroll limit of 100 dp; flings use the system overfling distance instead.
     */
    private int mMaxYOverscrollDistance;
    /**
     * -1 means no row limit, so onMeasure defers to the base class.
     */
    private int mMaxRows;
    /**
     * Set when a touch down stops a running fling, so the matching up is swallowed instead of
     * treated as a click.
     */
    private boolean mIsUserStopFling;
    /**
     * Set once a long press has fired, so the following up dispatches no click.
     */
    private boolean mIsResponseToLongClick;
    /**
     * Minimum gap between smoothScrollBy calls for an animated scroll; smoothScrollBy uses the
     * same value as a literal.
     */
    static final int ANIMATED_SCROLL_GAP = 520;
    private long mLastScroll;
    private OnLyricMakerClickListener mMakerClickListener;
    private boolean mTxtLyricNotAutoScroll;
    /**
     * Highlight scale animated from 1 towards the attach info's zoom rate during a line change.
     */
    private float zoomRate;

    public MultipleLineLyricView(Context context) {
        this(context, (AttributeSet)null);
    }

    public MultipleLineLyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Sets field defaults before initScrollView, which needs the context set up by the base
     * constructor.
     */
    public MultipleLineLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mIsBeingDragged = false;
        this.mActivePointerId = -1;
        this.mScrollState = 0;
        this.mIsAutoScrollBackToCurrentPosition = true;
        this.mClickCellPosition = -1;
        this.mIsFling = false;
        this.mLyricMakerLineSpacing = -1.0F;
        this.mIsStartSliding = false;
        this.mIsStartedSlide = false;
        this.mHeaderVisible = true;
        this.mIsFadeMode = true;
        this.mMaxRows = -1;
        this.mIsUserStopFling = false;
        this.mTxtLyricNotAutoScroll = false;
        this.alphaCellValue = 1.3F;
        this.zoomRate = 1.0F;
        this.initScrollView();
    }

    private void initScrollView() {
        // One OverScroller drives flings, spring-backs and the animated scrolls from
        // smoothScrollBy.
        this.mScroller = new OverScroller(this.getContext(), new DecelerateInterpolator());
        ViewConfiguration configuration = ViewConfiguration.get(this.getContext());
        this.mTouchSlop = configuration.getScaledTouchSlop();
        this.mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        this.mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        this.mOverscrollDistance = configuration.getScaledOverscrollDistance();
        this.mOverflingDistance = configuration.getScaledOverflingDistance();
        this.mMaxYOverscrollDistance = Utils.dip2px(this.getContext(), 100.0F);
        // Mode 0 is View.OVER_SCROLL_ALWAYS, which lets overScrollBy move past the content edges.
        this.setOverScrollMode(0);
    }

    /**
     * Clears the cell layout so onDraw rebuilds it, and requests layout so onMeasure recomputes
     * the height for the new limit.
     */
    public void setMaxRows(int maxRows) {
        this.mMaxRows = maxRows;
        this.mIsCellLayoutValid = false;
        this.invalidate();
        this.requestLayout();
    }

    public void setTxtLyricNotAutoScroll(boolean notAutoScroll) {
        this.mTxtLyricNotAutoScroll = notAutoScroll;
    }

    private boolean isMaxRowsSetted() {
        return this.mMaxRows != -1;
    }

    /**
     * Estimates a fixed height for mMaxRows text lines from the attach info's text size, ignoring
     * the incoming spec; for example a 40 px line height, 10 px row margin, 3 rows and no padding
     * give 3*40 + 10*2 = 140 px.
     */
    private int getDefaultHeightMeasureSpec(int heightMeasureSpec) {
        Paint paint = new Paint(1);
        paint.setTextSize((float)this.getAttachInfo().getTextSize());
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float lineHeight = fontMetrics.bottom - fontMetrics.top;
        int height = (int)((float)this.mMaxRows * lineHeight + this.getAttachInfo().getCellRowMargin() * (this.mMaxRows - 1) + (float)this.getPaddingTop() + (float)this.getPaddingBottom());
        // 1073741824 is MeasureSpec.EXACTLY, so the parent must use this height.
        return View.MeasureSpec.makeMeasureSpec(height, 1073741824);
    }

    /**
     * With a row limit set, picks the height from whichever is available: the text-size estimate
     * or the real height of the first lyric cell.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!this.isMaxRowsSetted()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else if (this.mCellGroup != null && this.mCellGroup.getCellSize() >= 2) {
            if (this.mCellGroup.getCellSize() < this.mMaxRows) {
                super.onMeasure(widthMeasureSpec, this.getDefaultHeightMeasureSpec(heightMeasureSpec));
            } else {
                // Uses cell 1's single-line height; for example 3 rows of 50 px with 10 px top and
                // bottom padding give 170 px, which is used when the spec offers 400 px, while a
                // spec of 170 px or less falls back to normal measuring.
                int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);
                Cell cell = this.mCellGroup.getChildCell(1);
                int lineHeight = cell.getSingleLineHeight();
                int height = this.mMaxRows * lineHeight + this.getPaddingTop() + this.getPaddingBottom();
                if (height >= heightSpecSize) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                } else {
                    this.setMeasuredDimension(View.getDefaultSize(this.getSuggestedMinimumWidth(), widthMeasureSpec), height);
                }
            }
        } else {
            super.onMeasure(widthMeasureSpec, this.getDefaultHeightMeasureSpec(heightMeasureSpec));
        }

    }

    /**
     * A new size moves the centre line, so the current line is re-centred.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.autoScrollToCenter();
    }

    public void setScaleHighLightWord(boolean scaleHighLightWord) {
        super.setScaleHighLightWord(scaleHighLightWord);
        this.autoScrollToCenter();
    }

    /**
     * Pulls the highlighted line from the attach info, scrolls to it if it changed, and redraws.
     */
    public void updateView() {
        this.setCurrentPosition(this.getAttachInfo().getCurrentHighLightLine());
        this.invalidate();
    }

    /**
     * Each new lyric data set gets a fresh adapter; auto scroll-back is on only when scrolling is
     * supported and the lyric type is not 3.
     */
    public void onLyricDataSet(LyricData lyricData) {
        this.setAdapter(new LyricLineCellAdapter(this.getContext(), lyricData, this.getAttachInfo()));
        if (lyricData.getLyricType() != 3 && this.supportScroll) {
            this.setIsAutoScrollBackToCurrentPosition(true);
        } else {
            this.setIsAutoScrollBackToCurrentPosition(false);
        }

    }

    public void setTextSize(int textSize) {
        super.setTextSize(textSize);
        this.autoScrollToCenter();
    }

    public void setTextHighLightZoom(float zoomRate) {
        super.setTextHighLightZoom(zoomRate);
        this.autoScrollToCenter();
    }

    /**
     * Language changes can change cell heights, so the current line is re-centred after the base
     * class applies it.
     */
    public void setLanguage(Language language) {
        super.setLanguage(language);
        this.autoScrollToCenter();
    }

    /**
     * Re-centres only on a change to 0 (View.VISIBLE), since a hidden view may have missed scroll
     * updates.
     */
    public void setVisibility(int visibility) {
        int oldVisibility = this.getVisibility();
        super.setVisibility(visibility);
        if (visibility != oldVisibility && visibility == 0) {
            this.autoScrollToCenter();
        }

    }

    /**
     * True only for lyric type 3 when setTxtLyricNotAutoScroll(true) was called; all automatic
     * scrolling checks this.
     */
    private boolean isTxtNoNeedAutoScroll() {
        return this.getLyricData() != null && this.getLyricData().getLyricType() == 3 && this.mTxtLyricNotAutoScroll;
    }

    /**
     * Only marks the layout invalid; the cell group is rebuilt from this adapter on the next
     * onDraw.
     */
    public void setAdapter(CellAdapter adapter) {
        this.mCellAdapter = adapter;
        this.mIsCellLayoutValid = false;
        this.invalidate();
    }

    /**
     * Ignores repeats of the same line; while a scroll-back is pending it only records the line,
     * and CheckScrollBack later scrolls to whatever was recorded last.
     */
    public void setCurrentPosition(int currentPosition) {
        if (this.mCurrentPosition != currentPosition) {
            this.mCurrentPosition = currentPosition;
            if (this.mPendingCheckScrollBack == null) {
                this.scrollToPosition(currentPosition);
            }

        }
    }

    public void setOnHeaderItemClickListener(OnHeaderItemClickListener headerItemClickListener) {
        this.mOnHeaderItemClickListener = headerItemClickListener;
    }

    /**
     * Takes effect on the next cell group rebuild, which this setter does not trigger.
     */
    public void setHeaderText(String headerText) {
        this.mHeaderText = headerText;
    }

    /**
     * Updates the message visibility of an existing HeaderCell at index 0 right away.
     */
    public void setHeaderVisible(boolean visible) {
        this.mHeaderVisible = visible;
        if (this.mCellGroup != null) {
            Cell child = this.mCellGroup.getChildCell(0);
            if (child != null && child instanceof HeaderCell) {
                ((HeaderCell)child).setMessageVisible(visible);
                this.invalidate();
            }

        }
    }

    /**
     * Writes into the shared attach info without invalidating; the values are read when cells are
     * next measured or drawn.
     */
    public void setHeaderStyle(int headerTextColor, int headerTextSize) {
        this.getAttachInfo().setHeaderTextColor(headerTextColor);
        this.getAttachInfo().setHeaderTextSize(headerTextSize);
    }

    public void setFooterText(String footerText) {
        this.mFooterText = footerText;
        this.mIsCellLayoutValid = false;
        this.invalidate();
    }

    public void setCopyRightText(String copyRightText) {
        this.mCopyrightText = copyRightText;
        this.mIsCellLayoutValid = false;
        this.invalidate();
    }

    /**
     * Any non-empty name among the three adds a LyricMakerCell on the next rebuild, which this
     * setter triggers.
     */
    public void setLyricMakerInfo(String lyricProducerName, String lyricTranslatorName, String lyricTransliterName, int iconRes) {
        this.mLyricProducerName = lyricProducerName;
        this.mLyricTranslatorName = lyricTranslatorName;
        this.mLyricTransliterName = lyricTransliterName;
        this.mLyricContributorArrowIconRes = iconRes;
        this.mIsCellLayoutValid = false;
        this.invalidate();
    }

    /**
     * -1 is the sentinel for leaving the maker cell's own line spacing unchanged.
     */
    public void setLyricMakerLineSpacing(float lineSpacingMultiplier) {
        this.mLyricMakerLineSpacing = lineSpacingMultiplier;
        this.mIsCellLayoutValid = false;
        this.invalidate();
    }

    public void setOnLyricMakerClickListener(MultipleLineLyricView.OnLyricMakerClickListener listener) {
        this.mMakerClickListener = listener;
    }

    public void setFooterStyle(int footerTextColor, int footerTextSize) {
        this.getAttachInfo().setFooterTextColor(footerTextColor);
        this.getAttachInfo().setFooterTextSize(footerTextSize);
    }

    /**
     * Chooses the cell group class on the next rebuild; no rebuild is triggered here.
     */
    public void setFadeMode(boolean fadeMode) {
        this.mIsFadeMode = fadeMode;
    }

    public void setIsAutoScrollBackToCurrentPosition(boolean is) {
        this.mIsAutoScrollBackToCurrentPosition = is;
    }

    public void setOnLyricSlideListener(MultipleLineLyricView.OnLyricSlideListener lyricSlideListener) {
        this.mOnLyricSlideListener = lyricSlideListener;
    }

    public float getAlphaCellValue() {
        return this.alphaCellValue;
    }

    /**
     * Needs a measured size, so it does nothing before the first measure and leaves the layout
     * invalid for the next draw to retry.
     */
    private void updateCellGroup() {
        if (this.getMeasuredWidth() > 0 && this.getMeasuredHeight() > 0) {
            if (this.mIsFadeMode) {
                this.mCellGroup = new TransparentGradientCellGroup(this.getContext(), this, this.getAlphaCellValue());
            } else {
                this.mCellGroup = new RestrictedDrawCellGroup(this.getContext(), this);
            }

            // Builds an adapter from the current lyric data if none was set.
            if (this.mCellAdapter == null && this.getLyricData() != null) {
                this.setAdapter(new LyricLineCellAdapter(this.getContext(), this.getLyricData(), this.getAttachInfo()));
            }

            // With no adapter or no rows, the freshly created group stays empty, the layout stays
            // invalid and onDraw shows the default message.
            if (this.mCellAdapter != null && this.mCellAdapter.getCount() != 0) {
                // The first and last rows are measured early because the header and footer heights
                // are derived from them.
                Cell headerLine = this.mCellAdapter.getCell(0);
                headerLine.measure(this.getMeasuredWidth(), this.getMeasuredHeight());
                Cell footenerLine = this.mCellAdapter.getCell(this.mCellAdapter.getCount() - 1);
                footenerLine.measure(this.getMeasuredWidth(), this.getMeasuredHeight());
                // The header height is half the first row's height plus its top margin; for
                // example a 60 px row with an 8 px margin gives a 38 px header, so the first row
                // can sit near the centre.
                if (this.getLyricData() != null && this.getLyricData().getLyricType() == 3) {
                    this.mCellGroup.addChildCell(new TxtHeaderCell(this.getContext(), headerLine.getHeight() / 2 + headerLine.getMarginTop(), this.getAttachInfo()));
                } else if (this.mHeaderText != null) {
                    this.mCellGroup.addChildCell(new HeaderCell(this.getContext(), headerLine.getHeight() / 2 + headerLine.getMarginTop(), this.mHeaderText, this.getAttachInfo()));
                } else {
                    this.mCellGroup.addChildCell(new EmptyCell(this.getContext(), headerLine.getHeight() / 2 + headerLine.getMarginTop()));
                }

                // Adapter cells take indices 1 to count, which is why row index plus one gives the
                // cell index everywhere else.
                for(int i = 0; i < this.mCellAdapter.getCount(); ++i) {
                    Cell lyricCell = this.mCellAdapter.getCell(i);
                    this.mCellGroup.addChildCell(lyricCell);
                }

                if (!TextUtils.isEmpty(this.mCopyrightText)) {
                    CopyRightCell copyRightCell = new CopyRightCell(this.getContext(), this.mCopyrightText, this.getAttachInfo());
                    this.mCellGroup.addChildCell(copyRightCell);
                }

                if (!TextUtils.isEmpty(this.mLyricTranslatorName) || !TextUtils.isEmpty(this.mLyricProducerName) || !TextUtils.isEmpty(this.mLyricTransliterName)) {
                    LyricMakerCell lyricMaker = new LyricMakerCell(this.getContext(), footenerLine.getHeight(), this.mLyricProducerName, this.mLyricTranslatorName, this.mLyricTransliterName, this.getAttachInfo(), this.mLyricContributorArrowIconRes);
                    if (this.mLyricMakerLineSpacing != -1.0F) {
                        lyricMaker.setLineSpacing(this.mLyricMakerLineSpacing);
                    }

                    this.mCellGroup.addChildCell(lyricMaker);
                }

                if (this.mFooterText != null) {
                    // The footer mirrors the header: half the last row's height plus its bottom
                    // margin.
                    FooterCell footerCell = new FooterCell(this.getContext(), footenerLine.getHeight() / 2 + footenerLine.getMarginBottom(), this.mFooterText, this.getAttachInfo());
                    this.mCellGroup.addChildCell(footerCell);
                } else {
                    this.mCellGroup.addChildCell(new EmptyCell(this.getContext(), footenerLine.getHeight() / 2 + footenerLine.getMarginBottom()));
                }

                // Measures the group, then its cells with the current highlight zoom, and lays it
                // out at the origin so cell rects are in content coordinates.
                this.mCellGroup.measure(this.getMeasuredWidth(), this.getMeasuredHeight());
                this.mCellGroup.measureCell(this.getMeasuredWidth(), this.getMeasuredHeight(), this.getTextHighLightZoom());
                this.mCellGroup.layout(0, 0, this.mCellGroup.getWidth(), this.mCellGroup.getHeight());
                this.mTotalHeight = this.mCellGroup.getHeight();
                this.mIsCellLayoutValid = true;
                // onMeasure reads cell 1 when a row limit is set, so a new layout pass is
                // requested now that the cells exist.
                if (this.isMaxRowsSetted()) {
                    this.requestLayout();
                }

            }
        }
    }

    /**
     * The tracker is obtained lazily for each gesture and released by endDrag.
     */
    private void initVelocityTrackerIfNotExists() {
        if (this.mVelocityTracker == null) {
            this.mVelocityTracker = VelocityTracker.obtain();
        }

    }

    private void recycleVelocityTracker() {
        if (this.mVelocityTracker != null) {
            this.mVelocityTracker.recycle();
            this.mVelocityTracker = null;
        }

    }

    /**
     * Consumes every event it handles by returning true; mask 255 extracts the action, where 0 is
     * down, 1 up, 2 move, 3 cancel, 5 pointer down and 6 pointer up.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            if(mDisableTouchEvent){
                return super.onTouchEvent(ev);
            }
            // When sliding and both click modes are off, or there are no cells, no gesture
            // tracking is done, but an up is still passed to handleClickEvent.
            if(!mCanSlide && !mCellClickEnable && !mCellLongClickEnable || mCellGroup == null || mCellGroup.isEmpty()){
                if((ev.getAction() & 255) == 0){
                    return true;
                }

                if((ev.getAction() & 255) == 1){
                    this.handleClickEvent(ev);
                }

                return true;
            }
            this.initVelocityTrackerIfNotExists();
            this.mVelocityTracker.addMovement(ev);
            int action = ev.getAction();
            switch(action & 255) {
                case 0:
                    this.onTouchDown(ev);
                    break;
                case 1:
                    this.onTouchUp(ev);
                    break;
                case 2:
                    this.onTouchMove(ev);
                    break;
                case 3:
                    this.onTouchCancel();
                    break;
                case 4:
                default:
                    break;
                // A newly pressed pointer takes over as the active one, and its position becomes
                // the baseline for the next move delta.
                case 5:
                    int index1 = ev.getActionIndex();
                    float x1 = ev.getX(index1);
                    float y1 = ev.getY(index1);
                    this.mLastMotionY = y1;
                    this.mLastMotionX = x1;
                    this.mActivePointerId = ev.getPointerId(index1);
                    break;
                // onSecondaryPointerUp may switch the active pointer, so the baseline is re-read
                // from whichever pointer is now active.
                case 6:
                    this.onSecondaryPointerUp(ev);
                    this.mLastMotionY = ev.getY(ev.findPointerIndex(this.mActivePointerId));
                    this.mLastMotionX = ev.getX(ev.findPointerIndex(this.mActivePointerId));
            }

            return true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return super.onTouchEvent(ev);
        }
    }

    /**
     * Clears the press and both pending tap checks; a drag that ends here only springs back into
     * range and sends no scroll-finished callback.
     */
    private void onTouchCancel() {
        if (this.mClickCellPosition != -1 && this.mCellGroup != null) {
            int position = this.mClickCellPosition;
            Cell pressedCell = this.mCellGroup.getChildCell(position);
            this.mCellGroup.updateCellPressedStatus(pressedCell, false, this);
            this.mClickCellPosition = -1;
        }

        this.removeCallbacks(this.mPendingCheckForTap);
        this.removeCallbacks(this.mPendingCheckForLongPress);
        if (this.mIsBeingDragged) {
            // springBack returns true when the position is outside 0 to the scroll range and
            // starts an animation that computeScroll then drives.
            if (this.mScroller.springBack(this.getScrollX(), this.getScrollY(), 0, 0, 0, this.getScrollRange())) {
                this.invalidate();
            } else {
                this.setScrollState(0);
            }

            this.mActivePointerId = -1;
            this.endDrag();
        }

    }

    /**
     * Ends a drag with a fling, spring-back or idle report; without a drag it dispatches a click
     * unless a fling was stopped or a long press already fired.
     */
    private void onTouchUp(MotionEvent ev) {
        if (this.mClickCellPosition != -1 && this.mCellGroup != null) {
            int position = this.mClickCellPosition;
            Cell pressedCell = this.mCellGroup.getChildCell(position);
            this.mCellGroup.updateCellPressedStatus(pressedCell, false, this);
            this.mClickCellPosition = -1;
        }

        this.removeCallbacks(this.mPendingCheckForTap);
        this.removeCallbacks(this.mPendingCheckForLongPress);
        if (this.mIsBeingDragged) {
            VelocityTracker velocityTracker = this.mVelocityTracker;
            // Velocity in pixels per second, capped at the system maximum fling velocity.
            velocityTracker.computeCurrentVelocity(1000, (float)this.mMaximumVelocity);
            int initialVelocity = (int)velocityTracker.getYVelocity(this.mActivePointerId);
            if (Math.abs(initialVelocity) > this.mMinimumVelocity) {
                this.mIsFling = true;
                // Negated because a finger moving down (positive velocity) must decrease scrollY.
                this.fling(-initialVelocity);
            } else if (this.mScroller.springBack(this.getScrollX(), this.getScrollY(), 0, 0, 0, this.getScrollRange())) {
                this.invalidate();
            } else {
                this.setScrollState(0);
                // Reported only when the drag ended in range without a fling; -1 is passed when no
                // row time matches the centre cell.
                if (this.mScrollListener != null && !this.isTxtLyric()) {
                    long centerTime = this.getCenterCellPlayTime();
                    this.mScrollListener.onScrollFinished(centerTime);
                }
            }

            this.mActivePointerId = -1;
            this.endDrag();
        } else {
            if (this.mIsUserStopFling) {
                this.mIsUserStopFling = false;
                return;
            }

            if (this.mIsResponseToLongClick) {
                return;
            }

            int index;
            // The cell is hit-tested again at the up position, replacing any index CheckForTap
            // stored at the down position.
            if (this.mCellClickEnable) {
                this.mClickCellPosition = this.getTouchCellPosition(ev.getX(), ev.getY());
                if (this.mClickCellPosition == -1 || this.mCellGroup == null) {
                    return;
                }

                index = this.mClickCellPosition;
                Cell child = this.mCellGroup.getChildCell(index);
                // Click coordinates are shifted by the scroll offset because cell rects are in
                // content coordinates.
                if (child != null && child.isInClickArea(ev.getX() + (float)this.getScrollX(), ev.getY() + (float)this.getScrollY()) && !this.shouldInterceptClickEvent()) {
                    this.mCellGroup.updateCellPressedStatus(child, true, this);
                    if (this.mTouchModeReset != null) {
                        this.removeCallbacks(this.mTouchModeReset);
                    }

                    // The pressed state stays visible for the system pressed-state duration, then
                    // this runnable clears it and dispatches the click.
                    this.mTouchModeReset = new Runnable() {
                        public void run() {
                            MultipleLineLyricView.this.mTouchModeReset = null;
                            if (MultipleLineLyricView.this.mCellGroup != null) {
                                MultipleLineLyricView.this.mCellGroup.updateCellPressedStatus(child, false, MultipleLineLyricView.this);
                            }

                            // On the header cell, a touch in its blank area goes to the blank-area
                            // listener first, and only otherwise to the header listener.
                            if (MultipleLineLyricView.this.mClickCellPosition == 0) {
                                if (MultipleLineLyricView.this.mOnLyricViewBlankAreaClickListener != null && MultipleLineLyricView.this.isTouchInBlankArea(ev.getX(), ev.getY())) {
                                    MultipleLineLyricView.this.mOnLyricViewBlankAreaClickListener.onLyricViewBlankAreaClick();
                                    return;
                                }
                                if (MultipleLineLyricView.this.mOnHeaderItemClickListener != null) {
                                    MultipleLineLyricView.this.mOnHeaderItemClickListener.onHeaderItemClick();
                                }
                            } else if (MultipleLineLyricView.this.mMakerClickListener != null && MultipleLineLyricView.this.mCellGroup.getChildCell(MultipleLineLyricView.this.mClickCellPosition) instanceof LyricMakerCell) {
                                if (MultipleLineLyricView.this.mCellGroup.getChildCell(MultipleLineLyricView.this.mClickCellPosition) instanceof LyricMakerCell) {
                                    LyricMakerCell makerCell = (LyricMakerCell) MultipleLineLyricView.this.mCellGroup.getChildCell(MultipleLineLyricView.this.mClickCellPosition);
                                    // The maker cell maps the content-space touch point to an
                                    // index, which is passed on as the click type.
                                    MultipleLineLyricView.this.mMakerClickListener.onLyricMakerInfoClick(makerCell.calculateIndex(ev.getX() + (float) MultipleLineLyricView.this.getScrollX(), ev.getY() + (float)MultipleLineLyricView.this.getScrollY()));
                                    return;
                                }
                            } else if (MultipleLineLyricView.this.mOnItemClickListener != null) {
                                // Subtracting one turns the cell index into a row index, skipping
                                // the header.
                                MultipleLineLyricView.this.mOnItemClickListener.onItemClick(child, MultipleLineLyricView.this.mClickCellPosition - 1);
                            }

                            MultipleLineLyricView.this.mClickCellPosition = -1;
                        }

                    };
                    this.postDelayed(this.mTouchModeReset, (long) ViewConfiguration.getPressedStateDuration());
                } else {
                    this.handleClickEvent(ev);
                }
            } else {
                this.mClickCellPosition = this.getTouchCellPosition(ev.getX(), ev.getY());
                if (this.mCellGroup != null && this.mCellGroup.getChildCell(this.mClickCellPosition) instanceof LyricMakerCell && this.mMakerClickListener != null) {
                    LyricMakerCell makerCell = (LyricMakerCell) this.mCellGroup.getChildCell(this.mClickCellPosition);
                    this.mMakerClickListener.onLyricMakerInfoClick(makerCell.calculateIndex(ev.getX() + (float)this.getScrollX(), ev.getY() + (float)this.getScrollY()));
                    return;
                }

                if (this.mClickCellPosition == 0 && this.mOnHeaderItemClickListener != null && this.mCellGroup != null) {
                    index = this.mClickCellPosition;
                    final Cell child1 = this.mCellGroup.getChildCell(index);
                    if (child1 != null && child1.isInClickArea(ev.getX() + (float)this.getScrollX(), ev.getY() + (float)this.getScrollY()) && !this.shouldInterceptClickEvent()) {
                        this.mCellGroup.updateCellPressedStatus(child1, true, this);
                        if (this.mTouchModeReset != null) {
                            this.removeCallbacks(this.mTouchModeReset);
                        }

                        this.mTouchModeReset = new Runnable() {
                            public void run() {
                                MultipleLineLyricView.this.mTouchModeReset = null;
                                if (MultipleLineLyricView.this.mCellGroup != null) {
                                    MultipleLineLyricView.this.mCellGroup.updateCellPressedStatus(child1, false, MultipleLineLyricView.this);
                                }

                                if (MultipleLineLyricView.this.mClickCellPosition == 0) {
                                    if (MultipleLineLyricView.this.mOnLyricViewBlankAreaClickListener != null && MultipleLineLyricView.this.isTouchInBlankArea(ev.getX(), ev.getY())) {
                                        MultipleLineLyricView.this.mOnLyricViewBlankAreaClickListener.onLyricViewBlankAreaClick();
                                        return;
                                    }
                                    if (MultipleLineLyricView.this.mOnHeaderItemClickListener != null) {
                                        MultipleLineLyricView.this.mOnHeaderItemClickListener.onHeaderItemClick();
                                    }
                                }

                                MultipleLineLyricView.this.mClickCellPosition = -1;
                            }

                        };
                        this.postDelayed(this.mTouchModeReset, (long)ViewConfiguration.getPressedStateDuration());
                        return;
                    }

                    this.handleClickEvent(ev);
                    return;
                }

                this.handleClickEvent(ev);
            }

        }
    }

    /**
     * deltaY is the movement since the last event and drives scrolling; dy is the total travel
     * since touch down and decides whether a drag starts.
     */
    private void onTouchMove(MotionEvent ev) {
        int activePointerIndex = ev.findPointerIndex(this.mActivePointerId);
        float y = ev.getY(activePointerIndex);
        float x = ev.getX(activePointerIndex);
        int deltaY = (int)(this.mLastMotionY - y);
        int deltaX = (int)(this.mLastMotionX - x);
        this.mLastMotionY = y;
        this.mLastMotionX = x;
        float dy = this.mDownY - y;
        // Horizontal movement past the slop, or an ongoing drag, cancels the pending tap and
        // long-press checks and clears any press.
        if ((float)Math.abs(deltaX) > (float)this.mTouchSlop || this.mIsBeingDragged) {
            if (this.mClickCellPosition != -1 && this.mCellGroup != null) {
                int position = this.mClickCellPosition;
                Cell pressedCell = this.mCellGroup.getChildCell(position);
                this.mCellGroup.updateCellPressedStatus(pressedCell, false, this);
                this.mClickCellPosition = -1;
            }

            this.removeCallbacks(this.mPendingCheckForTap);
            this.removeCallbacks(this.mPendingCheckForLongPress);
        }

        // A drag starts once the vertical travel from touch down exceeds the slop, for example a
        // slop of 16 px with a down at y 300 and a move to y 280 (dy 20); with sliding disabled it
        // never starts.
        if ((float)Math.abs(dy) <= (float)this.mTouchSlop && !this.mIsBeingDragged || !this.mCanSlide) {
            this.mIsBeingDragged = false;
        } else {
            if (this.mClickCellPosition != -1 && this.mCellGroup != null) {
                int position = this.mClickCellPosition;
                Cell pressedCell = this.mCellGroup.getChildCell(position);
                this.mCellGroup.updateCellPressedStatus(pressedCell, false, this);
                this.mClickCellPosition = -1;
            }

            this.removeCallbacks(this.mPendingCheckForTap);
            this.removeCallbacks(this.mPendingCheckForLongPress);
            // The first drag event of a session arms both slide flags, so onSlidingStart is sent
            // once and onSlidingMove follows.
            if (!this.mIsBeingDragged) {
                this.mIsStartedSlide = true;
                this.mIsStartSliding = true;
            }

            this.mIsBeingDragged = true;
            int oldX = this.getScrollX();
            int oldY = this.getScrollY();
            int range = this.getScrollRange();
            // Scrolls by deltaY within 0 to the scroll range plus 100 dp of overscroll; a true
            // result means the position was clamped, so the velocity is reset and releasing at the
            // edge does not fling.
            if (this.overScrollBy(0, deltaY, 0, this.getScrollY(), 0, range, 0, this.mMaxYOverscrollDistance, true)) {
                this.mVelocityTracker.clear();
            }

            this.setScrollState(1);
            this.onScrollChanged(this.getScrollX(), this.getScrollY(), oldX, oldY);
            if (this.mScrollListener != null) {
                this.mScrollListener.onScrolled(this, this.getScrollX() - oldX, this.getScrollY() - oldY);
            }

            // Every move restarts the three-second scroll-back timer, so it only fires after the
            // user stops.
            this.autoScrollBackToCurrent();
            if (this.mIsStartedSlide && this.mOnLyricSlideListener != null && this.mIsStartSliding) {
                if (!this.isTxtLyric()) {
                    this.mOnLyricSlideListener.onSlidingStart();
                }

                this.mIsStartedSlide = false;
            }

            if (this.mIsStartSliding && this.mOnLyricSlideListener != null && !this.isTxtLyric()) {
                this.mOnLyricSlideListener.onSlidingMove(this.getCenterCellPlayTime());
            }
        }

    }

    /**
     * Finds the cell whose centre is closest to the view's vertical centre in content coordinates,
     * for example with scrollY 400 and a 600 px view the target is 700, so a cell centred at 690
     * wins; ties keep the earlier cell.
     */
    private long getCenterCellPlayTime() {
        int scrollLocation = this.getScrollY() + this.getMeasuredHeight() / 2;
        if (this.mCellGroup != null) {
            int minimum = 2147483647;
            int position = -1;

            for (int i = 0; i < this.mCellGroup.getCellSize(); ++i) {
                Cell child = this.mCellGroup.getChildCell(i);
                if (Math.abs(child.getCellRect().centerY() - scrollLocation) < minimum) {
                    minimum = Math.abs(child.getCellRect().centerY() - scrollLocation);
                    position = i;
                }
            }

            if (this.getLyricData() != null) {
                long currentTime;
                // The header maps to the first row's begin time.
                if (position == 0 && this.getLyricData().getRowBeginTime().length > 0) {
                    currentTime = this.getLyricData().getRowBeginTime()[0];
                    return currentTime;
                }

                // cell 0 is the header, lyric rows start at cell 1
                --position;
                if (position >= 0 && position < this.getLyricData().getRowBeginTime().length) {
                    currentTime = this.getLyricData().getRowBeginTime()[position];
                    return currentTime;
                }
            }
        }

        return -1L;
    }

    /**
     * Touching during a scroller animation stops it; if that animation was a fling, the following
     * up is swallowed.
     */
    private void onTouchDown(MotionEvent ev) {
        this.mIsUserStopFling = false;
        if (!this.mScroller.isFinished()) {
            if (this.mIsFling) {
                this.mIsUserStopFling = true;
            }

            this.mScroller.abortAnimation();
        }

        // A settling scroll is caught by the finger, so the state moves back to dragging.
        if (this.mScrollState == 2) {
            this.setScrollState(1);
        }

        this.mLastMotionY = ev.getY();
        this.mLastMotionX = ev.getX();
        this.mDownY = ev.getY();
        this.mActivePointerId = ev.getPointerId(0);
        // The tap check runs 500 ms after down, and it schedules the long-press check 300 ms
        // later, so a long press fires about 800 ms after down if not cancelled.
        if (this.mCellClickEnable || this.mCellLongClickEnable) {
            this.mIsResponseToLongClick = false;
            if (this.mPendingCheckForTap == null) {
                this.mPendingCheckForTap = new MultipleLineLyricView.CheckForTap();
            }

            this.mPendingCheckForTap.x = ev.getX();
            this.mPendingCheckForTap.y = ev.getY();
            this.postDelayed(this.mPendingCheckForTap, 500L);
        }

    }

    /**
     * 0xff00 and the shift by 8 extract the pointer index from the action; when the active pointer
     * lifts, the other of indices 0 and 1 takes over and the velocity history is reset.
     */
    private void onSecondaryPointerUp(MotionEvent ev) {
        int pointerIndex = (ev.getAction() & 0xff00) >> 8;
        int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == this.mActivePointerId) {
            int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            this.mLastMotionY = ev.getY(newPointerIndex);
            this.mLastMotionX = ev.getX(newPointerIndex);
            this.mActivePointerId = ev.getPointerId(newPointerIndex);
            if (this.mVelocityTracker != null) {
                this.mVelocityTracker.clear();
            }
        }

    }

    /**
     * Receives the position computed by overScrollBy; during a scroller animation it sets the axes
     * directly, otherwise it goes through the base scrollTo.
     */
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (!this.mScroller.isFinished()) {
            this.setScrollX(scrollX);
            this.setScrollY(scrollY);
        } else {
            super.scrollTo(scrollX, scrollY);
        }

    }

    /**
     * The largest in-range scrollY, for example a 2000 px group in a 600 px view with 20 px top
     * and bottom padding gives 2000 - 560 = 1440, and content shorter than the view gives 0.
     */
    private int getScrollRange() {
        return Math.max(0, this.mTotalHeight - (this.getHeight() - this.getPaddingBottom() - this.getPaddingTop()));
    }

    /**
     * Called by the framework on each frame; applies the scroller's next position through
     * overScrollBy, notifies listeners, and keeps requesting frames until the scroller finishes.
     */
    public void computeScroll() {
        if (this.mScroller.computeScrollOffset()) {
            int oldX = this.getScrollX();
            int oldY = this.getScrollY();
            int x = this.mScroller.getCurrX();
            int y = this.mScroller.getCurrY();
            if (oldX != x || oldY != y) {
                int range = this.getScrollRange();
                // Flings and spring-backs may overshoot by the system overfling distance, unlike
                // drags.
                this.overScrollBy(x - oldX, y - oldY, oldX, oldY, 0, range, 0, this.mOverflingDistance, false);
                this.onScrollChanged(this.getScrollX(), this.getScrollY(), oldX, oldY);
                if (this.mScrollListener != null) {
                    this.mScrollListener.onScrolled(this, x - oldX, y - oldY);
                }

                // Only flings report the centre time; animated scrolls from smoothScrollBy also
                // run through here but are not flings.
                if (this.mOnLyricSlideListener != null && this.mIsFling && !this.isTxtLyric()) {
                    this.mOnLyricSlideListener.onSlidingMove(this.getCenterCellPlayTime());
                }
            }

            if (!this.mScroller.isFinished()) {
                this.postInvalidateOnAnimation();
            } else {
                // Ending here returns the scroll state to idle and ends the fling flag.
                this.mIsFling = false;
                this.setScrollState(0);
            }
        } else {
            this.mIsFling = false;
        }

    }

    /**
     * Scrolls between 0 and total height minus viewport height, and may overshoot either end by
     * half the viewport before springing back.
     */
    public void fling(int velocityY) {
        this.setScrollState(2);
        int height = this.getHeight() - this.getPaddingBottom() - this.getPaddingTop();
        int bottom = this.mTotalHeight;
        this.mScroller.fling(this.getScrollX(), this.getScrollY(), 0, velocityY, 0, 0, 0, Math.max(0, bottom - height), 0, height / 2);
        this.invalidate();
    }

    private void endDrag() {
        this.mIsBeingDragged = false;
        this.recycleVelocityTracker();
    }

    public void smoothScrollTo(int x, int y) {
        this.smoothScrollBy(x - this.getScrollX(), y - this.getScrollY());
    }

    /**
     * More than 520 ms after the previous call it animates over 500 ms to a target clamped to 0 to
     * maxY; calls closer together abort any animation and jump at once with scrollBy, which is not
     * clamped.
     */
    public final void smoothScrollBy(int dx, int dy) {
        if (AnimationUtils.currentAnimationTimeMillis() - this.mLastScroll > 520L) {
            int height = this.getHeight() - this.getPaddingBottom() - this.getPaddingTop();
            int bottom = this.mTotalHeight;
            int maxY = Math.max(0, bottom - height);
            int scrollY = this.getScrollY();
            // For example scrollY 100, dy -300 and maxY 1440 clamp the target to 0, so dy becomes
            // -100.
            dy = Math.max(0, Math.min(scrollY + dy, maxY)) - scrollY;
            this.setScrollState(2);
            this.mScroller.startScroll(this.getScrollX(), scrollY, 0, dy, 500);
            this.postInvalidateOnAnimation();
        } else {
            if (!this.mScroller.isFinished()) {
                this.mScroller.abortAnimation();
            }

            this.scrollBy(dx, dy);
        }

        // Updated on both paths, so a burst of calls keeps jumping until a 520 ms pause.
        this.mLastScroll = AnimationUtils.currentAnimationTimeMillis();
    }

    /**
     * Converts the row index to a cell index; skipped while the user drags or when type 3 lyrics
     * are set not to auto-scroll.
     */
    public void scrollToPosition(int position) {
        if (this.mCellGroup != null) {
            if (!this.mIsBeingDragged && !this.isTxtNoNeedAutoScroll()) {
                int dy = this.getTargetCellScrollDistance(position + 1);
                this.smoothScrollTo(this.getScrollX(), dy);
            }
        }
    }

    /**
     * Returns the scrollY that puts the cell's centre at the view's centre, for example a centre
     * at 900 in a 600 px view gives 600; a missing cell gives 0.
     */
    private int getTargetCellScrollDistance(int position) {
        if (this.mCellGroup != null) {
            Cell child = this.mCellGroup.getChildCell(position);
            if (child != null) {
                Rect rect = child.getCellRect();
                int scrollDistance = rect.centerY() - this.getMeasuredHeight() / 2;
                return scrollDistance;
            }
        }

        return 0;
    }

    /**
     * Rebuilds the cells if invalid, then re-measures and lays them out on every frame because the
     * highlight zoom can change their heights, keeping mTotalHeight current.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!this.mIsCellLayoutValid) {
            this.updateCellGroup();
        }

        if (this.mCellGroup != null && !this.mCellGroup.isEmpty()) {
            if (this.mCellGroup.showAnimation) {
                // During a line-change animation the animated zoomRate is used instead of the
                // fixed highlight zoom.
                this.mCellGroup.measureCellWithAnimation(this.getMeasuredWidth(), this.getMeasuredHeight(), this.zoomRate);
                this.mCellGroup.layout(0, 0, this.mCellGroup.getWidth(), this.mCellGroup.getHeight());
                this.mTotalHeight = this.mCellGroup.getHeight();
                this.mCellGroup.drawAnimation(canvas, this.zoomRate);
            } else {
                this.mCellGroup.measureCell(this.getMeasuredWidth(), this.getMeasuredHeight(), this.getTextHighLightZoom());
                this.mCellGroup.layout(0, 0, this.mCellGroup.getWidth(), this.mCellGroup.getHeight());
                this.mTotalHeight = this.mCellGroup.getHeight();
                this.mCellGroup.draw(canvas);
            }
        } else {
            this.drawDefaultMessage(canvas);
        }

    }

    /**
     * Animates zoomRate linearly from 1 to the attach info's highlight zoom over 150 ms, redrawing
     * on each update; the animator is created once and reused.
     */
    protected void startChangeLineAnimation(int preIndex, int currentIndex) {
        if (this.mCellGroup != null) {
            this.mCellGroup.preIndex = preIndex;
            this.mCellGroup.currentIndex = currentIndex;
            this.mCellGroup.showAnimation = true;
            if (this.animator == null) {
                this.animator = ValueAnimator.ofFloat(new float[]{1.0F, this.getAttachInfo().getHighLightTextZoomRate()});
                this.animator.setInterpolator(new LinearInterpolator());
                this.animator.setDuration(150L);
                this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        MultipleLineLyricView.this.zoomRate = (Float) MultipleLineLyricView.this.animator.getAnimatedValue();
                        MultipleLineLyricView.this.invalidate();
                    }
                });
                this.animator.addListener(new Animator.AnimatorListener() {
                    public void onAnimationStart(Animator animation) {
                    }

                    public void onAnimationEnd(Animator animation) {
                        MultipleLineLyricView.this.mCellGroup.showAnimation = false;
                    }

                    public void onAnimationCancel(Animator animation) {
                        MultipleLineLyricView.this.mCellGroup.showAnimation = false;
                    }

                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            }

            if (this.animator.isRunning()) {
                this.animator.cancel();
            }

            // The end value is reloaded on each start so it follows changes to the zoom rate.
            this.animator.setFloatValues(new float[]{1.0F, this.getAttachInfo().getHighLightTextZoomRate()});
            this.animator.start();
        }

    }

    public void setScrollListener(MultipleLineLyricView.OnScrollListener listener) {
        this.mScrollListener = listener;
    }

    /**
     * Only real changes are reported; any state except settling (2) aborts the scroller, so fling
     * and smoothScrollBy set settling before starting it.
     */
    private void setScrollState(int state) {
        if (state != this.mScrollState) {
            this.mScrollState = state;
            if (state != 2) {
                this.mScroller.abortAnimation();
            }

            if (this.mScrollListener != null) {
                this.mScrollListener.onScrollStateChanged(this, state);
            }

        }
    }

    public void setHideHalfLine(boolean hided) {
        this.getAttachInfo().setHideHalfLine(hided);
        this.postInvalidate();
    }

    public boolean isHideHalfLine() {
        return this.getAttachInfo().isHideHalfLine();
    }

    /**
     * Restarts the three-second scroll-back timer unless the view already sits at the current
     * line's offset.
     */
    private void autoScrollBackToCurrent() {
        int targetCellScrollDistance = getTargetCellScrollDistance(mCurrentPosition + 1);
        if (targetCellScrollDistance != getScrollY()) {
            if (mPendingCheckScrollBack == null) {
                mPendingCheckScrollBack = new CheckScrollBack();
            }
            // Removing first keeps at most one pending scroll-back, timed from the latest move.
            removeCallbacks(mPendingCheckScrollBack);
            postDelayed(mPendingCheckScrollBack, 3000);
        }
    }

    /**
     * Animated re-centre on the current line, under the same drag and type 3 conditions as
     * scrollToPosition.
     */
    public void reScrollToCenter() {
        if (mCellGroup != null) {
            if (!mIsBeingDragged && !isTxtNoNeedAutoScroll()) {
                int scrollY = getTargetCellScrollDistance(mCurrentPosition + 1);
                smoothScrollTo(getScrollX(), scrollY);
            }
        }
    }

    private boolean isTxtLyric() {
        return this.getLyricData() != null && this.getLyricData().getLyricType() == 3;
    }

    /**
     * Converts y from view to content coordinates and returns the first cell whose rect contains
     * it, inclusive at both edges, so a y on a shared edge picks the earlier cell; x is not
     * checked.
     */
    private int getTouchCellPosition(float x, float y) {
        if (this.mCellGroup != null) {
            for(int i = 0; i < this.mCellGroup.getCellSize(); ++i) {
                Cell child = this.mCellGroup.getChildCell(i);
                if (child.getCellRect().top <= this.getScrollY() + y && child.getCellRect().bottom >= this.getScrollY() + y) {
                    return i;
                }
            }

            return -1;
        } else {
            return -1;
        }
    }

    /**
     * The reset is posted to mWeakHandler, so it runs after the current work; dropping the group
     * and adapter makes the next draw rebuild from scratch.
     */
    public void release() {
        super.release();
        this.mWeakHandler.post(new Runnable() {
            public void run() {
                MultipleLineLyricView.this.mCellGroup = null;
                MultipleLineLyricView.this.mCellAdapter = null;
                MultipleLineLyricView.this.mIsCellLayoutValid = false;
                MultipleLineLyricView.this.mClickCellPosition = -1;
                if (MultipleLineLyricView.this.animator != null) {
                    MultipleLineLyricView.this.animator.removeAllUpdateListeners();
                    MultipleLineLyricView.this.animator.removeAllListeners();
                    MultipleLineLyricView.this.animator.cancel();
                    MultipleLineLyricView.this.animator = null;
                }

                MultipleLineLyricView.this.getAttachInfo().setLanguage(Language.Origin);
                if (MultipleLineLyricView.this.mScroller != null) {
                    MultipleLineLyricView.this.mScroller.abortAnimation();
                }

                MultipleLineLyricView.this.scrollTo(0, 0);
                MultipleLineLyricView.this.invalidate();
            }
        });
    }

    /**
     * Only y is shifted to content coordinates before the cell's blank-area test.
     */
    protected boolean isTouchInBlankArea(float x, float y) {
        int cellPos = this.getTouchCellPosition(x, y);
        if (cellPos != -1 && this.mCellGroup != null) {
            Cell cell = this.mCellGroup.getChildCell(cellPos);
            if (cell != null) {
                return cell.isInBlankArea(x, y + (float)this.getScrollY());
            }
        }

        return false;
    }

    private boolean shouldInterceptClickEvent() {
        return this.mOnClickInterceptListener != null ? this.mOnClickInterceptListener.shouldInterceptEvent() : false;
    }

    /**
     * Posted so it runs after pending size or layout changes, and jumps to the current line
     * without animation, aborting any running scroller.
     */
    private void autoScrollToCenter() {
        this.post(new Runnable() {
            public void run() {
                if (MultipleLineLyricView.this.mCellGroup != null && !MultipleLineLyricView.this.mIsBeingDragged && !MultipleLineLyricView.this.isTxtNoNeedAutoScroll()) {
                    int dy = MultipleLineLyricView.this.getTargetCellScrollDistance(MultipleLineLyricView.this.mCurrentPosition + 1);
                    if (!MultipleLineLyricView.this.mScroller.isFinished()) {
                        MultipleLineLyricView.this.mScroller.abortAnimation();
                    }

                    MultipleLineLyricView.this.scrollTo(MultipleLineLyricView.this.getScrollX(), dy);
                }
            }
        });
    }

    /**
     * Click and long click on the header cell at index 0.
     */
    public interface OnHeaderItemClickListener {
        void onHeaderItemClick();

        void onHeaderItemLongClick();
    }

    /**
     * type is the index LyricMakerCell.calculateIndex derives from the touch point.
     */
    public interface OnLyricMakerClickListener {
        void onLyricMakerInfoClick(int type);
    }

    /**
     * Start comes on the first move of a drag, move carries the centre cell's row time during
     * drags and flings, and time-out comes when the pending scroll-back runs.
     */
    public interface OnLyricSlideListener {
        void onSlidingStart();

        void onSlidingMove(long time);

        void onSlideTimeOut();
    }

    public interface OnScrollListener {
        void onScrollStateChanged(MultipleLineLyricView lyricView, int newState);

        void onScrolled(MultipleLineLyricView lyricView, int dx, int dy);

        /**
         * centerPlayTime is -1 when no row time matches the centre cell.
         */
        void onScrollFinished(long centerPlayTime);
    }

    /**
     * Clears the pending marker first so setCurrentPosition scrolls again, ends the slide session,
     * then scrolls back to the latest recorded line if enabled.
     */
    private class CheckScrollBack implements Runnable {
        private CheckScrollBack() {
        }

        public void run() {
            mPendingCheckScrollBack = null;
            if (mOnLyricSlideListener != null && mIsStartSliding) {
                mIsStartSliding = false;
                if (!isTxtLyric()) {
                    mOnLyricSlideListener.onSlideTimeOut();
                }
            }

            if (mIsAutoScrollBackToCurrentPosition) {
                scrollToPosition(mCurrentPosition);
            }

        }
    }

    /**
     * Marks the long press as handled even when no cell is pressed, so the next up dispatches no
     * click; the header gets a header long click, and other cells report their row index and the
     * touch y in view coordinates.
     */
    private class CheckForLongPress implements Runnable {
        float x;
        float y;

        private CheckForLongPress() {
        }

        public void run() {
            mIsResponseToLongClick = true;
            if (mClickCellPosition != -1 && mCellGroup != null) {
                Cell child = mCellGroup.getChildCell(mClickCellPosition);
                if (child != null && !shouldInterceptClickEvent() && mCellLongClickEnable) {
                    mCellGroup.updateCellPressedStatus(child, false, MultipleLineLyricView.this);
                    if (mClickCellPosition == 0) {
                        if (mOnHeaderItemClickListener != null) {
                            mOnHeaderItemClickListener.onHeaderItemLongClick();
                        }
                    } else if (mOnItemLongClickListener != null) {
                        mOnItemLongClickListener.onItemLongClick(child, mClickCellPosition - 1, y);
                    }
                }
            }

            mClickCellPosition = -1;
        }
    }

    /**
     * Hit-tests the down position, shows the press only when long clicks are enabled, and
     * schedules the long-press check 300 ms later.
     */
    private final class CheckForTap implements Runnable {
        float x;
        float y;

        private CheckForTap() {
        }

        public void run() {
            mClickCellPosition = getTouchCellPosition(x, y);
            if (mClickCellPosition != -1 && mCellGroup != null) {
                Cell child = mCellGroup.getChildCell(mClickCellPosition);
                if (child != null && child.isInClickArea(x + (float) getScrollX(), y + (float) getScrollY()) && !shouldInterceptClickEvent()) {
                    if (mCellLongClickEnable) {
                        mCellGroup.updateCellPressedStatus(child, true, MultipleLineLyricView.this);
                    }

                    if (mPendingCheckForLongPress == null) {
                        mPendingCheckForLongPress = new MultipleLineLyricView.CheckForLongPress();
                    }

                    mPendingCheckForLongPress.x = x;
                    mPendingCheckForLongPress.y = y;
                    postDelayed(mPendingCheckForLongPress, 300L);
                }
            }

        }
    }
}
