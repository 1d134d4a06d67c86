/*
 * Lays out DragItem cells over a grid described by DragPort fractions and lets the user drag a
 * cell that holds a video or path onto another cell to swap them. layoutItems() sizes the layout,
 * then re-adds one item per port, reusing items cached by requestId and carrying over a known
 * video path. The item map and ports list are then read by onTouchEvent. On release, the dragged
 * port and the target port exchange their transform targets and grid ids, and DragAnimator
 * animations move the views. The animating flag blocks touches until those animations end.
 */
package com.zaltatro.coolshot.sourcemix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zaltatro.coolshot.res.AppRes;
import com.zaltatro.coolshot.maven.mv.entity.DragPort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DragLayout extends RelativeLayout {

    private ArrayList<DragPort> ports;
    /**
     * Keeps items across layoutItems calls by requestId; ports with an id of 0 or less get a new
     * item every time.
     */
    private SparseArray<DragItem> itemsById = new SparseArray<>();
    private Map<DragPort, DragItem> itemsByPort = new HashMap<>();
    private int viewWidth;
    private int viewHeight;

    DragItem draggingItem;
    /**
     * True from the drop until the animations end; onTouchEvent ignores touches meanwhile.
     */
    boolean animating = false;
    RectF hitRect = new RectF();
    float lastX;
    float lastY;

    public DragLayout(Context context) {
        super(context);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Needs existing layout params on this view. Each item is sized and placed by its port's
     * fractions: size_x 0.5 and pos_x 0.5 in a 720 px view give a 360 px wide item at x 360.
     */
    public void layoutItems(int width, int height, ArrayList<DragPort> ports, DragItemListener listener) {
        this.ports = ports;
        this.viewWidth = width;
        this.viewHeight = height;

        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        params.height = height;
        setLayoutParams(params);

        // All children are removed and then re-added, so the child order follows the ports list.
        removeAllViews();
        for (int i = 0; i < ports.size(); i++) {
            DragPort port = ports.get(i);
            DragItem item = itemsById.get(port.requestId);
            if (item == null) {
                //  创建
                item = (DragItem) LayoutInflater.from(getContext()).inflate(AppRes.LayoutRes.coolshot_layout_drag_item, null, false);
                params = new LayoutParams(0, 0);
                item.bindListener(listener);
                // 保存
                item.setLayoutParams(params);
                if (port.requestId > 0) {
                    itemsById.put(port.requestId, item);
                }
            } else {
                //  复用
                params = item.getLayoutParams();
            }

            // 添加
            addView(item);
            itemsByPort.put(port, item);

            // Carries the path from the item's previous port so a video already fetched survives a
            // relayout.
            DragPort oldPort = item.getPort();
            if (oldPort != null) {
                port.path = oldPort.path;
            }
            item.setPort(port);

            params.width = (int) (port.size_x * viewWidth);
            params.height = (int) (port.size_y * viewHeight);
            item.setLayoutParams(params);
            item.setX(port.pos_x * viewWidth);
            item.setY(port.pos_y * viewHeight);

            // Brings the item's look in line with the port it now holds.
            item.handleClick();
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while animating leaves the whole gesture unconsumed.
        if (animating) {
            return false;
        }

        float curX = event.getX();
        float curY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = curX;
                lastY = curY;

                // Picks the port under the finger. Empty ports (no video and no path) are skipped,
                // and if hit areas overlap the last match wins and is brought to the front.
                for (DragPort p : ports) {
                    hitRect.set(p.pos_x * viewWidth, p.pos_y * viewHeight,
                            (p.pos_x + p.size_x) * viewWidth,
                            (p.pos_y + p.size_y) * viewHeight);
                    if (hitRect.contains(curX, curY)) {
                        if (!p.hasVideo && TextUtils.isEmpty(p.path)) {
                            continue;
                        }
                        draggingItem = itemsByPort.get(p);
                        draggingItem.bringToFront();
                    }

                }

                if (draggingItem != null) {
                    return true;
                }

                return false;

            case MotionEvent.ACTION_MOVE:
                if (draggingItem == null) {
                    return false;
                }
                // The delta is taken from the previous event, so the item follows the finger step
                // by step.
                float deltaX = lastX - curX;
                float deltaY = lastY - curY;

                draggingItem.setX(draggingItem.getX() - deltaX);
                draggingItem.setY(draggingItem.getY() - deltaY);

                lastX = curX;
                lastY = curY;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (draggingItem == null) {
                    return false;
                }

                final DragPort draggingPort = draggingItem.getPort();

                boolean outOfBounds = true;
                for (DragPort p : ports) {
                    hitRect.set(p.pos_x * viewWidth, p.pos_y * viewHeight,
                            (p.pos_x + p.size_x) * viewWidth,
                            (p.pos_y + p.size_y) * viewHeight);
                    // Only ACTION_UP can swap; a cancel always falls through to the return
                    // animation.
                    if (event.getAction() == MotionEvent.ACTION_UP && hitRect.contains(curX, curY)) {
                        if (itemsByPort.get(p) != draggingItem) {
                            // 交换位置
                            p.setTransTarget(draggingPort);
                            draggingPort.pos_x = draggingItem.getX() / viewWidth;
                            draggingPort.pos_y = draggingItem.getY() / viewHeight;
                            draggingPort.setTransTarget(p);

                            // 交换索引
                            int t =  draggingPort.grid_id;
                            draggingPort.grid_id = p.grid_id;
                            p.grid_id = t;
                            outOfBounds = false;

                            // The target cell waits 200 ms before moving when it holds content; an
                            // empty target moves at once.
                            int delay = 0;
                            if (p.hasVideo || !TextUtils.isEmpty(p.path)) {
                                delay = 200;
                            }

                            // Counts the two animators; only the second one to end clears
                            // animating.
                            final int[] pending = {2};
                            DragAnimator swapAnimator = new DragAnimator(delay, viewWidth, viewHeight, new DragAnimator.AnimationEndListener() {
                                @Override
                                public void onAnimationEnd() {
                                    if (--pending[0] == 0) animating = false;
                                }
                            }, itemsByPort.get(p));
                            swapAnimator.start();

                            DragAnimator dragAnimator = new DragAnimator(200, viewWidth, viewHeight, new DragAnimator.AnimationEndListener() {
                                @Override
                                public void onAnimationEnd() {
                                    if (--pending[0] == 0) animating = false;
                                }
                            }, draggingItem, itemsByPort.get(p));
                            dragAnimator.start();
                            // The animator that ends last clears the flag, which re-enables
                            // touches.
                            animating = true;
                            break;
                        }
                    }
                }


                // With no other cell under the finger, the item animates back to its own slot.
                if (outOfBounds) {
                    draggingPort.setTransTarget(draggingPort);
                    draggingPort.pos_x = draggingItem.getX() / viewWidth;
                    draggingPort.pos_y = draggingItem.getY() / viewHeight;

                    DragAnimator returnAnimator = new DragAnimator(200, viewWidth, viewHeight, new DragAnimator.AnimationEndListener() {
                        @Override
                        public void onAnimationEnd() {
                            animating = false;
                        }
                    }, draggingItem);
                    returnAnimator.start();
                }
                draggingItem = null;
                // Set in both cases here; the animators' end listeners clear it.
                animating = true;
                return true;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public ArrayList<DragPort> getPorts() {
        return ports;
    }

    /**
     * Callbacks from the cells: a click on the add icon, a delete request whose result decides
     * whether the cell is cleared, and a reset sent each time a cell shows its done state.
     */
    public interface DragItemListener {
        void onItemClick(DragPort port);

        boolean onItemDelete(DragPort port);

        void onReset();
    }

}
