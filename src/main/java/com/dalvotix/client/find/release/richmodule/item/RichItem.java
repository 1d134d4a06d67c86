package com.dalvotix.client.find.release.richmodule.item;

import android.content.Context;
import android.text.SpannableString;

/***
 *  显示高亮图文规则定义
 */
public interface RichItem {

    //待处理文本
    void setText(String text);

    //获取匹配正则
    String getPattern();

    //是否包含匹配项
    boolean hasItem();

    //取第一个匹配
    String findFirst();

    //格式化为item

    String formatItem(String item);

    //第一项的下标
    int firstIndex();

    //获取最后一个匹配Item
    String findLast();

    //最后一项的下标
    int lastIndex();

    //返回一个基础装饰
    SpannableString toSpan(Context context, String source);

}
