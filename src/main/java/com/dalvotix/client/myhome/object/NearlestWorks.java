/*
 * Models a list of work groups (Publish) for one time value, where each group holds Works of one
 * type code. addPublish compares each new group only with the last group in the list. If the types
 * are equal, or both are song types (codes 1 to 3), the new group's works are appended to that
 * last group and the new group is dropped. Works can turn itself into a Song, but only for song
 * types and only when w_id parses as an int.
 */
package com.dalvotix.client.myhome.object;

import com.dalvotix.client.activity.SerializableMarker;
import com.dalvotix.client.model.Song;

import java.util.ArrayList;

public class NearlestWorks implements SerializableMarker {

    /**
     * Groups in arrival order; starts empty, so the first addPublish always appends.
     */
    private ArrayList<Publish> publishs = new ArrayList<>();

    private long dateTime;

    public void addPublish(Publish publish) {
        // 伴奏、翻唱、原唱合并成一组
        int size = publishs.size();
        Publish lastPublish;
        if (size > 0) {
            lastPublish = publishs.get(size - 1);
            // Only the last group is compared. Example: adding YC, then BZ, then VLOG, then FC
            // gives three groups: [YC+BZ], [VLOG], [FC]. The earlier song group is not reused. A
            // merged group keeps its first type, so a group typed 1 can hold works of type 3.
            if (lastPublish.getType() == publish.getType() || publish.isSongType() && lastPublish.isSongType()) {
                // The incoming Publish object is discarded after its works are copied into the
                // existing group's own list.
                lastPublish.getWorks().addAll(publish.getWorks());
                return;
            }
        }

        publishs.add(publish);
    }


    public ArrayList<Publish> getPublishs() {
        return publishs;
    }

    /**
     * Replaces the list outright, so later addPublish calls compare against the last element of
     * the supplied list.
     */
    public void setPublishs(ArrayList<Publish> publishs) {
        this.publishs = publishs;
    }

    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public static class Publish implements SerializableMarker {
        private int type;
        /**
         * Starts as an empty list, so addWork and the addAll in addPublish can run without a null
         * check unless setWorks replaced it.
         */
        private ArrayList<Works> works = new ArrayList<>();

        public void addWork(Works works) {
            this.works.add(works);
        }

        public ArrayList<Works> getWorks() {
            return works;
        }

        public void setWorks(ArrayList<Works> works) {
            this.works = works;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * Checks the group's own type, not the types of the works it holds. addPublish relies on
         * this to merge codes 1, 2 and 3 into one group.
         */
        public boolean isSongType() {
            return type == Works.TYPE_SONG_YC || type == Works.TYPE_SONG_FC || type == Works.TYPE_SONG_BZ;
        }

        public static class Works implements SerializableMarker {

            public static final int STATUS_PASSED = 1;
            public static final int STATUS_UNPASSED = -1;
            public static final int STATUS_WAITING = 0;
            
            /**
             * Type codes shared with NearlestInfo.buildItems. Codes 1 to 3 count as song types in
             * both isSongType methods.
             */
            public static final int TYPE_SONG_YC = 1;
            public static final int TYPE_SONG_FC = 2;
            public static final int TYPE_SONG_BZ = 3;
            public static final int TYPE_VLOG = 4;
            public static final int TYPE_VIDEO = 5;
            public static final int TYPE_ALBUM = 6;

            private String img;
            private int status;// 稿件审核状态。1-通过;-1-未通过;0-待审核
            private String w_id;
            private long create_time;
            private int like_num;
            private int song_num;
            private int type;
            private String name;
            private int is_multi_video;
            private long play_num;

            public String getW_id() {
                return w_id;
            }

            public void setW_id(String w_id) {
                this.w_id = w_id;
            }

            public long getCreate_time() {
                return create_time;
            }

            public void setCreate_time(long create_time) {
                this.create_time = create_time;
            }

            public int getLike_num() {
                return like_num;
            }

            public void setLike_num(int like_num) {
                this.like_num = like_num;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public String getImg() {
                return img;
            }

            public void setImg(String img) {
                this.img = img;
            }

            public int getSong_num() {
                return song_num;
            }

            public void setSong_num(int song_num) {
                this.song_num = song_num;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public long getPlay_num() {
                return play_num;
            }

            public void setPlay_num(long play_num) {
                this.play_num = play_num;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public int getIs_multi_video() {
                return is_multi_video;
            }

            public void setIs_multi_video(int is_multi_video) {
                this.is_multi_video = is_multi_video;
            }

            public boolean isSongType() {
                return type == TYPE_SONG_YC || type == TYPE_SONG_FC || type == TYPE_SONG_BZ;
            }

            /**
             * Returns null for types 4 to 6. It also returns null when w_id is null or not a
             * decimal int, because parseInt throws, the exception is printed and execution falls
             * through. Example: w_id "42" with type 2 gives a Song with id 42 and type 2.
             */
            public Song toSong() {
                if (!isSongType()) {
                    return null;
                }

                try {

                    Song song = new Song();
                    song.setId(Integer.parseInt(w_id));
                    song.setType(type);
                    song.setName(name);

                    return song;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }
        }
    }


}
