/*
 * Keeps an ordered list of rich-text rules and uses them together: it finds the earliest or latest
 * match across all rules and splits text into plain pieces and styled spans. Every query first
 * calls setText on each rule, so the rules' stored text changes with each call. Registration order
 * decides ties and which rule styles a piece.
 */
package com.dalvotix.client.find.release.richmodule.item;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class RichItemManager {
    /**
     * Registration order matters: findFirstMatch, findLastMatch and buildSpan prefer earlier rules
     * when several qualify.
     */
    private List<RichItem> items = new ArrayList<>();

    private static RichItemManager instance = null;

    private RichItemManager() {

    }

    /**
     * Creates the single instance on first use; the inner check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static RichItemManager getInstance() {
        if (instance == null) {
            synchronized (RichItemManager.class) {
                if (instance == null) {
                    instance = new RichItemManager();
                }
            }
        }
        return instance;
    }

    public void register(RichItem item) {
        items.add(item);
    }

    public void unregister(RichItem item){
        if(items==null||items.size()<=0){
            return;
        }
        if(item==null){
            return;
        }
        items.remove(item);
    }

    /**
     * Returns true at the first rule whose pattern finds a match, which leaves later rules holding
     * their previous text.
     */
    public boolean containsItem(String text){
        if(TextUtils.isEmpty(text)){
            return false;
        }
            for (RichItem item : items) {
                item.setText(text);
                    if(item.hasItem()){
                            return true;
                    }
            }
            return false;
    }


    /***
     * 找到最后一个匹配的元素
     */
    public String findLastMatch(String text) {
        int lastIndex = -1;
        RichItem lastItem = null;

        for (RichItem item : items) {

            item.setText(text);
            int index = item.lastIndex();

            // The comparison is strict and the start is -1, so a rule with no match is never
            // picked, and on equal positions the earlier-registered rule wins.
            if (index > lastIndex) {

                lastIndex = index;
                lastItem = item;
            }
        }


        return lastItem == null ? "" : lastItem.findLast();
    }
    /**
     * 找到第一个匹配的元素
     */
    public String findFirstMatch(String text) {
        int firstIndex = Integer.MAX_VALUE;
        RichItem firstItem = null;
        for (RichItem item : items) {
            item.setText(text);
            int index = item.firstIndex();
            // Rules reporting -1 are skipped; with no match anywhere firstItem stays null and ""
            // is returned.
            if (index != -1 && index < firstIndex) {
                firstIndex = index;
                firstItem = item;
            }
        }
        return firstItem == null ? "" : firstItem.findFirst();
    }

    /**
     * 返回一个加图文环绕的span
     */
    public SpannableStringBuilder toSpannable(Context context,String text){
        // Text with no match for any rule is returned as plain text with no spans.
        if(!getInstance().containsItem(text)){
            return new SpannableStringBuilder(text);
        }
        SpannableStringBuilder builder=new SpannableStringBuilder();
        String item = findFirstMatch(text);
        // Repeatedly cuts the leftmost match out of the remaining text. For "hi #x# yo" with
        // TopicItem registered, the match " #x# " is at 2, so "hi" is appended, then the styled "
        // #x# ", then the loop ends on "yo", which is appended as plain text.
        while(!TextUtils.isEmpty(item)){
            int index=text.indexOf(item);
            builder.append(text.substring(0,index));
            builder.append(buildSpan(context,item));
            // Dropping everything up to the end of the match makes each pass search only the text
            // not yet consumed, so the loop ends.
            text=text.substring(index+item.length(),text.length());
            item=findFirstMatch(text);
        }
        builder.append(text);
        return builder;
    }

    /**
     * Styles the piece with the first registered rule whose pattern finds a match in it, which may
     * differ from the rule that found the piece; if none does, the piece is returned unstyled.
     */
    private SpannableString buildSpan(Context context, String text) {
        for (RichItem item : items) {
            item.setText(text);
            if (item.hasItem()){
                return item.toSpan(context,text);
            }
        }
        return new SpannableString(text);
    }


}
