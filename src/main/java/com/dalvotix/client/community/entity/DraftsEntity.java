/*
 * Holds one draft file's path, title and length, built directly, from a database cursor row, or
 * from a Parcel, and turned back into ContentValues for storage. The cursor constructor and
 * getContentValues share the column names file_path, title and file_len. writeToParcel writes
 * path, title and len in the same order the Parcel constructor reads them. The enabled flag is
 * neither parceled nor stored, so a copy restored from either starts as false.
 */
package com.dalvotix.client.community.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class DraftsEntity implements Parcelable{

    public String path;
    public String title;
    public long len;
    public boolean enabled;

    public DraftsEntity(String path,String title,long len){
        this.path=path;
        this.title=title;
        this.len=len;
    }

    public DraftsEntity(Cursor cursor){
        String tit=cursor.getString(cursor.getColumnIndex("title"));
        // Keeps only the text before the first dot, so "song.mp3" becomes "song"; with no dot, or
        // a dot at index 0, the title is kept whole.
        this.title = tit.indexOf(".")>0?tit.substring(0,tit.indexOf(".")):tit;
        this.path = cursor.getString(cursor.getColumnIndex("file_path"));
        this.len = cursor.getLong(cursor.getColumnIndex("file_len"));
    }


    protected DraftsEntity(Parcel in) {
        path = in.readString();
        title = in.readString();
        len = in.readLong();
    }

    public static final Creator<DraftsEntity> CREATOR = new Creator<DraftsEntity>() {
        @Override
        public DraftsEntity createFromParcel(Parcel in) {
            return new DraftsEntity(in);
        }

        @Override
        public DraftsEntity[] newArray(int size) {
            return new DraftsEntity[size];
        }
    };

    public ContentValues getContentValues(){
        ContentValues values = new ContentValues();
        values.put("file_path",path);
        values.put("title",title);
        values.put("file_len",len);
        // The write time is stamped fresh each time values are built and is not kept in the
        // entity.
        values.put("write_time",System.currentTimeMillis());
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(title);
        dest.writeLong(len);
    }
}
