/*
 * One upload record, holding the song and file metadata together with a mutable State that carries
 * status, progress, wait time and error text. Records are rebuilt from a provider Cursor by
 * reader, and are written back through a content-resolver update on the row's own URI. That write
 * uses getContentValues for metadata and State.getContentValues for state. startIfReady chooses
 * from the current status whether to run, then persists status 192 and launches an UploadThread
 * for this record. The object also moves between components as a Parcel, and toSimpleSong turns it
 * into a Song for display.
 */
package com.zaltatro.framework.upload.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.ToolUtils;

import java.io.Serializable;

public class UploadInfo implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Changed in place by the database readers, isReadyToStart and startIfReady. It is
     * Serializable so that writeToParcel can carry it as a single writeSerializable value.
     */
    public State state = new State();
    public String name;
    public String file_name;
    public long file_size;
    public String userid;
    public String singer;
    public String file_path;
    public String lyric;//非动态歌词LRC
    public String lyric_dynamic;//动态歌词LRC
    public String composer;//作曲
    /**
     * The default of 1 only lasts for objects built in code. UpDataFromDataBase overwrites it and
     * auto_notify with the stored column values.
     */
    public int auto_dynamic = 1;//是否自动生成
    public int auto_notify = 1;//完成上传是否通知
    public String postfix;//后缀
    public String fire;
    public String fire_path;
    public String original;
    public String bzkind;
    public int gold_bean_num;
    public String originalName;
    public String originalComposer;
    public String originalLyricist;
    public String originalSinger;
    public int agree;


    public int _id;
    public String arrangement;
    public String languages;
    public String lyricist;
    public String song_style;
    public int type; //1:原创 2:翻唱 3:伴奏
    /**
     * Codes 1 and 2 get their own labels. Every other value, including 0 on an object whose type
     * was never set, falls through to the accompaniment label.
     */
    public String getTypeStr() {
        if (type==1){
            return "原创";
        }else if (type==2){
            return "翻唱";
        }else {
            return "伴奏";
        }
    }

    /**
     * Assigned only by startIfReady. stopUploadThread interrupts it through this reference.
     */
    private UploadThread upload;
    /**
     * Set true just before the thread starts. While it is true, isReadyToStart will not start a
     * second thread for a record already at status 192.
     */
    protected boolean mHasActiveThread;


    /**
     * Reads the cursor's current row. The caller must have positioned the cursor and remains
     * responsible for closing it.
     */
    public static UploadInfo reader(Cursor cursor) {
        UploadInfo info = new UploadInfo();
        UploadInfo.UpDataFromDataBase(cursor, info);
        return info;
    }

    /**
     * Turns SQL NULL into "", so every text field filled through this helper is non-null after a
     * read. err_message is read directly and can still be null.
     */
    private static String getString(Cursor cursor, int index) {
        String valStr = cursor.getString(index);
        return valStr == null ? "" : valStr;
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException if any listed column is absent. The
     * cursor therefore needs a full projection, such as the null projection used by
     * getAllUploadInfos. fileHash is not read here.
     */
    public static void UpDataFromDataBase(Cursor cursor, UploadInfo info) {
        info._id = cursor.getInt(cursor.getColumnIndexOrThrow(UploadFiled._ID));
        info.composer = getString(cursor, cursor.getColumnIndexOrThrow(UploadFiled.COMPOSER));
        info.file_name = getString(cursor, cursor.getColumnIndexOrThrow(UploadFiled.FILE_NAME));
        info.file_path = getString(cursor, cursor.getColumnIndexOrThrow(UploadFiled.FILE_PATH));
        info.languages = getString(cursor, cursor.getColumnIndexOrThrow(UploadFiled.LANGUAGES));
        info.lyricist = getString(cursor, cursor.getColumnIndexOrThrow(UploadFiled.LYRICIST));
        info.name = getString(cursor, cursor.getColumnIndexOrThrow(UploadFiled.NAME));
        info.singer = getString(cursor, cursor.getColumnIndexOrThrow(UploadFiled.SINGER));
        info.song_style = getString(cursor, cursor.getColumnIndexOrThrow(UploadFiled.SONG_STYLE));
        info.userid = getString(cursor, cursor.getColumnIndexOrThrow(UploadFiled.USERID));
        info.type = cursor.getInt(cursor.getColumnIndexOrThrow(UploadFiled.TYPE));
        info.file_size = cursor.getLong(cursor.getColumnIndexOrThrow(UploadFiled.FILE_SIZE));
        info.arrangement = getString(cursor, cursor.getColumnIndexOrThrow(UploadFiled.ARRANGEMENT));
        info.lyric = getString(cursor, cursor.getColumnIndexOrThrow(UploadFiled.LYRIC));
        info.lyric_dynamic = getString(cursor, cursor.getColumnIndexOrThrow(UploadFiled.LYRIC_DYNAMIC));
        info.auto_dynamic = cursor.getInt(cursor.getColumnIndexOrThrow(UploadFiled.AUTO_DYNAMIC));
        info.auto_notify = cursor.getInt(cursor.getColumnIndexOrThrow(UploadFiled.AUTO_NOTIFY));
        info.fire = getString(cursor, cursor.getColumnIndexOrThrow(UploadFiled.FIRE));
        info.postfix = getString(cursor, cursor.getColumnIndexOrThrow(UploadFiled.POSTFIX));
        info.original = getString(cursor, cursor.getColumnIndexOrThrow(UploadFiled.ORIGINAL));
        info.bzkind = getString(cursor, cursor.getColumnIndexOrThrow(UploadFiled.BZKIND));
        info.fire_path = getString(cursor, cursor.getColumnIndexOrThrow(UploadFiled.FIRE_PATH));
        info.gold_bean_num = cursor.getInt(cursor.getColumnIndexOrThrow(UploadFiled.GOLD_BEAN_NUM));
        info.originalName = getString(cursor, cursor.getColumnIndexOrThrow(UploadFiled.ORIGINAL_NAME));
        info.originalSinger = getString(cursor, cursor.getColumnIndexOrThrow(UploadFiled.ORIGINAL_SINGER));
        info.originalLyricist = getString(cursor, cursor.getColumnIndexOrThrow(UploadFiled.ORIGINAL_LYRICIST));
        info.originalComposer = getString(cursor, cursor.getColumnIndexOrThrow(UploadFiled.ORIGINAL_COMPOSER));
        info.agree = cursor.getInt(cursor.getColumnIndexOrThrow(UploadFiled.AGREE));
        UpStateFromDataBase(cursor, info);

    }


    /**
     * Reads the five state columns. It also suits a cursor that has those columns without the
     * metadata ones.
     */
    public static void UpStateFromDataBase(Cursor cursor, UploadInfo info) {
        //更新Status
        info.state.column_deleted = cursor.getInt(cursor.getColumnIndexOrThrow(UploadFiled.COLUMN_DELETED));
        info.state.status = cursor.getInt(cursor.getColumnIndexOrThrow(UploadFiled.STATUS));
        info.state.waitstamp = cursor.getLong(cursor.getColumnIndexOrThrow(UploadFiled.WAITSTAMP));
        info.state.progress = cursor.getInt(cursor.getColumnIndexOrThrow(UploadFiled.PROGRESS));
        info.state.err_message = cursor.getString(cursor.getColumnIndexOrThrow(UploadFiled.ERR_MESSAGE));
    }


    /**
     * The steps run in a fixed order: mark the thread active, set status 192 and persist it, then
     * start the thread. The provider row therefore already shows the upload as running before
     * UploadThread does any work.
     */
    public void startIfReady(UploadService service, long timeStamp_) {
        if (!isReadyToStart(timeStamp_, service)) {
            return;
        }

        mHasActiveThread = true;
        // 192: 上传中
        state.status = 192;
        updateSelf(service, true);
        upload = new UploadThread(service, this);
        upload.start();
    }


    /**
     * Builds the per-row URI. For example, _id 7 gives SINGLE_UPLOAD_URI with "/7" appended.
     */
    public Uri getUploadsUriWithID() {
        return ContentUris.withAppendedId(UploadContants.SINGLE_UPLOAD_URI, _id);
    }

    /**
     * Decides from state.status alone whether this record may start now. The default branch also
     * writes to the provider as a side effect.
     */
    private boolean isReadyToStart(long now, Context context) {
        switch (state.status) {
            case 190:

                // 190 is the waiting state set by enqueue and reEnqueue, so it starts
                // unconditionally.
                return true;

            case 192:

                // A row can already show 192, for example when it is loaded from the database. It
                // is restarted only if this instance has not launched its own thread yet.
                return !mHasActiveThread;

            case 195:
                // Starts only when the reported type is exactly "wifi" or "unknown". Any other
                // type string keeps the record waiting, with its waitstamp left unchanged.
                String strNetwork = NetWorkUtil.getNetworkType(context);
                if (!"wifi".equals(strNetwork) && !"unknown".equals(strNetwork)) {
                    return false;
                }
                return true;

            case 198:
                // Starts when ToolUtils.checkNetwork reports true for this context.
                return ToolUtils.checkNetwork(context);
            default:
                // For every other status, such as 200 or 490, the record is not started. Its
                // waitstamp is reset to the current time and saved, so each check of such a row
                // causes one provider update.
                state.waitstamp = System.currentTimeMillis();
                updateSelf(context, true);
                return false;
        }
    }

    public void updateSelf(Context context, boolean haveNet) {
        // Saves only the four state columns, plus the extra key "isUploadState" carrying haveNet.
        ContentValues cv = state.getContentValues();
        cv.put("isUploadState", haveNet);
        updateByConteneValuse(context, cv);
    }

    public void updateByConteneValuse(Context context, ContentValues cv) {
        // Updates only this row through its id URI, with no selection. The return value is
        // discarded, so a missing row fails silently.
        context.getContentResolver().update(getUploadsUriWithID(), cv, null, null);
    }


    public void stopUploadThread() {
        if (upload != null) {
            // Does nothing if no thread was ever started. Interruption only stops the thread if
            // UploadThread checks for it.
            upload.interrupt();
        }
    }

    public static class State implements Serializable {
        private static final long serialVersionUID = 2623400343160180301L;
        public int column_deleted;
        public int status;
        public long waitstamp;
        public int progress;
        public String err_message;


        public ContentValues getContentValues() {
            // column_deleted is left out, so saving state never changes the soft-delete flag.
            ContentValues cv = new ContentValues();
            cv.put(UploadFiled.PROGRESS, progress);
            cv.put(UploadFiled.STATUS, status);
            cv.put(UploadFiled.WAITSTAMP, waitstamp);
            cv.put(UploadFiled.ERR_MESSAGE, err_message);
            return cv;
        }
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_id);
        dest.writeInt(type);
        dest.writeLong(file_size);
        dest.writeString(composer);
        dest.writeString(file_name);
        dest.writeString(file_path);
        dest.writeString(languages);
        dest.writeString(lyricist);
        dest.writeString(name);
        dest.writeString(singer);
        dest.writeString(song_style);
        dest.writeString(userid);
        dest.writeSerializable(state);
        dest.writeString(arrangement);
        dest.writeString(lyric);
        dest.writeString(lyric_dynamic);
        dest.writeInt(auto_dynamic);
        dest.writeInt(auto_notify);
        dest.writeString(postfix);
        dest.writeString(fire);
        dest.writeString(original);
        dest.writeString(bzkind);
        dest.writeString(fire_path);
        dest.writeInt(gold_bean_num);
        dest.writeString(originalName);
        dest.writeString(originalComposer);
        dest.writeString(originalLyricist);
        dest.writeString(originalSinger);
        dest.writeInt(agree);
        dest.writeString(fileHash);

    }

    /**
     * Carried only through the Parcel. It is neither read from the cursor nor included in
     * getContentValues.
     */
    public String fileHash;


    public static final Creator<UploadInfo> CREATOR = new Creator<UploadInfo>() {

        @Override
        public UploadInfo[] newArray(int size) {
            return new UploadInfo[size];
        }

        @Override
        public UploadInfo createFromParcel(Parcel source) {
            UploadInfo uploadInfo = new UploadInfo();
            uploadInfo._id = source.readInt();
            uploadInfo.type = source.readInt();
            uploadInfo.file_size = source.readLong();
            uploadInfo.composer = source.readString();
            uploadInfo.file_name = source.readString();
            uploadInfo.file_path = source.readString();
            uploadInfo.languages = source.readString();
            uploadInfo.lyricist = source.readString();
            uploadInfo.name = source.readString();
            uploadInfo.singer = source.readString();
            uploadInfo.song_style = source.readString();
            uploadInfo.userid = source.readString();
            // Reads back the State object that writeToParcel serialized at this same position.
            uploadInfo.state = (State) source.readSerializable();
            uploadInfo.arrangement = source.readString();
            uploadInfo.lyric = source.readString();
            uploadInfo.lyric_dynamic = source.readString();
            uploadInfo.auto_dynamic = source.readInt();
            uploadInfo.auto_notify = source.readInt();
            uploadInfo.postfix = source.readString();
            uploadInfo.fire = source.readString();
            uploadInfo.original = source.readString();
            uploadInfo.bzkind = source.readString();
            uploadInfo.fire_path = source.readString();
            uploadInfo.gold_bean_num = source.readInt();
            uploadInfo.originalName = source.readString();
            uploadInfo.originalComposer = source.readString();
            uploadInfo.originalLyricist = source.readString();
            uploadInfo.originalSinger = source.readString();
            uploadInfo.agree = source.readInt();
            uploadInfo.fileHash = source.readString();
            return uploadInfo;
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Metadata for an insert or update. _id, fileHash and the state columns are excluded, and
     * enqueue adds the state columns before inserting.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();

        cv.put(UploadFiled.TYPE, type);
        cv.put(UploadFiled.NAME, name);
        cv.put(UploadFiled.LYRICIST, lyricist);
        cv.put(UploadFiled.COMPOSER, composer);
        cv.put(UploadFiled.SINGER, singer);
        cv.put(UploadFiled.LANGUAGES, languages);
        cv.put(UploadFiled.SONG_STYLE, song_style);
        cv.put(UploadFiled.FILE_PATH, file_path);
        cv.put(UploadFiled.FILE_SIZE, file_size);
        cv.put(UploadFiled.FILE_NAME, file_name);
        cv.put(UploadFiled.USERID, userid);
        cv.put(UploadFiled.ARRANGEMENT, arrangement);
        cv.put(UploadFiled.POSTFIX, postfix);
        cv.put(UploadFiled.LYRIC, lyric);
        cv.put(UploadFiled.LYRIC_DYNAMIC, lyric_dynamic);
        cv.put(UploadFiled.AUTO_DYNAMIC, auto_dynamic);
        cv.put(UploadFiled.AUTO_NOTIFY, auto_notify);
        cv.put(UploadFiled.FIRE, fire);
        cv.put(UploadFiled.ORIGINAL, original);
        cv.put(UploadFiled.BZKIND, bzkind);
        cv.put(UploadFiled.FIRE_PATH, fire_path);
        cv.put(UploadFiled.GOLD_BEAN_NUM, gold_bean_num);
        cv.put(UploadFiled.ORIGINAL_COMPOSER, originalComposer);
        cv.put(UploadFiled.ORIGINAL_LYRICIST, originalLyricist);
        cv.put(UploadFiled.ORIGINAL_NAME, originalName);
        cv.put(UploadFiled.ORIGINAL_SINGER, originalSinger);
        cv.put(UploadFiled.AGREE, agree);

        return cv;
    }


    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("UploadInfo{");
        // state has no toString override, so it prints as the default object identity rather than
        // its field values.
        sb.append("state=").append(state);
        sb.append(", name='").append(name).append('\'');
        sb.append(", file_name='").append(file_name).append('\'');
        sb.append(", userid='").append(userid).append('\'');
        sb.append(", singer='").append(singer).append('\'');
        sb.append(", _id=").append(_id);
        sb.append(", upload=").append(upload);
        sb.append('}');
        return sb.toString();
    }

    public Song toSimpleSong() {
        // The Song id is fixed at -1. The type code is mapped the same way as in getTypeStr: 1
        // becomes "yc", 2 becomes "fc", and anything else becomes "bz".
        Song song = new Song(-1,type == UploadFiled.TYPE_YC ? "yc" : (type == UploadFiled.TYPE_FC ? "fc" : "bz"));
        song.setName(name);
        // Current time in ms plus an 8-hour offset (28800000 ms).
        String creatTime = String.valueOf(System.currentTimeMillis() + 28800000L);
        song.setCreatTime(creatTime);

        KGLog.d("status","status:" + state.status);
        // 200: 上传成功
        if (state.status == 200) {
            // Only a successful upload (200) maps to song status 0. Every other status, including
            // 192 while running, maps to -3.
            song.setStatus(0);
        } else {
            song.setStatus(-3);
        }
        return song;
    }


}
