/*
 * Extends User with a recommendation reason, which Gson maps from the "rec_reason" key, and a list
 * of BelongEntity items. A BelongEntity can turn itself into a Song through toSong when its type
 * is between 1 and 3.
 */
package com.dalvotix.client.myhome.visitor.entity;

import com.google.gson.annotations.SerializedName;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.activity.SerializableMarker;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;

import java.util.ArrayList;

public class FcousRecUser extends User {
    @SerializedName("rec_reason")
    private String recReason;

    private ArrayList<BelongEntity> belongs;

    public String getRecReason() {
        return recReason;
    }

    public void setRecReason(String recReason) {
        this.recReason = recReason;
    }

    public ArrayList<BelongEntity> getBelongs() {
        return belongs;
    }

    public void setBelongs(ArrayList<BelongEntity> belongs) {
        this.belongs = belongs;
    }

    /**
     * Declared as a non-static inner class, so each instance keeps a reference to an enclosing
     * FcousRecUser.
     */
    public class BelongEntity implements SerializableMarker {
        private int type;
        private String bid;
        private String name;
        private long play_num;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getBid() {
            return bid;
        }

        public void setBid(String bid) {
            this.bid = bid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public long getPlay_num() {
            return play_num;
        }

        public void setPlay_num(long play_num) {
            this.play_num = play_num;
        }

        /**
         * Returns a Song only for type 1, 2 or 3 and null for any other type, so callers must
         * null-check the result. A bid that is not an integer, such as "abc" or null, leaves the
         * song id unset; its exception is printed only in debug builds, and name and type are
         * still copied.
         */
        public Song toSong() {
            if (type >= 1 && type <= 3) {
                Song song = new Song();
                try {
                    song.setId(Integer.parseInt(bid));
                } catch (Exception x) {
                    if (KGLog.isDebug())
                        x.printStackTrace();
                }
                song.setName(name);
                song.setType(type);
                return song;

            }
            return null;
        }
    }
}
