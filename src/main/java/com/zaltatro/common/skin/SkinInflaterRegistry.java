/*
 * Keeps one static, app-wide list of skin attribute handlers and lets each collect skin attributes
 * from a view's XML attributes into a caller-supplied map. Text view and progress bar handlers are
 * registered when the class loads; register appends more, and inflate walks them in registration
 * order.
 */
package com.zaltatro.common.skin;

import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.common.skin.handler.SkinAttrHandler;
import com.zaltatro.common.skin.attr.SkinAttr;
import com.zaltatro.common.skin.widget.ProgressBarSkinHandler;
import com.zaltatro.common.skin.widget.TextViewSkinHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 皮肤属性注册
 */

public class SkinInflaterRegistry {
    private static List<SkinAttrHandler> inflaters = new ArrayList<SkinAttrHandler>();

    static {
        register(new TextViewSkinHandler());
        register(new ProgressBarSkinHandler());
    }

    public static void register(SkinAttrHandler inflater) {
        // Duplicates, judged by equals, are skipped, so one handler never collects twice per view.
        if (!inflaters.contains(inflater)) {
            inflaters.add(inflater);
        }
    }

    public static void inflate(View view, AttributeSet attrs, Map<String, SkinAttr> mapAttrs, String[] library) {
        // Each handler gets the same view, attributes, mapAttrs and library, in registration
        // order.
        for (SkinAttrHandler inflater: inflaters) {
            inflater.collectAttrs(view, attrs, mapAttrs, library);
        }
    }
}
