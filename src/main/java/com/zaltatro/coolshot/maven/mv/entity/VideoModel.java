/*
 * Describes a split-screen video template: its viewports (grid), aspect-ratio type, encoding info
 * and key. It can be passed as a Parcel or serialized. saveDraft copies each viewport's media and
 * record parts into the key's draft directory and points the paths at the copies. It then writes
 * the whole model as JSON beside them and registers a DraftInfo with DraftManager2. getRate maps
 * the screen type constants to a width-to-height ratio.
 */
package com.zaltatro.coolshot.maven.mv.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.coolshot.config.AppConfig;
import com.zaltatro.coolshot.file.FileUtils2;
import com.zaltatro.coolshot.file.JsonUtil;
import com.zaltatro.coolshot.maven.draft.DraftInfo;
import com.zaltatro.coolshot.maven.draft.DraftManager2;

import java.io.File;
import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class VideoModel implements Parcelable, Serializable {
    /**
     * 9 : 16
     */
    public static final int LEN_RATE_9_16 = 1;
    /**
     * 3 : 4
     */
    public static final int LEN_RATE_3_4 = 2;
    /**
     * 1 : 1
     */
    public static final int LEN_RATE_1_1 = 3;
    /**
     * 16 : 9
     */
    public static final int LEN_RATE_16_9 = 4;

    /**
     * Kept only in source, with no allowed values listed, so it marks getRate's parameter without
     * restricting it.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScreenType {
    }

    public String key;
    public VideoInfo info;
    public ArrayList<ViewPort> grid;
    public String unionFileName;
    public int screen_type;
    public int grid_cnt;
    public int is_rec;
    public int tpl_id;
    public int resolution_x;
    public String icon_url;
    /**
     * Transient fields are left out of Java serialization and are not parceled, so they come back
     * at their defaults.
     */
    public transient boolean isChecked;
    public transient boolean isEnable = true;
    public String thumb = "";

    public VideoModel() {
    }

    protected VideoModel(Parcel in) {
        grid = in.createTypedArrayList(ViewPort.CREATOR);
        screen_type = in.readInt();
        grid_cnt = in.readInt();
        is_rec = in.readInt();
        tpl_id = in.readInt();
        resolution_x = in.readInt();
        icon_url = in.readString();
        key = in.readString();
        info = in.readParcelable(VideoInfo.class.getClassLoader());
        unionFileName = in.readString();
        thumb = in.readString();
    }

    public static final Creator<VideoModel> CREATOR = new Creator<VideoModel>() {
        @Override
        public VideoModel createFromParcel(Parcel in) {
            return new VideoModel(in);
        }

        @Override
        public VideoModel[] newArray(int size) {
            return new VideoModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(grid);
        dest.writeInt(screen_type);
        dest.writeInt(grid_cnt);
        dest.writeInt(is_rec);
        dest.writeInt(tpl_id);
        dest.writeInt(resolution_x);
        dest.writeString(icon_url);
        dest.writeString(key);
        dest.writeParcelable(info, flags);
        dest.writeString(unionFileName);
        dest.writeString(thumb);
    }

    public float getRate() {
        return getRate(screen_type);
    }

    public void saveDraft(int type) {
        String destRootDir = AppConfig.getInstance().getDraftPath(key);
        // Paths are rewritten before the JSON is written, so the saved model refers to the draft
        // copies. Viewports with an empty path are skipped along with their record parts.
        for (ViewPort port : grid) {
            if (TextUtils.isEmpty(port.path)) {
                continue;
            }
            port.path = copyToDraft(port.path, destRootDir);
            if (port.recordFileInfos != null) {
                for (RecordFileInfo info : port.recordFileInfos) {
                    info.changePath(copyToDraft(info.getPath(), destRootDir));
                }
            }
        }
        // The model file is named after the key inside that key's own draft directory.
        String modelFilePath = destRootDir + File.separator + key + ".json";
        saveModelInfo(modelFilePath);

        DraftInfo draftInfo = new DraftInfo();
        draftInfo.modelPath = modelFilePath;
        draftInfo.saveTime = System.currentTimeMillis();
        draftInfo.key = this.key;
        draftInfo.type = type;
        draftInfo.thumb = this.thumb;
        DraftManager2.addDraft(draftInfo);
    }

    public void saveModelInfo(String filepath) {
        String jsonStr = JsonUtil.toJson(this);
        FileUtils2.writeText(filepath, jsonStr, false);
    }

    private String copyToDraft(String path, String destRootDir) {
        // Only the file name is kept, so every copy lands flat in the draft directory and the
        // returned path replaces the old one.
        String name = new File(path).getName();
        String destPath = destRootDir + File.separator + name;
        FileUtils2.copyFile(path, destPath);
        return destPath;
    }

    public static float getRate(@ScreenType int type) {
        float rate;
        // Returns width over height: 16:9 gives about 1.778, 3:4 gives 0.75, and 9:16 gives
        // 0.5625. Any type not listed, 0 included, falls back to 9:16.
        switch (type) {
            case LEN_RATE_16_9:
                rate = 16 * 1f / 9;
                break;
            case LEN_RATE_3_4:
                rate = 3 / 4f;
                break;
            case LEN_RATE_1_1:
                rate = 1f;
                break;
            default:
                rate = 9 * 1f / 16;
                break;
        }
        return rate;
    }
}
