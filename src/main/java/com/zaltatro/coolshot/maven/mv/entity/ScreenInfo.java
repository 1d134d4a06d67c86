/*
 * Models one split-screen cell of a multi-screen video: its viewport, its play source, its ordered
 * list of recorded parts, and flags for focus, full size, volume, filter and record limits. The
 * constructor takes its starting state from a ViewPort and hands both the parts and the cell
 * itself to RecordPartDao. Later changes go through the same DAO: getRecordFile and
 * deleteRecordPart push and pop parts at the end of the list, syncPartPosition grows the last
 * part, and swapRecordToPreview or setExtendPlaySource change the source. mVideoType is 0 when the
 * cell has no video, and mPlayDuration is -1 when no duration is known.
 */
package com.zaltatro.coolshot.maven.mv.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.coolshot.config.AppConfig;
import com.zaltatro.coolshot.file.FileUtils2;
import com.zaltatro.coolshot.maven.mv.preview.PreviewRecorder;
import com.zaltatro.coolshot.maven.mv.preview.RecordPartDao;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ScreenInfo implements Parcelable {

    public static final int VIDEO_TYPE_RECORD = 4;

    /**
     * 扩展视频
     */
    private static final int VIDEO_TYPE_EXTEND = 1;
    /**
     * 本地视频
     */
    private static final int VIDEO_TYPE_LOCAL = 2;

    /**
     * 录制的视频分段
     */
    private final ArrayList<RecordFileInfo> mRecordFiles;
    /**
     * 区域模型
     */
    private final ViewPort mInnerRect;
    /**
     * 视频所在的显示区域
     */
    private final int mId;

    private String mVideoSource;

    /**
     * 多段拼接的video文件名，不包含后缀
     */
    private String mUnionFileName;
    /**
     * 视频解码在Opengl中对应的TextureView索引值
     */
    private int mViewIndex = -1;
    /**
     * 是否针对实时合成进行对焦
     */
    private boolean mFocus;
    /**
     * 是否在合成区域占满屏幕
     */
    private boolean mFullSize;
    /**
     * 录制视频的播放进度
     */
    private long mPlayDuration = -1;
    /**
     * 是否需要下在视频
     */
    private boolean mNeedDownloadVideo;
    /**
     * 当前分屏视频在合成下所占的音量大小
     */
    private float mVolume;
    /**
     * 当前分屏录制是否已发生修改
     */
    private boolean mHasRecordChange;

    /**
     * 是否达到录制最大时长
     */
    private boolean mRecordUpperLimit;

    /**
     * 视频类型
     */
    private int mVideoType;

    /**
     * 滤镜索引
     */
    private int mFilterIndex;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field in one method without the other shifts every later read.
     */
    protected ScreenInfo(Parcel in) {
        mRecordFiles = in.createTypedArrayList(RecordFileInfo.CREATOR);
        mInnerRect = in.readParcelable(ViewPort.class.getClassLoader());
        mId = in.readInt();
        mVideoSource = in.readString();
        mUnionFileName = in.readString();
        mViewIndex = in.readInt();
        mFocus = in.readByte() != 0;
        mFullSize = in.readByte() != 0;
        mPlayDuration = in.readLong();
        mNeedDownloadVideo = in.readByte() != 0;
        mVolume = in.readFloat();
        mHasRecordChange = in.readByte() != 0;
        mRecordUpperLimit = in.readByte() != 0;
        mVideoType = in.readInt();
        mFilterIndex = in.readInt();
    }

    public static final Creator<ScreenInfo> CREATOR = new Creator<ScreenInfo>() {
        @Override
        public ScreenInfo createFromParcel(Parcel in) {
            return new ScreenInfo(in);
        }

        @Override
        public ScreenInfo[] newArray(int size) {
            return new ScreenInfo[size];
        }
    };

    public ScreenInfo(ViewPort rect, String videoSource, int id, boolean needDownload) {
        mRecordFiles = new ArrayList<>();
        mInnerRect = rect;
        mVideoSource = videoSource;
        mId = id;
        mNeedDownloadVideo = needDownload;
        mVolume = rect.getVoicePercent();

        // A type of 0 with a non-null source becomes VIDEO_TYPE_EXTEND. A record type copies the
        // viewport's parts and sums their durations, so parts of 2000 and 3500 ms give
        // mPlayDuration 5500. With no parts it stays -1.
        mVideoType = rect.videoType;
        if (mVideoType == 0) {
            if (videoSource != null) {
                mVideoType = VIDEO_TYPE_EXTEND;
            }
        } else if (mVideoType == VIDEO_TYPE_RECORD) {
            if (rect.recordFileInfos != null && rect.recordFileInfos.size() > 0) {
                mRecordFiles.addAll(rect.recordFileInfos);
                RecordPartDao.insertRecordParts(mId, rect.recordFileInfos);
                mPlayDuration = 0;
                for (RecordFileInfo info : mRecordFiles) {
                    mPlayDuration += info.getDuration();
                }
            }
        }
        // Runs for every type, after the parts have been inserted, so the cell record carries the
        // type and duration worked out above.
        RecordPartDao.insertScreenRecord(this);
    }

    public ScreenInfo(ViewPort rect, String videoSource, int id) {
        this(rect, videoSource, id, false);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mRecordFiles);
        dest.writeParcelable(mInnerRect, flags);
        dest.writeInt(mId);
        dest.writeString(mVideoSource);
        dest.writeString(mUnionFileName);
        dest.writeInt(mViewIndex);
        dest.writeByte((byte) (mFocus ? 1 : 0));
        dest.writeByte((byte) (mFullSize ? 1 : 0));
        dest.writeLong(mPlayDuration);
        dest.writeByte((byte) (mNeedDownloadVideo ? 1 : 0));
        dest.writeFloat(mVolume);
        dest.writeByte((byte) (mHasRecordChange ? 1 : 0));
        dest.writeByte((byte) (mRecordUpperLimit ? 1 : 0));
        dest.writeInt(mVideoType);
        dest.writeInt(mFilterIndex);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ViewPort getInnerRect() {
        return mInnerRect;
    }

    public String getPlaySource() {
        return mVideoSource;
    }

    public int getViewIndex() {
        return mViewIndex;
    }

    public void bindViewIndex(int index) {
        mViewIndex = index;
    }

    public void setUnionFileName(String unionFileName) {
        this.mUnionFileName = unionFileName;
    }

    /**
     * 录制一个新视频，添加一个段视频
     *
     * @return 录制视频模型
     */
    public final RecordFileInfo getRecordFile() {
        // The new part's index is one-based and one past the current count, so the first part gets
        // 1 and the third gets 3. The lock on mRecordFiles is held only for the count and for the
        // add, not during the DAO call.
        int index;
        synchronized (mRecordFiles) {
            index = mRecordFiles.size() + 1;
        }
        RecordFileInfo info = RecordPartDao.insertRecordPart(mUnionFileName, mId, index);
        synchronized (mRecordFiles) {
            mRecordFiles.add(info);
            mHasRecordChange = true;
        }
        // A cell with no video becomes a record cell on its first part. Any other type is left
        // unchanged.
        if (mVideoType == 0) {
            mVideoType = VIDEO_TYPE_RECORD;
            RecordPartDao.updateScreenRecord(this);
        }
        return info;
    }

    public final int getRecordSize() {
        synchronized (mRecordFiles) {
            return mRecordFiles.size();
        }
    }

    public final RecordFileInfo getRecordFile(int index) {
        synchronized (mRecordFiles) {
            return mRecordFiles.get(index);
        }
    }

    /**
     * 获取拼接输出的视频路径
     *
     * @return 拼接视频路径
     */
    public final String getMixRecordFile() {
        // Joins the union name and cell id, so a union name "abc" with id 3 gives "abc_id_3",
        // which AppConfig.generatePath turns into a path.
        return AppConfig.getInstance().generatePath(String.format(Locale.getDefault(), "%s_id_%d", mUnionFileName, mId));
    }

    /**
     * 拼接文件完成后，置换预览的视频
     */
    public final synchronized void swapRecordToPreview() {
        // The source is switched to the mixed file only if that file exists. The change flag is
        // cleared and the type set to record either way.
        String mixPath = getMixRecordFile();
        if (new File(mixPath).exists()) {
            mVideoSource = mixPath;
        }
        mHasRecordChange = false;
        mVideoType = VIDEO_TYPE_RECORD;
        RecordPartDao.updateScreenRecord(this);
    }

    /**
     * 是否是实时合成的焦点区域
     *
     * @return true -> 是
     */
    public boolean isFocus() {
        return mFocus;
    }

    /**
     * 设置当前视屏区域是否是实时合成对焦区域
     *
     * @param focus true -> 是焦点区域
     */
    public void setFocus(boolean focus) {
        mFocus = focus;
    }

    /**
     * 是否以全屏幕尺寸展示
     *
     * @return true -> 是
     */
    public boolean isFullSize() {
        return mFullSize;
    }

    /**
     * 设置当前合成区域是否为最大尺寸
     *
     * @param isFull true -> 是
     */
    public void setFullSize(boolean isFull) {
        mFullSize = isFull;
    }

    /**
     * 清空播放源，相当于置空合成资源
     */
    public void clearPlaySource() {
        if (mVideoSource != null && mVideoType != VIDEO_TYPE_EXTEND) {
            File file = new File(mVideoSource);
            // Files whose grandparent directory is the resource root are kept. Any other
            // non-extended source file is deleted.
            if (!file.getParentFile().getParent().equals(AppConfig.getInstance().getResourceRootDir())) {
                FileUtils2.deleteFile(file);
            }
        }
        // The duration and type reset to "no video" only when no record parts remain. With parts
        // left, they keep their values even though the source is cleared.
        if (getRecordSize() == 0) {
            mPlayDuration = -1;
            mVideoType = 0;
        }
        mVideoSource = null;
        RecordPartDao.updateScreenRecord(this);
    }

    /**
     * 获取视频的时长
     *
     * @return ms
     */
    public long getPlayDuration() {
        return mPlayDuration;
    }

    /**
     * 设置视频时长
     *
     * @param duration ms
     */
    public void setPlayDuration(long duration) {
        mPlayDuration = duration;
    }

    /**
     * 适配视频的段
     *
     * @param increment 增长的分段时长
     */
    public void syncPartPosition(long increment) {
        // Grows only the last part and stores that part's new duration under its index. It does
        // nothing when there are no parts, and mPlayDuration is not changed here.
        RecordFileInfo info = null;
        synchronized (mRecordFiles) {
            int index = mRecordFiles.size() - 1;
            if (index >= 0) {
                info = mRecordFiles.get(index);
            }
        }
        if (info != null) {
            info.syncIncrementPosition(increment);
            RecordPartDao.updateRecordDuration(mId, info.getIndex(), info.getDuration());
        }
    }

    /**
     * 是否需要下载视频
     *
     * @return true -> 是
     */
    public boolean isNeedLoadVideo() {
        return mNeedDownloadVideo;
    }

    /**
     * 清空是否需要加载视频标志位
     */
    public void clearNeedLoadVideo() {
        mNeedDownloadVideo = false;
    }

    /**
     * 获取分屏的唯一ID
     *
     * @return id
     */
    public int getId() {
        return mId;
    }

    /**
     * 设置扩展拍模式
     *
     * @param videoSource 播放源
     * @param isLocal     true -> local video
     */
    public void setExtendPlaySource(String videoSource, boolean isLocal) {
        mVideoSource = videoSource;
        // -1 marks the duration as unknown for the new source. The upper-limit flag is cleared so
        // recording is no longer treated as capped.
        mPlayDuration = -1;
        mRecordUpperLimit = false;
        if (isLocal) {
            mVideoType = VIDEO_TYPE_LOCAL;
        } else {
            mVideoType = VIDEO_TYPE_EXTEND;
        }
        RecordPartDao.updateScreenRecord(this);
    }

    /**
     * 分屏声音大小
     *
     * @return 0-1
     */
    public float getVolume() {
        return mVolume;
    }

    /**
     * 设置分屏音量
     *
     * @param volume 0-1
     */
    public void setVolume(float volume) {
        mVolume = volume;
    }

    /**
     * 删除当前分屏中最后时长
     */
    public void deleteRecordPart() {
        RecordFileInfo info = null;
        synchronized (mRecordFiles) {
            int index = mRecordFiles.size() - 1;
            if (index >= 0) {
                info = mRecordFiles.remove(index);
            }
        }
        if (info != null) {
            // Subtracts the removed part's length and floors the total at 0, so a total of 5000
            // after removing a 6000 ms part becomes 0, not -1000.
            mPlayDuration -= info.getDuration();
            if (mPlayDuration < 0) {
                mPlayDuration = 0;
            }
            RecordPartDao.deleteRecordPart(mId, info.getIndex());
        }
        mRecordUpperLimit = false;
        // The cell counts as changed while any part remains. Only once the last part is gone does
        // the type go back to 0 and the cell record get updated.
        mHasRecordChange = getRecordSize() > 0;
        if (!mHasRecordChange) {
            mVideoType = 0;
            RecordPartDao.updateScreenRecord(this);
        }
    }

    /**
     * 当前分屏中是否发生修改，录制视频或者删除视频
     *
     * @return true -> 发生修改
     */
    public boolean hasRecordChange() {
        return mHasRecordChange;
    }

    /**
     * 当前分屏是否存在录制的视频并大于指定最小值
     *
     * @param recordDurationLimit 最小时长 ms
     * @return true -> 存在，且大于当前约束值 ms
     */
    public boolean hasValidRecord(long recordDurationLimit) {
        // An unknown duration of -1 fails any limit of 0 or more. A limit of 3000 fails at 2999
        // and passes at 3000.
        return Math.round(mPlayDuration) >= recordDurationLimit;
    }

    public boolean isExtVideo() {
        return mVideoType == VIDEO_TYPE_EXTEND;
    }

    public boolean isLocalVideo() {
        return mVideoType == VIDEO_TYPE_LOCAL;
    }

    public int getVideoType() {
        return mVideoType;
    }

    public void setRecordUpperLimit() {
        mRecordUpperLimit = true;
    }

    public boolean isRecordUpperLimit() {
        return mRecordUpperLimit;
    }

    public ArrayList<RecordFileInfo> getRecordFiles() {
        // Returns a new list, so callers can add or remove entries without touching the internal
        // list. The RecordFileInfo objects themselves are shared.
        return new ArrayList<>(mRecordFiles);
    }

    public void bindFilterIndex(int filterIndex) {
        mFilterIndex = filterIndex;
    }

    public int getFilterIndex() {
        return mFilterIndex;
    }

    /**
     * 获取分屏中分段录制视频的百分点
     *
     * @return 录制点
     */
    public List<Integer> getRecordPoint() {
        // Each point is the running total of part durations as a truncated percentage of the
        // recorder's maximum. With a 60000 ms maximum and parts of 15000 and 30000 ms, the points
        // are 25 and 75.
        long unit = PreviewRecorder.getInstance().getMaxDuration();
        List<Integer> recordPoint = new ArrayList<>();
        long currentDuration = 0;
        for (RecordFileInfo info : mRecordFiles) {
            currentDuration += info.getDuration();
            recordPoint.add((int) (currentDuration * 100f / unit));
        }
        return recordPoint;
    }

    /**
     * 获取主分屏录制时长的百分点
     *
     * @return 百分比
     */
    public int getRecordProgress() {
        long max = PreviewRecorder.getInstance().getMaxDuration();
        // Truncates toward zero, so 45000 of 60000 ms gives 75, and an unknown duration of -1
        // gives 0.
        return (int) ((float) mPlayDuration * 100 / max);
    }
}
