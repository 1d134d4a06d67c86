/*
 * Models a popup entry with an id, a pop type (POP_TYPE_OPERATE or POP_TYPE_CONTENT), a recommend
 * type and a list of items. isEmpty removes items whose is_follow is 1 from the shared list before
 * it reports whether any remain, so asking the question changes the entity. Each ListBean carries
 * a type code and a cid string; the helpers split cid at "|" into an id part and a subtype part.
 * support decides, per type, whether that cid has the shape the type needs. getTypeStr maps the
 * same type codes to Chinese display labels.
 */
package com.dalvotix.client.model;

import android.text.TextUtils;

import com.dalvotix.client.activity.SerializableMarker;

import java.util.ArrayList;
import java.util.List;

public class MainPopEntity implements SerializableMarker {
    public static final int POP_TYPE_OPERATE = 1;
    public static final int POP_TYPE_CONTENT = 2;


    private int pop_id;
    private int pop_type;
    private int recommend_type;
    private List<ListBean> list;

    /**
     * String form of pop_id, so 42 gives "42".
     */
    public String getId(){
        return String.valueOf(pop_id);
    }

    public int getPop_id() {
        return pop_id;
    }

    public void setPop_id(int pop_id) {
        this.pop_id = pop_id;
    }

    public int getPop_type() {
        return pop_type;
    }

    public void setPop_type(int pop_type) {
        this.pop_type = pop_type;
    }

    public int getRecommend_type() {
        return recommend_type;
    }

    public void setRecommend_type(int recommend_type) {
        this.recommend_type = recommend_type;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * Drops already-followed entries and returns true while entries remain.
     */
    public boolean isEmpty(){
        // A null or empty list reports false, the same as a list emptied by pruning.
        if(list==null || list.isEmpty()){
            return false;
        }
        // Followed items are collected first and removed afterwards, because removing inside the
        // for-each loop would throw ConcurrentModificationException.
        List<ListBean> tempList=new ArrayList<>();
        for (ListBean bean:list) {
            if(bean.getIs_follow()==1){
                tempList.add(bean);
            }
        }
        if(tempList.size()>0){
            // removeAll changes the list that getList returns, so later readers also see the
            // pruned list.
            list.removeAll(tempList);
        }
        return !list.isEmpty();
    }

    public static class ListBean implements SerializableMarker {
        private Song song;
        private int is_follow;
        private String cid;
        private int type;
        private String title;
        private String pic;
        private String sub_title;
        public Song getSong() {
            return song;
        }

        public void setSong(Song song) {
            this.song = song;
        }

        public int getIs_follow() {
            return is_follow;
        }

        public void setIs_follow(int is_follow) {
            this.is_follow = is_follow;
        }



        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSub_title() {
            return sub_title;
        }

        public void setSub_title(String sub_title) {
            this.sub_title = sub_title;
        }

        public String getCid() {
            return cid;
        }

        public void setCid(String cid) {
            this.cid = cid;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        /**
         * Returns "" when cid is empty, and null when cid is not exactly two "|" parts or the
         * second part is not yc, fc or bz; "12|fc" gives "fc" and "12|mv" gives null.
         */
        public String getSongType(){
            if(TextUtils.isEmpty(getCid())){
                return "";
            }
            String[] cidStrin= getCid().split("\\|");
            if(cidStrin==null || cidStrin.length!=2){
                return null;
            }
            String cid=cidStrin[1];
            if(TextUtils.isEmpty(cid) || !(cid.equals("yc") || cid.equals("fc") || cid.equals("bz"))){
                return null;
            }
            return cid;
        }

        /**
         * Parses the part before "|": "12|fc" gives 12, while "0|fc", "abc|fc" or a cid without
         * exactly one "|" give -1; parse failures are caught and printed.
         */
        public int getSongId(){
            String[] cidStrin= getCid().split("\\|");
            if(cidStrin==null || cidStrin.length!=2){
                return -1;
            }
            try {
                int id=Integer.parseInt(cidStrin[0]);
                if(id<=0){
                    return -1;
                }
                return id;
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
        /**
         * getAlbumId and getMvId return the same first cid part as a string, with no numeric
         * check, or null when the cid does not split into two parts.
         */
        public String getAlbumId(){
            String[] cidStrin= getCid().split("\\|");
            if(cidStrin==null || cidStrin.length!=2){
                return null;
            }
            return cidStrin[0];
        }
        public String getMvId(){
            String[] cidStrin= getCid().split("\\|");
            if(cidStrin==null || cidStrin.length!=2){
                return null;
            }
            return cidStrin[0];
        }

        /**
         * Returns 0 when cid does not split into two parts; a non-numeric second part throws
         * NumberFormatException to the caller, unlike getAlbumState, which catches it and returns
         * 0.
         */
        public int getMvType() {
            String[] cidStr = getCid().split("\\|");
            if (cidStr == null || cidStr.length != 2) {
                return 0;
            }
            return Integer.parseInt(cidStr[1]);
        }

        public int getAlbumState(){
            String[] cidStrin= getCid().split("\\|");
            try {
                if(cidStrin==null || cidStrin.length!=2){
                    return 0;
                }
                return Integer.parseInt(cidStrin[1]);
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
        /**
         * Every parse failure in the cases below, including a missing cid, is caught and reported
         * as unsupported.
         */
        public boolean support(){
            try {
                switch (getType()) {
                    case 1:
                    case 3:
                    case 6:
                    case 7:
                        return true;
                    // A song needs a positive id and a yc, fc or bz subtype, so "12|yc" passes and
                    // "12|mv" fails.
                    case 2:
                        String[] cidStrin= getCid().split("\\|");
                        if(cidStrin==null || cidStrin.length!=2){
                            return false;
                        }
                        int songId=Integer.parseInt(cidStrin[0]);
                        String songType=cidStrin[1];

                        if(songId<=0|| TextUtils.isEmpty(songType)){
                            return false;
                        }
                        return songType.equals("yc") || songType.equals("fc") || songType.equals("bz");
                    // An album passes at once when its subtype is 0 or 1 and its id is non-empty,
                    // as in "7|1".
                    case 4:
                        String[] array = getCid().split("\\|");
                        if (array != null && array.length == 2) {
                            String albumId = array[0];
                            int albumType = Integer.parseInt(array[1]);
                            if ((albumType == 0 || albumType == 1) && !TextUtils.isEmpty(albumId)) {
                                return true;
                            }
                        }
                        // otherwise checked the same way as a video
                    case 5:
                        // supported when the second cid part is a number
                        String[] mvArray = getCid().split("\\|");
                        // Only whether the parse succeeds matters; a cid without a second part
                        // throws ArrayIndexOutOfBoundsException, which also ends in false.
                        Integer.parseInt(mvArray[1]);
                        return true;
                    case 100:
                        return true;
                    // A positive id passes; otherwise control falls into case 8, which parses the
                    // same cid as an int, and the result is false.
                    case 9:
                        long activityId=Long.parseLong(getCid());
                        if(activityId>0){
                            return true;
                        }
                    case 8:
                        int uid=Integer.parseInt(getCid());
                        if(uid<=0){
                            return false;
                        }
                        return true;
                    case 10:
                        return true;
                    case 11:
                        return true;
                    default:
                        return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        /**
         * Display labels for the type codes that support accepts; any other code gives an empty
         * string.
         */
        public String getTypeStr() {
            switch (getType()) {
                case 1:
                    return "话题";
                case 2:
                    return "歌曲";
                case 3:
                    return "歌单";
                case 4:
                    return "专辑";
                case 5:
                    return "视频";
                case 6:
                    return "专题";
                case 7:
                    return "活动";
                case 100:
                    return "H5";
                case 8:
                    return "用户";
                case 9:
                    return "直播";
                case 10:
                    return "贴子";
                case 11:
                    return "圈子";
                default:
                    return "";
            }
        }
    }
}
