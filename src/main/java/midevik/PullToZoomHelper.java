package midevik;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.OverScroller;
import android.widget.ScrollView;

/**
 * Pull-to-zoom and fling support for a scrolling view.
 * <p>
 * As a zoom helper ({@code flingOnly} false), {@link #setup()} makes it watch the touches on the
 * view: while zoom is enabled and the view is scrolled to its top, dragging down makes the header
 * (the view's first child) taller by half the drag, from its height {@link #setHeaderHeight(int)}
 * plus the offsets; on release the header springs back. It measures the speed the view was let go
 * with ({@link #getVelocity()}, {@link #getFlingVelocity()}).
 * <p>
 * As a fling helper ({@code flingOnly} true), {@link #fling(int)} flings the view.
 */
public class PullToZoomHelper implements View.OnTouchListener {

  public static final String logTag = "PullToZoom";

  private static final long SPRING_BACK_MS = 250;

  /** Told by a list when it posts a frame of animation and when it starts to fling. */
  public interface PostAnimationListener {
    void onPostAnimation();

    void onFling(AbsListView view);
  }

  private final View target;
  private final boolean flingOnly;
  private final OverScroller scroller;

  private boolean zoomEnabled;
  private boolean zoomOpen;
  private int headerHeight;
  private int headerTop;
  private int offset;
  private int zoomOffset;

  private VelocityTracker velocityTracker;
  private int velocity;
  private float downY = -1;
  private boolean zooming;


  public PullToZoomHelper(View target, boolean flingOnly) {
    this.target = target;
    this.flingOnly = flingOnly;
    this.scroller = new OverScroller(target.getContext());
  }

  /** Starts watching the view's touches (nothing to watch for a fling helper). */
  public void setup() {
    if (!flingOnly) {
      target.setOnTouchListener(this);
    }
  }

  public void setZoomEnabled(boolean enabled) {
    zoomEnabled = enabled;
    if (!enabled) {
      springBack();
    }
  }

  /** Opens the header to its zoomed height at once, or closes it. */
  public void setZoomOpen(boolean open) {
    zoomOpen = open;
    View header = header();
    if (header != null) {
      setHeight(header, restingHeight());
    }
  }

  /** The header's height when nothing is pulled. */
  public void setHeaderHeight(int height) {
    headerHeight = height;
  }

  /** Where the header's top sits in the view; pulling starts only when it is reached. */
  public void setHeaderTop(int top) {
    headerTop = top;
  }

  /** Extra height the header keeps when nothing is pulled. */
  public void setOffset(int offset) {
    this.offset = offset;
  }

  /** Extra height an open zoom adds. */
  public void setZoomOffset(int zoomOffset) {
    this.zoomOffset = zoomOffset;
  }

  /** Speed the view was let go with, which its fling starts from, in px/s. */
  public int getFlingVelocity() {
    return velocity;
  }

  /** Flings the view with the speed, in px/s (positive scrolls the content further down). */
  public void fling(int velocityY) {
    if (target instanceof AbsListView) {
      ((AbsListView) target).fling(velocityY);
    } else if (target instanceof ScrollView) {
      ((ScrollView) target).fling(velocityY);
    } else {
      scroller.forceFinished(true);
      scroller.fling(0, target.getScrollY(), 0, velocityY, 0, 0, Integer.MIN_VALUE,
          Integer.MAX_VALUE);
      target.postOnAnimation(new Runnable() {
        @Override
        public void run() {
          if (scroller.computeScrollOffset()) {
            target.scrollTo(target.getScrollX(), scroller.getCurrY());
            target.postOnAnimation(this);
          }
        }
      });
    }
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if (velocityTracker == null) {
      velocityTracker = VelocityTracker.obtain();
    }
    velocityTracker.addMovement(event);
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        downY = event.getY();
        zooming = false;
        break;
      case MotionEvent.ACTION_MOVE:
        if (downY < 0) {
          downY = event.getY();
        }
        float dy = event.getY() - downY;
        View header = header();
        if (zoomEnabled && header != null && atTop() && dy > 0) {
          zooming = true;
          setHeight(header, restingHeight() + (int) (dy / 2));
          return true;
        }
        if (zooming) {
          zooming = false;
          springBack();
        }
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        velocityTracker.computeCurrentVelocity(1000);
        velocity = (int) velocityTracker.getYVelocity();
        velocityTracker.recycle();
        velocityTracker = null;
        downY = -1;
        if (zooming) {
          zooming = false;
          springBack();
          return true;
        }
        break;
      default:
        break;
    }
    return false;
  }

  private int restingHeight() {
    return headerHeight + offset + (zoomOpen ? zoomOffset : 0);
  }

  private View header() {
    if (target instanceof ViewGroup && ((ViewGroup) target).getChildCount() > 0) {
      return ((ViewGroup) target).getChildAt(0);
    }
    return null;
  }

  private boolean atTop() {
    if (target instanceof AbsListView) {
      AbsListView list = (AbsListView) target;
      return list.getFirstVisiblePosition() == 0
          && (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= headerTop);
    }
    return target.getScrollY() <= headerTop;
  }

  private void springBack() {
    final View header = header();
    if (header == null || header.getLayoutParams() == null) {
      return;
    }
    int from = header.getLayoutParams().height;
    int to = restingHeight();
    if (from <= to) {
      return;
    }
    ValueAnimator animator = ValueAnimator.ofInt(from, to);
    animator.setDuration(SPRING_BACK_MS);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        setHeight(header, (Integer) animation.getAnimatedValue());
      }
    });
    animator.start();
  }

  private static void setHeight(View view, int height) {
    ViewGroup.LayoutParams params = view.getLayoutParams();
    if (params != null && height > 0 && params.height != height) {
      params.height = height;
      view.setLayoutParams(params);
    }
  }
}
