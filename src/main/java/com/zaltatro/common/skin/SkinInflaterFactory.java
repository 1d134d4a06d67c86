/*
 * Installed as an activity inflater's Factory2, it creates each view itself. It tries the
 * AppCompat delegate first when the activity is an AppCompatActivity, otherwise it loads the class
 * by name. It then passes the view and its attribute set to SkinInflaterRegistry, which fills a
 * map of skinnable attributes, and has SkinManager apply the current skin to them immediately.
 * When no view can be created it returns null, so the inflater creates the view itself and that
 * view goes unskinned.
 */
package com.zaltatro.common.skin;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.common.skin.attr.SkinAttr;

import java.util.HashMap;

/**
 * Layout inflater factory of a skinned activity: each inflated view has its skinnable attributes
 * collected (SkinInflaterRegistry) and the current skin applied to them.
 */
public class SkinInflaterFactory implements LayoutInflater.Factory2 {

    /**
     * A bare tag such as "TextView" is tried with each prefix in this order, and the first class
     * that loads wins.
     */
    private static final String[] PREFIXES = {"android.widget.", "android.view.", "android.webkit."};

    private final Activity activity;

    private SkinInflaterFactory(Activity activity) {
        this.activity = activity;
    }

    /** Must run before the activity inflates anything (before super.onCreate). */
    public static void install(Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // An inflater accepts only one factory, so if one is already set it is kept and this
        // activity is not skinned.
        if (inflater.getFactory() == null) {
            LayoutInflaterCompat.setFactory2(inflater, new SkinInflaterFactory(activity));
        }
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        View view = null;
        // The AppCompat delegate goes first so AppCompat still substitutes its own widgets, for
        // example AppCompatTextView for TextView.
        if (activity instanceof AppCompatActivity) {
            view = ((AppCompatActivity) activity).getDelegate().createView(parent, name, context, attrs);
        }
        if (view == null) {
            view = createView(name, context, attrs);
        }
        if (view != null) {
            // Each view gets a fresh map, and views without a skinnable attribute never reach
            // SkinManager.
            HashMap<String, SkinAttr> skinAttrs = new HashMap<>();
            SkinInflaterRegistry.inflate(view, attrs, skinAttrs, null);
            if (!skinAttrs.isEmpty()) {
                SkinManager.getInstance().applyViewAttrs(view, skinAttrs);
            }
        }
        return view;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return onCreateView(null, name, context, attrs);
    }

    private View createView(String name, Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        try {
            // A name containing a dot is a full class name and is created without a prefix.
            if (name.indexOf('.') >= 0) {
                return inflater.createView(name, null, attrs);
            }
            for (String prefix : PREFIXES) {
                // A missing class under one prefix moves on to the next; any other exception ends
                // the search with null.
                try {
                    return inflater.createView(name, prefix, attrs);
                } catch (ClassNotFoundException ignored) {
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
