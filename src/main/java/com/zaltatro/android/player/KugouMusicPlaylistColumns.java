/*
 * Column names for the stored now-playing list. KugouMusicPlaylistOperation uses them as
 * ContentValues keys when writing, as cursor column names in getBulk, and in the "= ?" selections
 * that pick single rows. The operation class writes only some of these columns; C_KEY and
 * MUSIC_STATE are set only by particular calls.
 */
package com.zaltatro.android.player;

public interface KugouMusicPlaylistColumns {
    public static final String _ID = "_id";
    public static final String C_KEY = "c_key";// 插队的key
    /**
     * getBulk sorts rows ascending on this column to rebuild the list order.
     */
    public static final String POSITION = "position";
    public static final String STATUS = "status";

    public static final String SONG_ID = "song_id";
    public static final String SONG_TYPE = "song_type";// 文件类型 mp3
    public static final String SONG_NAME = "song_name";
    public static final String SONG_FILEPATH = "song_filePath";
    public static final String SONG_FILESIZE = "song_fileSize";
    public static final String SONG_HASH = "song_hash";
    /**
     * Every single-row update and delete in KugouMusicPlaylistOperation picks its rows by this
     * column.
     */
    public static final String SONG_KEY = "song_key";// song的key:唯一标识
    public static final String SONG_ISFM = "song_isFM";// 是否是FM
    public static final String SONG_PTX = "song_isPtx";

    public static final String USER_ID = "user_id";
    public static final String USER_NAME = "user_name";
    public static final String USER_PHOTO = "user_photo";

    public static final String WRITE_TIME = "write_time";//写入数据库的时间

    /* 用户操作记录字段 */
    public static final String JUMP = "jump";//是否插队播放
    public static final String INCR_ID = "incr_id";
    public static final String MUSIC_STATE = "music_state";//歌曲的状态   是否静音，暂停等
    public static final String POST_ID = "post_id";//帖子的id

    /* 分享的2个url地址 */
    public static final String SHAREMUSICURL = "shareMusicUrl";
    public static final String SHAREWEBURL = "shareWebUrl";

    public static final String ALIAS = "alias";//别名
    /**
     * Written as 1 when unlocked and 2 otherwise; getBulk treats only 1 as unlocked.
     */
    public static final String UNLOCK = "unlock";//是否已经解锁了
    public static final String PLAYSOURCE = "playSource";//播放的来源
    public static final String PLAYPAGE = "playPage";//播放的页面
}
