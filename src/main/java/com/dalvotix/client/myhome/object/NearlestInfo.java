/*
 * Serializable summary of a user id, cloud-space figures and six per-category work counts, which
 * getItems turns into a list for display. When no items list is held, buildItems makes one Item
 * per category. Each Item pairs a background drawable, an icon drawable, a label, the matching
 * count and the NearlestWorks type constant for that category. The list is rebuilt on every such
 * call, so it always reflects the counts at the moment of the call.
 */
package com.dalvotix.client.myhome.object;

import com.dalvotix.client.R;
import com.dalvotix.client.activity.SerializableMarker;

import java.util.ArrayList;

public class NearlestInfo implements SerializableMarker {

    private String user_id;

    /**
     * Total space is a whole long, while used space is a float, so any ratio between them needs an
     * explicit floating-point division.
     */
    private long total_space;
    private float used_space;

    /**
     * Each count feeds exactly one Item in buildItems: yc_num, fc_num, bz_num, vlog_num, video_num
     * and album_num, in that order.
     */
    private int yc_num;
    private int fc_num;
    private int bz_num;
    private int vlog_num;
    private int video_num;
    private int album_num;

    /**
     * Kept as a raw int; nothing in this class reads or interprets it beyond the getter.
     */
    private int is_gen_his;

    /**
     * Stays null unless filled from outside, and in that case getItems falls back to buildItems.
     */
    private ArrayList<Item> items;

    public float getUsed_space() {
        return used_space;
    }

    public void setUsed_space(float used_space) {
        this.used_space = used_space;
    }

    public int getYc_num() {
        return yc_num;
    }

    public void setYc_num(int yc_num) {
        this.yc_num = yc_num;
    }

    public long getTotal_space() {
        return total_space;
    }

    public void setTotal_space(long total_space) {
        this.total_space = total_space;
    }

    public int getBz_num() {
        return bz_num;
    }

    public void setBz_num(int bz_num) {
        this.bz_num = bz_num;
    }

    public int getVlog_num() {
        return vlog_num;
    }

    public void setVlog_num(int vlog_num) {
        this.vlog_num = vlog_num;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public int getVideo_num() {
        return video_num;
    }

    public void setVideo_num(int video_num) {
        this.video_num = video_num;
    }

    public int getFc_num() {
        return fc_num;
    }

    public void setFc_num(int fc_num) {
        this.fc_num = fc_num;
    }

    public int getAlbum_num() {
        return album_num;
    }

    public void setAlbum_num(int album_num) {
        this.album_num = album_num;
    }

    public int getIs_gen_his() {
        return is_gen_his;
    }

    public void setIs_gen_his(int is_gen_his) {
        this.is_gen_his = is_gen_his;
    }

    public ArrayList<Item> getItems() {
        // When items is null, a fresh list is built and returned without being stored in the
        // field. Two calls therefore give two different lists, and a count changed with a setter
        // shows up in the next call but not in a list already returned.
        return items == null?buildItems():items;
    }

    /**
     * Builds six entries in a fixed order whose types run from TYPE_SONG_YC (1) to TYPE_ALBUM (6).
     * Callers that index into the list depend on this order. Example: with yc_num = 3, the first
     * Item has worksCount 3 and type 1.
     */
    private ArrayList<Item> buildItems() {
        ArrayList<NearlestInfo.Item> items = new ArrayList<>();
        items.add(new Item(R.drawable.shape_item_cloud_disk_yc, R.drawable.ic_original_61015,"原创",yc_num,NearlestWorks.Publish.Works.TYPE_SONG_YC));//原创
        items.add(new Item(R.drawable.shape_item_cloud_disk_fc, R.drawable.ic_cover_61015,"翻唱",fc_num,NearlestWorks.Publish.Works.TYPE_SONG_FC));//翻唱
        items.add(new Item(R.drawable.shape_item_cloud_disk_bz, R.drawable.ic_voice_61015,"伴奏",bz_num,NearlestWorks.Publish.Works.TYPE_SONG_BZ));//伴奏
        items.add(new Item(R.drawable.shape_item_cloud_disk_vlog, R.drawable.ic_vlog_61015,"Vlog",vlog_num,NearlestWorks.Publish.Works.TYPE_VLOG));//Vlog
        items.add(new Item(R.drawable.shape_item_cloud_disk_video, R.drawable.ic_video_61015,"视频",video_num,NearlestWorks.Publish.Works.TYPE_VIDEO));//视频
        items.add(new Item(R.drawable.shape_item_cloud_disk_album, R.drawable.ic_album_61015,"专辑",album_num,NearlestWorks.Publish.Works.TYPE_ALBUM));//专辑

        return items;
    }

    /**
     * Inner, non-static class, so creating an Item needs an enclosing NearlestInfo instance, and
     * each Item keeps a reference to the instance that made it.
     */
    public class Item implements SerializableMarker {
        private int type;
        private int backgroundRes;
        private int iconRes;
        private String itemName;
        private int worksCount;

        /**
         * No-arg form leaves every field at zero or null, including type and both drawable ids.
         */
        public Item() {
        }

        /**
         * The type comes last in the parameter list, after worksCount, even though it is the first
         * field.
         */
        public Item(int backgroundRes, int iconRes, String itemName, int worksCount, int type) {
            this.backgroundRes = backgroundRes;
            this.iconRes = iconRes;
            this.itemName = itemName;
            this.worksCount = worksCount;
            this.type = type;
        }

        public int getBackgroundRes() {
            return backgroundRes;
        }

        public void setBackgroundRes(int backgroundRes) {
            this.backgroundRes = backgroundRes;
        }

        public int getIconRes() {
            return iconRes;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }

        public String getItemName() {
            return itemName;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public int getWorksCount() {
            return worksCount;
        }

        public void setWorksCount(int worksCount) {
            this.worksCount = worksCount;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

}
