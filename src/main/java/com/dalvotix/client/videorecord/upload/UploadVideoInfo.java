/*
 * Holds one upload record and maps it between SQLite cursor rows, ContentValues and Parcels. The
 * service fills it with fromCursor or fillFromCursor and then calls startUpload. That method
 * checks the status code, marks the record as uploading, writes the status through the provider's
 * single-row URI and starts a VideoUploadThread. Every database write goes through updateDatabase,
 * so the provider can notify the observers of this row.
 */
package com.dalvotix.client.videorecord.upload;

import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.coolshot.maven.mv.entity.MixInfo;
import com.zaltatro.coolshot.maven.mv.entity.VideoInfo;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.util.GsonUtil;
import com.dalvotix.client.util.ToolUtils;

import java.io.Serializable;

public class UploadVideoInfo implements Parcelable, Serializable {
    /**
     * Row _id in the UploadsVideo table; getUri appends it to the single-row URI, so every update
     * made here targets only this row.
     */
    public int recordId;
    public VideoInfo videoInfo;
    public MixInfo mixInfo;
    public String userId;
    public String filePath;
    public long fileSize;
    public String coverPath;
    public UploadStatus status = new UploadStatus();
    public int errorCode;
    /**
     * Set once startUpload gets past canUpload; for status 192 it stops the same object from
     * starting a second thread.
     */
    protected boolean uploading;
    /**
     * Thread of the current upload, read by cancelUpload; each successful startUpload replaces it.
     */
    private VideoUploadThread uploadTask;

    public static class UploadStatus implements Serializable {
        /**
         * 排队的时间，时间越久，越优先
         */
        public long waitStamp;
        public int progress;
        public int statusCode;
        public String errorMessage;
        public int deleted;

        /**
         * Writes only the four status columns; column_deleted is read by fillStatusFromCursor but
         * is not written here.
         */
        public ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            values.put("progress", progress);
            values.put("status", statusCode);
            values.put("waitstamp", waitStamp);
            values.put("err_message", errorMessage);
            return values;
        }
    }

    public static UploadVideoInfo fromCursor(Cursor cursor) {
        UploadVideoInfo data = new UploadVideoInfo();
        fillFromCursor(cursor, data);
        return data;
    }

    /**
     * Turns a SQL NULL into an empty string, so the string fields filled through it are never
     * null; err_message is read directly and may stay null.
     */
    private static String readString(Cursor cursor, int index) {
        String string = cursor.getString(index);
        return string == null ? "" : string;
    }

    /**
     * Every column is looked up with getColumnIndexOrThrow, so the cursor must carry the full row,
     * including error_code from database version 2; a missing column throws
     * IllegalArgumentException. Fields not read here, such as uploading and uploadTask, keep their
     * values when an existing object is refreshed.
     */
    public static void fillFromCursor(Cursor cursor, UploadVideoInfo object) {
        int index = cursor.getColumnIndexOrThrow("_id");
        object.recordId = cursor.getInt(index);
        index = cursor.getColumnIndexOrThrow("video_info");
        String videoInfo = readString(cursor, index);
        index = cursor.getColumnIndexOrThrow("mix_info");
        String mixInfo = readString(cursor, index);

        // Empty JSON, which includes a NULL column after readString, leaves the field as it was
        // instead of parsing.
        if (!TextUtils.isEmpty(videoInfo))
            object.videoInfo = GsonUtil.getInstall().fromJson(videoInfo, VideoInfo.class);
        if (!TextUtils.isEmpty(mixInfo))
            object.mixInfo = GsonUtil.getInstall().fromJson(mixInfo, MixInfo.class);

        index = cursor.getColumnIndexOrThrow("userid");
        object.userId = readString(cursor, index);
        index = cursor.getColumnIndexOrThrow("file_path");
        object.filePath = readString(cursor, index);
        index = cursor.getColumnIndexOrThrow("file_size");
        object.fileSize = cursor.getLong(index);
        index = cursor.getColumnIndexOrThrow("cover_path");
        object.coverPath = readString(cursor, index);

        index = cursor.getColumnIndexOrThrow("error_code");
        object.errorCode = cursor.getInt(index);
        fillStatusFromCursor(cursor, object);
    }

    public static void fillStatusFromCursor(Cursor c, UploadVideoInfo object) {
        int index = c.getColumnIndexOrThrow("column_deleted");
        object.status.deleted = c.getInt(index);
        index = c.getColumnIndexOrThrow("status");
        object.status.statusCode = c.getInt(index);
        index = c.getColumnIndexOrThrow("waitstamp");
        object.status.waitStamp = c.getLong(index);
        index = c.getColumnIndexOrThrow("progress");
        object.status.progress = c.getInt(index);
        index = c.getColumnIndexOrThrow("err_message");
        object.status.errorMessage = c.getString(index);
    }

    /**
     * Returns at once when canUpload refuses. Otherwise it sets 192 before writing so the row
     * shows it, and passes isUploadState=true, which the provider turns into its state-changed
     * flag. The write notifies this row's URI and the service's observer wakes its loop; the next
     * pass sees 192 with uploading already true and starts no second thread.
     */
    public void startUpload(Service service, long now) {
        if (!canUpload(now, service)) return;
        uploading = true;
        status.statusCode = 192;
        setUploadState(service, true);
        uploadTask = new VideoUploadThread(service, this);
        uploadTask.start();
    }

    public Uri getUri() {
        return ContentUris.withAppendedId(UploadVideoUris.SINGLE_UPLOADS_URI, recordId);
    }


    private boolean canUpload(long now, Context context) {
        boolean canUpload = false;
        // Decided by the status code alone. Example: a row at 195 on a mobile network gives false,
        // while the same row at 190 gives true whatever the network.
        switch (status.statusCode) {
            case 190:
                canUpload = true;
                break;
            case 192:
                // A fresh object built from a row already at 192, as after the service is
                // recreated, has uploading false and so starts again.
                canUpload = !uploading;
                break;
            case 195:
                // Only resumes on wifi (or when the network type cannot be told)
                String networkType = NetWorkUtil.getNetworkType(context);
                canUpload = "wifi".equals(networkType) || "unknown".equals(networkType);
                break;
            case 198:
                canUpload = ToolUtils.checkNetwork(context);
                break;
            default:
                // Any other state is not uploadable now
                canUpload = false;
                // Only the in-memory stamp changes here; nothing is written to the row by this
                // method.
                status.waitStamp = System.currentTimeMillis();
                break;
        }
        return canUpload;
    }

    /**
     * Writes the whole in-memory status plus the isUploadState marker; the provider removes that
     * marker before the SQL update, so it never reaches the table.
     */
    public void setUploadState(Context context, boolean state) {
        ContentValues values = status.toContentValues();
        values.put("isUploadState", state);
        updateDatabase(context, values);
    }


    public void setFilePath(Context context, String path) {
        ContentValues values = new ContentValues();
        values.put("file_path", path);
        updateDatabase(context, values);
    }

    public void setCoverPath(Context context, String path) {
        ContentValues values = new ContentValues();
        values.put("cover_path", path);
        updateDatabase(context, values);
    }

    public void setErrorCode(Context context, int code) {
        ContentValues values = new ContentValues();
        values.put("error_code", code);
        updateDatabase(context, values);
    }

    /**
     * Goes through the single-row URI, so the provider adds _id = ? to the update and notifies
     * observers of that row.
     */
    public void updateDatabase(Context context, ContentValues values) {
        Uri uri = getUri();
        context.getContentResolver().update(uri, values, null, null);
    }

    public void cancelUpload() {
        // Reads the field into a local before the null check, so a reassignment on another thread
        // cannot fall between check and call.
        VideoUploadThread task = uploadTask;
        if (task != null) {
            task.interrupt();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the id, status and the two info objects cross the Parcel; user, paths, size and
        // error code are left at their defaults by readUploadInfo, which must read in this same
        // order.
        dest.writeInt(recordId);
        dest.writeSerializable(status);
        dest.writeParcelable(videoInfo, flags);
        dest.writeParcelable(mixInfo, flags);
    }

    /**
     * Builds the values for inserting a new row. The status columns and _id are left out, the
     * latter being assigned by AUTOINCREMENT. The two info objects are stored as JSON that
     * fillFromCursor parses back.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("userid", userId);
        values.put("file_path", filePath);
        values.put("file_size", fileSize);
        values.put("cover_path", coverPath);
        values.put("video_info", GsonUtil.getInstall().toJson(videoInfo));
        values.put("mix_info", GsonUtil.getInstall().toJson(mixInfo));
        values.put("ext1", "");
        values.put("ext2", "");
        values.put("ext3", "");
        values.put("ext4", "");
        values.put("ext5", "");
        return values;
    }

    public static final Parcelable.Creator<UploadVideoInfo> CREATOR = new Parcelable.Creator<UploadVideoInfo>() {
        @Override
        public UploadVideoInfo createFromParcel(Parcel source) {
            return readUploadInfo(source);
        }

        @Override
        public UploadVideoInfo[] newArray(int size) {
            return newUploadArray(size);
        }

        public UploadVideoInfo[] newUploadArray(int size) {
            return new UploadVideoInfo[size];
        }

        public UploadVideoInfo readUploadInfo(Parcel source) {
            UploadVideoInfo data = new UploadVideoInfo();
            data.recordId = source.readInt();
            // The cast relies on writeToParcel having written an UploadStatus at this position.
            data.status = (UploadStatus) source.readSerializable();
            data.videoInfo = source.readParcelable(VideoInfo.class.getClassLoader());
            data.mixInfo = source.readParcelable(MixInfo.class.getClassLoader());
            return data;
        }
    };
}
