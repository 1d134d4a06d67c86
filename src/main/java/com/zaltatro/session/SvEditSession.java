/*
 * Holds the full state of one short-video edit (materials, filters, music, split-screen,
 * transition and effect settings) in public mutable fields, and moves it between Android
 * components as a Parcelable. The parcel constructor must read fields in exactly the order
 * writeToParcel writes them. autoSave and keepAspect are not parcelled, so they come back at their
 * initializer values. clone and copy both make a shallow copy, which shares list fields with the
 * original. reset returns most settings to defaults but empties lists in place instead of
 * replacing them.
 */
package com.zaltatro.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.media.api.effect.PictureDynamicParamNode;
import com.zaltatro.shortvideo.media.api.effect.SplitScreenParamNode;
import com.zaltatro.shortvideo.media.api.effect.TranslateParamNode;
import com.zaltatro.shortvideo.media.common.EffectParam;
import com.zaltatro.shortvideo.media.common.SourceInfo;
import com.zaltatro.svedit.backgroundmusic.download.music.entity.BackgroundMusicPlayEntity;
import com.zaltatro.svedit.effect.entity.EffectNode;
import com.zaltatro.svedit.entity.MaterialEditPlayerItem;
import com.zaltatro.svedit.filter.entity.SVFilterDataEntity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.TreeSet;
import java.util.UUID;

/**
 *
 * 描述: 视频编辑Session类
 */
public class SvEditSession implements Parcelable,Cloneable {

    /**
     * 描述 : 视频编辑类型
     */
    @Retention(RetentionPolicy.CLASS)
    public  @interface VideoEditType {
        /**
         * Values for editType; with CLASS retention the annotation itself is not visible through
         * reflection at runtime.
         */
        int DEFAULT_TYPE = 0; //默认类型
        int BEAT_TEMPLATE_TYPE = 1; //卡点模板
        int BEAT_VIDEO_AND_PIC_TYPE = 2; //卡点图片和视频
    }

    public ArrayList<MaterialEditPlayerItem> materials; //源素材
    public ArrayList<SourceInfo> sources; //源文件信息
    public SVFilterDataEntity filterData; //滤镜数据
    public String sessionId; //session id
    public boolean autoSave = true;// 是自动保存
    public BackgroundMusicPlayEntity backgroundMusic;// 背景音乐
    /**
     * Holds one of the VideoEditType constants; nothing in this class checks the value.
     */
    public int editType = VideoEditType.DEFAULT_TYPE;// 编辑类型
    public  int qualityLevel = 5;// 视频质量
    public int previewQuality = 5; // 预览质量
    public String description; //描述
    /**
     * Starts at -1, but reset sets it to 0.
     */
    public int selectedIndex = -1; // 选中的位置
    public long duration; //源视频的总时长
    public ArrayList<SplitScreenParamNode> splitScreenParams;// 分屏参数
    public boolean splitScreenEnabled;// 分屏功能是否开启
    public ArrayList<TranslateParamNode> translateParams;// 转场参数
    public boolean translateEnabled;// 转场功能是否开启
    public int rotation;//旋转角度
    /**
     * Private, and inside this class it is set only by the parcel constructor and by reset.
     */
    private boolean mirrored;//是否镜像
    public boolean reversed;//是否倒放
    public boolean keepAspect = true;//是否保持比例
    private boolean musicEnabled; //背景音乐是否开启
    public ArrayList<EffectParam> effectParams;
    /**
     * A TreeSet, so order and duplicates follow EffectNode's ordering; it is parcelled as one
     * Serializable, not element by element.
     */
    public TreeSet<EffectNode> effectNodes;
    public String tag; //tag
    public ArrayList<PictureDynamicParamNode> pictureDynamicParams; //图片的动态参数

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy, so a failed clone yields null instead of throwing.
        return copy();
    }

    public SvEditSession() {
        // Each new session gets a random UUID; the parcel constructor takes the id from the parcel
        // instead.
        sessionId = UUID.randomUUID().toString();
    }


    protected SvEditSession(Parcel p) {
        // Reads must mirror writeToParcel field for field; reordering either side shifts every
        // later value.
        sessionId = p.readString();
        editType = p.readInt();
        materials = p.createTypedArrayList(MaterialEditPlayerItem.CREATOR);
        sources = p.createTypedArrayList(SourceInfo.CREATOR);
        filterData = p.readParcelable(SVFilterDataEntity.class.getClassLoader());
        musicEnabled = p.readByte() != 0;
        backgroundMusic = p.readParcelable(BackgroundMusicPlayEntity.class.getClassLoader());
        qualityLevel = p.readInt();
        previewQuality = p.readInt();
        selectedIndex = p.readInt();
        mirrored = p.readByte() != 0;
        description = p.readString();
        duration = p.readLong();
        splitScreenParams = p.createTypedArrayList(SplitScreenParamNode.CREATOR);
        splitScreenEnabled = p.readByte() != 0;
        translateParams = p.createTypedArrayList(TranslateParamNode.CREATOR);
        translateEnabled = p.readByte() != 0;
        reversed = p.readByte() != 0;
        rotation = p.readInt();
        effectParams = p.createTypedArrayList(EffectParam.CREATOR);
        // Unchecked cast; the stored object is taken to be the TreeSet written by writeToParcel.
        effectNodes = (TreeSet<EffectNode>) p.readSerializable();
        tag = p.readString();
        pictureDynamicParams = p.createTypedArrayList(PictureDynamicParamNode.CREATOR);
    }

    /**
     * reset
     */
    public void reset() {
        // Lists are emptied in place, so a shallow copy that shares them is emptied too.
        if (materials != null) {
            materials.clear();
        }
        if (sources != null) {
            sources.clear();
        }

        backgroundMusic=null;
        qualityLevel = 5;
        previewQuality = 5;
        autoSave = true;
        keepAspect = true;
        mirrored = false;
        description="";
        selectedIndex=0;

        if (splitScreenParams != null) {
            splitScreenParams.clear();
        }
        splitScreenEnabled = false;
        if (translateParams != null) {
            translateParams.clear();
        }
        translateEnabled = false;
        // The id is blanked, not regenerated.
        sessionId = "";
        if (effectParams != null) {
            effectParams.clear();
        }
        if (effectNodes != null) {
            effectNodes.clear();
        }

        if(filterData!=null){
            filterData = null;
        }

        if(pictureDynamicParams != null){
            pictureDynamicParams.clear();
        }

        // editType, duration, rotation and reversed are left as they are.
        musicEnabled = false;
        tag = "";
    }

    /**
     * 拷贝
     *
     * @return SvEditSession 当前Session
     */
    public SvEditSession copy() {
        SvEditSession sn = null;
        try {
            // Object.clone copies fields one by one; lists, sets and entity objects stay shared
            // with this session.
            sn = (SvEditSession) super.clone();
        } catch (Exception e) {
            // On failure the stack trace is printed and null is returned.
            e.printStackTrace();
        }
        return sn;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Flags are passed on to nested parcelables; the write order is the contract with the
        // parcel constructor.
        dest.writeString(sessionId);
        dest.writeInt(editType);
        dest.writeTypedList(materials);
        dest.writeTypedList(sources);
        dest.writeParcelable(filterData, flags);
        dest.writeByte(musicEnabled ? (byte) 1 : (byte) 0);
        dest.writeParcelable(backgroundMusic, flags);
        dest.writeInt(qualityLevel);
        dest.writeInt(previewQuality);
        dest.writeInt(selectedIndex);
        dest.writeByte(mirrored ? (byte) 1 : (byte) 0);
        dest.writeString(description);
        dest.writeLong(duration);
        dest.writeTypedList(splitScreenParams);
        dest.writeByte(splitScreenEnabled ? (byte) 1 : (byte) 0);
        dest.writeTypedList(translateParams);
        dest.writeByte(translateEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(reversed ? (byte) 1 : (byte) 0);
        dest.writeInt(rotation);
        dest.writeTypedList(effectParams);
        // The whole TreeSet goes through Java serialization, so EffectNode must be Serializable.
        dest.writeSerializable(effectNodes);
        dest.writeString(tag);
        dest.writeTypedList(pictureDynamicParams);
    }

    public static final Creator<SvEditSession> CREATOR = new Creator<SvEditSession>() {
        public SvEditSession readSession(Parcel dest) {
            return new SvEditSession(dest);
        }

        public SvEditSession[] newSessionArray(int size) {
            return new SvEditSession[size];
        }

        @Override
        public SvEditSession createFromParcel(Parcel parcel) {
            // Routes through readSession to the parcel constructor; newArray likewise goes through
            // newSessionArray.
            return readSession(parcel);
        }

        @Override
        public SvEditSession[] newArray(int i) {
            return newSessionArray(i);
        }
    };
}
