package com.dalvotix.client.testing;

import android.content.res.Resources;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Test support: taps a control as a finger does (a down and an up at its centre, sent to its window),
 * after checking that it has a size, lies on the screen and is the view the touch reaches; and lists
 * each shown view with its size and place.
 */
public final class Touch {
    private Touch() {}

    /** Taps the view; fails if it is 0 px, off the screen or covered by another view that takes the touch. */
    public static void tap(View view) {
        String fault = fault(view);
        if (fault != null) throw new AssertionError(fault);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        root.dispatchTouchEvent(down);
        View reached = reached(root);
        if (reached == null || !within(reached, view)) {
            root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, x, y, 0));
            throw new AssertionError("the touch on " + name(view) + " reaches " + (reached == null ? "nothing" : name(reached)));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Screens.idle();
    }

    /** Why a finger can't use the view, or null: 0 px, not wholly on the screen. */
    public static String fault(View view) {
        if (!view.isShown()) return name(view) + " is not shown";
        if (view.getWidth() == 0 || view.getHeight() == 0) return name(view) + " is 0 px";
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        android.util.DisplayMetrics screen = view.getResources().getDisplayMetrics();
        Rect r = new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
        Rect visible = new Rect();
        if (!view.getGlobalVisibleRect(visible) || visible.width() * 2 < r.width() || visible.height() * 2 < r.height()
                || !r.intersect(0, 0, screen.widthPixels, screen.heightPixels)) {
            return name(view) + " is off the screen at " + r.toShortString();
        }
        return null;
    }

    /** The deepest view that took the last down, following each group's touch target. */
    private static View reached(View root) {
        View v = root;
        try {
            Field first = ViewGroup.class.getDeclaredField("mFirstTouchTarget");
            first.setAccessible(true);
            while (v instanceof ViewGroup) {
                Object target = first.get(v);
                if (target == null) return v.isClickable() || v.isLongClickable() ? v : null;
                Field child = target.getClass().getDeclaredField("child");
                child.setAccessible(true);
                v = (View) child.get(target);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return v;
    }

    private static boolean within(View v, View ancestor) {
        for (Object p = v; p instanceof View; p = ((View) p).getParent()) if (p == ancestor) return true;
        return false;
    }

    /** The view's class, id name and text. */
    public static String name(View v) {
        String id = "";
        if (v.getId() != View.NO_ID) {
            try { id = "#" + v.getResources().getResourceEntryName(v.getId()); } catch (Resources.NotFoundException e) { id = "#" + v.getId(); }
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        return v.getClass().getSimpleName() + id + text;
    }

    /** Each shown view under the root, indented, with its place on the screen and size, and any fault. */
    public static List<String> dump(View root) {
        List<String> lines = new ArrayList<>();
        dump(root, "", lines);
        return lines;
    }

    private static void dump(View v, String indent, List<String> lines) {
        if (v.getVisibility() != View.VISIBLE) return;
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        String fault = fault(v);
        lines.add(indent + name(v) + " @" + at[0] + "," + at[1] + " " + v.getWidth() + "x" + v.getHeight()
                + (v.hasOnClickListeners() ? " [click]" : "") + (fault != null && !fault.endsWith("not shown") ? "  !! " + fault : ""));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ", lines);
        }
    }
}
