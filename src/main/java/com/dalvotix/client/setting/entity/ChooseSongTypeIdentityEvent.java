/*
 * Holds two string lists, the chosen song types and identities, plus a source code that starts as
 * From_Ohter. Each list converts to a comma-joined string and back, and helpers split a list into
 * its first item and the rest joined by commas. The string setters append to the current list
 * instead of replacing it.
 */
package com.dalvotix.client.setting.entity;

import android.text.TextUtils;

import java.util.ArrayList;

public class ChooseSongTypeIdentityEvent {

    public static final int From_BindAccountActivity = 1;
    public static final int From_Ohter = 2;
    private ArrayList<String> songType = new ArrayList<>();//选择的曲风
    private ArrayList<String> identity = new ArrayList<>();//选择的角色

    private int DefaultFrom = From_Ohter;//来源
    public int getDefaultFrom() {
        return DefaultFrom;
    }

    public void setDefaultFrom(int from) {
        DefaultFrom = from;
    }

    public ArrayList<String> getSongType() {
        return songType;
    }

    /**
     * Stores the given list itself; later appends from setSongTypeStringToArr go into that same
     * list.
     */
    public void setSongType(ArrayList<String> songType) {
        this.songType = songType;
    }

    public ArrayList<String> getIdentity() {
        return identity;
    }

    /**
     * 角色数组转换成字符串
     */
    public String getIdentityArrToString() {
        // Prefixes every item with a comma and then drops the first character, so [a, b] gives
        // "a,b"; a null or empty list gives an empty string.
        if(identity != null && identity.size() > 0) {
            StringBuilder tag = new StringBuilder();
            for(int i = 0;i < identity.size();i++){
                tag.append(",");
                tag.append(identity.get(i));
            }
            return tag.substring(1,tag.length());
        }else {
            return "";
        }
    }

    /**
     * 曲风数组转换成字符串
     */
    public String getSongTypeArrToString() {
        // Same joining as getIdentityArrToString, applied to songType.
        if(songType != null && songType.size() > 0) {
            StringBuilder tag = new StringBuilder();
            for(int i = 0;i < songType.size();i++){
                tag.append(",");
                tag.append(songType.get(i));
            }
            return tag.substring(1,tag.length());
        }else {
            return "";
        }
    }

    /**
     * 将拼接好的字符串转换成角色数组格式
     */
    public void setIdentityStringToArr(String s) {
        if(!TextUtils.isEmpty(s)) {
            // Appends to the existing list, so two calls keep the earlier items. Items are not
            // trimmed and trailing empty parts are dropped, so "a, b," adds "a" and " b"; an empty
            // or null string adds nothing.
            String[] str = s.split(",");
            for (String s1 : str) {
                identity.add(s1);
            }
        }
    }


    /**
     * 将拼接好的字符串转换成曲风数组格式
     */
    public void setSongTypeStringToArr(String s) {
        if(!TextUtils.isEmpty(s)) {
            // Same append-only splitting as setIdentityStringToArr, into songType.
            String[] str = s.split(",");
            for (String s1 : str) {
                songType.add(s1);
            }
        }
    }

    /**
     * 获取第一个角色
     */
    public String getMainIdentity(){
        // Returns an empty string rather than null when the list is null or empty.
        if(identity != null && identity.size() > 0) {
            return identity.get(0);
        }else {
            return "";
        }
    }

    /**
     * 获取第一个曲风
     */
    public String getMainSongType(){
        if(songType != null && songType.size() > 0) {
            return songType.get(0);
        }else {
            return "";
        }
    }

    /**
     * 获取第一个以外的角色，以逗号拼接
     */
    public String getOtherIdentity(){
        // Needs at least two items and joins the items from index 1 on, so [a, b, c] gives "b,c"
        // and a one-item list gives an empty string.
        if(identity != null && identity.size() > 1) {
            StringBuilder otherSong = new StringBuilder();
            for(int i = 1;i < identity.size();i++){
                otherSong.append(",");
                otherSong.append(identity.get(i));
            }
            return otherSong.substring(1,otherSong.length());
        }else {
            return "";
        }
    }

    /**
     * 获取第一个以外的曲风，以逗号拼接
     */
    public String getOtherSongType(){
        // Same as getOtherIdentity, applied to songType.
        if(songType != null && songType.size() > 1) {
            StringBuilder otherSong = new StringBuilder();
            for(int i = 1;i < songType.size();i++){
                otherSong.append(",");
                otherSong.append(songType.get(i));
            }
            return otherSong.substring(1,otherSong.length());
        }else {
            return "";
        }
    }


    /**
     * Stores the given list itself; later appends from setIdentityStringToArr go into that same
     * list.
     */
    public void setIdentity(ArrayList<String> identity) {
        this.identity = identity;
    }
}
