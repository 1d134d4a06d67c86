/*
 * Animates a set of drag items from each item's current port toward its transTarget port by linear
 * interpolation, with one step every frameDelay milliseconds posted on the first item's message
 * queue. Port positions and sizes are in port units and are multiplied by scaleX and scaleY to get
 * pixels. After the last step each port takes its target as its new port and the end listener is
 * called. start() resets the step counter, so calling it again restarts from the current ports.
 */
package com.zaltatro.coolshot.sourcemix.view;

import android.view.ViewGroup;

import com.zaltatro.coolshot.maven.mv.entity.DragPort;

public class DragAnimator
{
    private final int defaultDuration = 40;

    private final int frameDelay = 25;
    private final AnimationEndListener endListener;
    private final DragItem items[];
    private final int scaleX;
    private final int scaleY;
    int step;
    private final int totalSteps;

    /**
     * totalSteps is duration divided by frameDelay: for example, a duration of 200 gives 8 frames
     * of 25 ms each. A duration of 0 gives a single step that jumps straight to the target.
     */
    public DragAnimator(int duration, int scaleX, int scaleY, AnimationEndListener listener, DragItem... items)
    {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.items = items;
        if (duration != 0)
            totalSteps = duration / frameDelay;
        else
            totalSteps = 1;
        this.endListener = listener;
    }

    public void start()
    {
        step = 0;

        // Frames run through the first item's post queue, so items must hold at least one element.
        items[0].post(new Runnable()
        {

            @Override
            public void run()
            {
                int x, y, w, h;
                step += 1;

                // move every item one step from its port toward its target port
                for (DragItem item : items)
                {
                    DragPort port = item.getPort();
                    // Each value moves step/totalSteps of the way from source to target. When step
                    // equals totalSteps/2 the item sits halfway, and on the last step it sits
                    // exactly on the target.
                    x = (int) ((port.pos_x + (port.transTarget.pos_x - port.pos_x) * step / totalSteps) * scaleX);
                    y = (int) ((port.pos_y + (port.transTarget.pos_y - port.pos_y) * step / totalSteps) * scaleY);
                    w = (int) ((port.size_x + (port.transTarget.size_x - port.size_x) * step / totalSteps) * scaleX);
                    h = (int) ((port.size_y + (port.transTarget.size_y - port.size_y) * step / totalSteps) * scaleY);
                    item.setX(x);
                    item.setY(y);
                    ViewGroup.LayoutParams lp = item.getLayoutParams();
                    lp.width = w;
                    lp.height = h;
                    item.setLayoutParams(lp);
                }

                // Reschedules this same Runnable until the final step has been drawn.
                if (step < totalSteps)
                    items[0].postDelayed(this, frameDelay);
                else
                {
                    for (DragItem item : items)
                    {
                        DragPort port = item.getPort();
                        // Commits the target into the port so the next animation or layout starts
                        // from the new place.
                        port.setPort(port.transTarget);
                    }
                    endListener.onAnimationEnd();
                }
            }
        });
    }

    public interface AnimationEndListener
    {
        void onAnimationEnd();
    }
}
