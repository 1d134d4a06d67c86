/*
 * Holds one home-screen entry, made of an id, a target content id, a numeric content type and an
 * image, and decides whether the app can open it. support() switches on the type code. Some types
 * are accepted outright, while the others need content_id to parse. For album, video and music,
 * content_id packs two parts as "first|second", and the getters below split it the same way to
 * pull out song id and type, album or video id, and state. Any parse failure inside support()
 * yields false instead of an exception.
 */
package com.dalvotix.client.model;

import android.text.TextUtils;

public class AppHomeConfig {
    /**
     * Type codes matched by support(); 100 is a catch-all that support() still accepts.
     */
    public static final int CONTENT_TYPE_SONGLIST = 3;      // 乐单
    public static final int CONTENT_TYPE_ALBUM = 4;         // 专辑
    public static final int CONTENT_TYPE_MUSIC = 2;         // 唱片
    public static final int CONTENT_TYPE_VIDEO = 5;         // mv
    public static final int CONTENT_TYPE_SUBJECT = 6;       // 专题
    public static final int CONTENT_TYPE_ACTIVITY = 7;      // 活动
    public static final int CONTENT_TYPE_USER = 8;          // 人
    public static final int CONTENT_TYPE_LIVE = 9;          // live
    public static final int CONTENT_TYPE_TIPIC = 1;         // 话题
    public static final int CONTENT_TYPE_CIRCLE = 11;       // 圈子
    public static final int CONTENT_TYPE_POST = 10;         // 帖子
    public static final int CONTENT_TYPE_OTHER = 100;       // 其他


    private String id;
    private String content_id;
    private int content_type;
    private String img;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent_id() {
        return content_id;
    }

    public void setContent_id(String content_id) {
        this.content_id = content_id;
    }

    public int getContent_type() {
        return content_type;
    }

    public void setContent_type(int content_type) {
        this.content_type = content_type;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    /**
     * For music, for example, "123|fc" gives true, "123|xx" and "0|fc" give false, and "abc|fc"
     * throws inside and gives false.
     */
    public boolean support() {
        try {
            switch (getContent_type()) {
                case CONTENT_TYPE_TIPIC:
                case CONTENT_TYPE_CIRCLE:
                case CONTENT_TYPE_POST:
                case CONTENT_TYPE_OTHER:
                case CONTENT_TYPE_ACTIVITY:
                case CONTENT_TYPE_SUBJECT:
                case CONTENT_TYPE_SONGLIST:
                    return true;
                case CONTENT_TYPE_USER:
                    // A user entry needs a positive integer id; "0" gives false and "abc" is
                    // caught below as false.
                    int userId = Integer.parseInt(getContent_id());
                    if (userId <= 0) return false;
                    return true;
                case CONTENT_TYPE_ALBUM:
                    // split takes a regex, so the bar is escaped. "ab12|1" passes, "ab12|2" fails
                    // on state, and "ab12" alone throws on index 1 and ends up false.
                    String[] album = getContent_id().split("\\|");
                    String albumCode = album[0];
                    int albumState = Integer.parseInt(album[1]);
                    if (albumState == 0 || albumState == 1) {
                        if (!TextUtils.isEmpty(albumCode)){
                            return true;
                        }
                    }
                    return false;
                case CONTENT_TYPE_VIDEO:
                    String[] mvs = getContent_id().split("\\|");
                    String mvId = mvs[0];
                    int mvState = Integer.parseInt(mvs[1]);
                    if (mvState == 0 || mvState == 1) {
                        if (!TextUtils.isEmpty(mvId)) {
                            return true;
                        }
                    }
                    return false;
                case CONTENT_TYPE_MUSIC:
                    String[] music = getContent_id().split("\\|");
                    // split drops trailing empty strings, so "123|" yields one part and is
                    // rejected here.
                    if (music == null || music.length != 2) return false;
                    int songId = Integer.parseInt(music[0]);
                    String songState = music[1];
                    if (songId <= 0 || TextUtils.isEmpty(songState)) return false;
                    if (!(songState.equals("yc") || songState.equals("fc") || songState.equals
                            ("bz"))) return false;
                    return true;
                case CONTENT_TYPE_LIVE:
                    // A live id is parsed as a long and must be positive.
                    long liveId = Long.parseLong(getContent_id());
                    if (liveId <= 0) return false;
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
     * Applies the same song-type rules as support(), returning null on any mismatch. content_id
     * must be non-null, since nothing here catches the split.
     */
    public String getSongType() {
        String[] datas = getContent_id().split("\\|");
        if (datas == null || datas.length != 2) return null;
        String songType = datas[1];
        if (TextUtils.isEmpty(songType)) return null;
        if (!(songType.equals("yc") || songType.equals("fc") || songType.equals("bz")))
            return null;
        return songType;
    }

    /**
     * Returns -1 when the id is not in two parts, is not numeric, or is not positive; "45|bz"
     * gives 45.
     */
    public int getSongId() {
        String[] datas = getContent_id().split("\\|");
        if (datas == null || datas.length != 2) return -1;
        try {
            int songId = Integer.parseInt(datas[0]);
            if (songId > 0) return songId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns the first part of a two-part id without checking that it is non-empty, and null
     * otherwise.
     */
    public String getAlbumId() {
        String[] albums = getContent_id().split("\\|");
        if (albums == null || albums.length != 2) return null;
        return albums[0];
    }

    public String getMvId() {
        String[] mvs = getContent_id().split("\\|");
        if (mvs == null || mvs.length != 2) return null;
        return mvs[0];
    }

    /**
     * Unlike getAlbumState, a non-numeric second part throws NumberFormatException to the caller.
     */
    public int getMvType() {
        String[] mvs = getContent_id().split("\\|");
        if (mvs == null || mvs.length != 2) return 0;
        return Integer.parseInt(mvs[1]);
    }

    /**
     * Returns 0 for a malformed id or a non-numeric state; "ab12|1" gives 1.
     */
    public int getAlbumState() {
        String[] albums = getContent_id().split("\\|");
        try {
            if (albums == null || albums.length != 2) return 0;
            return Integer.parseInt(albums[1]);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

}
