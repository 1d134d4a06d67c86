package com.dalvotix.client.push.entity;

import java.io.Serializable;

/**
 * A "new work" push (action 300/301) of a followed musician, parsed by Gson from the push JSON
 * and kept in MyApplication's object file until read: data.list is the musician, data.detail the
 * work (song, song list or video).
 */
public class MusicianWorkPushEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String content;
    private String msgId;
    private Data data;
    private boolean read;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getMsgId() {
        return msgId;
    }

    public Data getData() {
        return data;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;
        private Detail detail;
        private Musician list;

        public Detail getDetail() {
            return detail;
        }

        public Musician getList() {
            return list;
        }
    }

    /** The musician who published the work. */
    public static class Musician implements Serializable {
        private static final long serialVersionUID = 1L;
        private String icon;

        public String getIcon() {
            return icon;
        }
    }

    /** The published work. */
    public static class Detail implements Serializable {
        private static final long serialVersionUID = 1L;
        private String songId;
        private String songType;
        private String songName;
        private String type;
        private String mvId;
        private String cover;
        private String duration;
        private int screenType;
        private String author;
        private String addtime;
        private String icon;

        public String getSongId() {
            return songId;
        }

        public String getSongType() {
            return songType;
        }

        public String getSongName() {
            return songName;
        }

        public String getType() {
            return type;
        }

        public String getMvId() {
            return mvId;
        }

        public String getCover() {
            return cover;
        }

        public String getDuration() {
            return duration;
        }

        public int getScreenType() {
            return screenType;
        }

        public String getAuthor() {
            return author;
        }

        public String getAddtime() {
            return addtime;
        }

        public String getIcon() {
            return icon;
        }

        /** A song (original, cover, accompaniment) or a video: the kinds the notice list opens. */
        public boolean isSupport() {
            return "yc".equals(songType) || "fc".equals(songType) || "bz".equals(songType)
                    || "video".equals(type) || "videos".equals(type);
        }
    }
}
