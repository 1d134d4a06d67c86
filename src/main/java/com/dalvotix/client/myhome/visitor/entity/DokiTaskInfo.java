/*
 * Holds one task's fields exactly as the reply gives them, every value a string, as a plain bean
 * with getters and setters and no logic. After parsing, the task screen adds a row position and a
 * pager to the same object. The pager field is transient, so Java serialization of a task leaves
 * it out and it comes back null; the position is kept.
 */
package com.dalvotix.client.myhome.visitor.entity;

import java.io.Serializable;
import android.support.v4.view.ViewPager;

/**
 * One fan-support (doki) task as the server sends it (all values as strings), plus the row position and pager the task screen binds it to.
 */
public class DokiTaskInfo implements Serializable {
    private String id;
    private String type;
    private String title;
    private String title1;
    private String text;
    private String icon;
    private String tip;
    private String rule;
    /**
     * number, y_num and q_num are strings, so any arithmetic on them needs a parse first, and an
     * empty or non-numeric string will not parse.
     */
    private String number;
    private String y_num;
    private String q_num;
    private String done;
    private String create_time;
    /**
     * Set by the screen when it binds the task to a row; stays 0 until then.
     */
    private int position;
    /**
     * A ViewPager is a view and not Serializable, so the field is transient; Java serialization
     * skips it, and Gson also skips transient fields by default, so it is null after either.
     */
    private transient ViewPager viewPager;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle1() {
        return title1;
    }

    public void setTitle1(String title1) {
        this.title1 = title1;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTip() {
        return tip;
    }

    /**
     * Named setTips while the getter is getTip; both act on the single tip field.
     */
    public void setTips(String tip) {
        this.tip = tip;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getY_num() {
        return y_num;
    }

    public void setY_num(String y_num) {
        this.y_num = y_num;
    }

    public String getQ_num() {
        return q_num;
    }

    public void setQ_num(String q_num) {
        this.q_num = q_num;
    }

    public String getDone() {
        return done;
    }

    public void setDone(String done) {
        this.done = done;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }
}
