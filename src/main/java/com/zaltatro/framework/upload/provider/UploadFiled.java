/*
 * String keys for the columns of the upload table, together with the numeric upload-type codes.
 * UploadInfo uses these keys to read cursor columns by name and to build ContentValues.
 * UploadManager uses them to build selection strings. Because lookups go through
 * getColumnIndexOrThrow, each key must name a column that actually exists in the queried result.
 */
package com.zaltatro.framework.upload.provider;

public class UploadFiled {
    /**
     * Row key. UploadInfo.getUploadsUriWithID appends it to the single-upload URI, and
     * UploadManager matches rows on it with "_id=?".
     */
    public static final String _ID = "_id";
    public static final String USERID = "userid";
    public static final String NAME = "name";
    public static final String LYRICIST = "lyricist";
    public static final String COMPOSER = "composer";
    public static final String SINGER = "singer";
    public static final String LANGUAGES = "languages";
    public static final String SONG_STYLE = "song_style";
    public static final String FILE_PATH = "file_path";
    public static final String FILE_SIZE = "file_size";
    public static final String FILE_NAME = "file_name";
    public static final String ARRANGEMENT = "arrangement";
    public static final String POSTFIX = "postfix";
    /**
     * Holds one of the three codes below. getTypeStr and toSimpleSong check only 1 and 2, so any
     * other stored value is handled like 3.
     */
    public static final String TYPE = "type";
    public static final int TYPE_YC = 1;//原创
    public static final int TYPE_FC = 2;//翻唱
    public static final int TYPE_BZ = 3;//伴奏
    public static final String LYRIC = "lyric";//非动态歌词LRC
    public static final String LYRIC_DYNAMIC = "lyric_dynamic";//动态歌词LRC
    public static final String AUTO_DYNAMIC = "auto_dynamic";//是否自动生成
    public static final String AUTO_NOTIFY = "auto_notify";//完成上传是否通知
    public static final String FIRE = "fire";
    public static final String FIRE_PATH = "fire_path";
    public static final String ORIGINAL = "original";
    public static final String BZKIND = "bzkind";
    public static final String GOLD_BEAN_NUM = "gold_bean_num";
    /**
     * Soft-delete flag. enqueue writes 0 and DeleteUpload writes 1. The listing queries keep only
     * rows where it equals "0", so deleted rows stay in the table but drop out of those results.
     */
    public static final String COLUMN_DELETED = "column_deleted";
    public static final String ORIGINAL_NAME = "original_Name";
    public static final String ORIGINAL_COMPOSER = "original_Composer";
    public static final String ORIGINAL_LYRICIST = "original_Lyricist";
    public static final String ORIGINAL_SINGER = "original_Singer";
    public static final String AGREE = "Agree";


    /**
     * Numeric state code. The values used across these classes are 190, 192, 195, 198, 200 and
     * 490, each with its own handling in UploadInfo.isReadyToStart and UploadManager.
     */
    public static final String STATUS = "status";
    public static final String WAITSTAMP = "waitstamp";
    public static final String ERR_MESSAGE = "err_message";
    public static final String PROGRESS = "progress";

    public static final String EXT1 = "ext1";
    public static final String EXT2 = "ext2";
    public static final String EXT3 = "ext3";
    public static final String EXT4 = "ext4";
    public static final String EXT5 = "ext5";
    public static final String DOWNLOAD_SETTING = "download_setting";
}
