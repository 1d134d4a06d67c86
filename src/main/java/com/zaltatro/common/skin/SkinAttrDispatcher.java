/*
 * Keeps a static, process-wide list of attribute handlers and asks each one to collect skin
 * attributes from a view's inflation attributes into a shared map. Text view and progress bar
 * handlers are registered when the class loads. registerHandler can add more, and it skips any
 * handler the list already contains by equals.
 */
package com.zaltatro.common.skin;

import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.common.skin.attr.ProgressBarAttrHandler;
import com.zaltatro.common.skin.attr.TextViewAttrHandler;
import com.zaltatro.common.skin.handler.SkinAttrHandler;
import com.zaltatro.common.skin.attr.SkinAttr;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SkinAttrDispatcher {

    private static List<SkinAttrHandler> handlers = new ArrayList<>();

    static {
        registerHandler(new TextViewAttrHandler());
        registerHandler(new ProgressBarAttrHandler());
    }

    public static void registerHandler(SkinAttrHandler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    /**
     * Handlers run in registration order and all write into the same map.
     */
    public static void dispatchAttrs(View view, AttributeSet attrs, Map<String, SkinAttr> viewAttrs, String[] prefixes) {
        for (SkinAttrHandler handler : handlers) {
            handler.collectAttrs(view, attrs, viewAttrs, prefixes);
        }
    }

}
