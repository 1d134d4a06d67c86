/*
 * Uploads files either in dynamically sized chunks followed by a completion request, or as a
 * single image request. Status changes go on the BaseUpload and events go to the listener
 * inherited from AbsUploadEngine. In chunk mode, the first chunk size comes from the network type,
 * and each later size comes from the measured time of the last chunk and the media bitrate read
 * with ffprobe. All requests run inside dispatchUpload, and onComplete is sent on every path
 * except a cancel inside the chunk loop.
 */
package com.zaltatro.upload.uploadImpl;

import android.content.Context;

import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.shortvideo.media.base.api.FfprobeApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;
import com.zaltatro.svcommon.utils.FlingHelper;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svcommon.utils.NetworkUtils;
import com.zaltatro.upload.listener.UploadListener;
import com.zaltatro.upload.protocol.ChunkUploadProtocol;
import com.zaltatro.upload.protocol.ImageUploadProtocol;
import com.zaltatro.upload.protocol.UploadCompleteProtocol;
import com.zaltatro.upload.model.AbsUploadEngine;
import com.zaltatro.upload.model.BaseUpload;
import com.zaltatro.upload.uploadImpl.entity.ChunkResponse;
import com.zaltatro.upload.uploadImpl.entity.ImgUploadResponse;
import com.zaltatro.upload.uploadImpl.entity.UploadCompleteResponse;
import com.zaltatro.upload.util.FileDigest;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.atomic.AtomicBoolean;

public class FxUploadEngine extends AbsUploadEngine {
    /**
     * The default chunk when the network type is unmatched, and the base of the 100K case in
     * getChunkSize.
     */
    private static int CHUNK_MIN_SIZE = 20 * 1024; //20K
    private static int CHUNK_MID_SIZE = 40 * 1024; //40K
    /**
     * The cap on the bitrate-based next chunk length.
     */
    private static int CHUNK_MAX_SIZE = 2 * 1024 * 1024; //2M
    private static int FAST_CHUNK_TIME_MS = 1500;
    private static int NORMAL_CHUNK_TIME_MS = 2500;
    private static int SLOW_CHUNK_TIME_MS = 3000;
    private static int VERY_SLOW_CHUNK_TIME_MS = 4000;

    @Override
    public void start(BaseUpload upload) {
        dispatchUpload(upload);
    }

    @Override
    public void remove(BaseUpload upload) {
        removeUpload(upload);
    }

    /**
     * Only raises a flag. The chunk loop checks it before each chunk and the retry condition
     * checks it before each retry, so a chunk request already in flight is not stopped.
     */
    @Override
    public void cancel(BaseUpload upload) {
        if (upload != null) {
            upload.isCancelUpload = true;
        }
    }

    private void dispatchUpload(BaseUpload upload) {
        // Clears any earlier cancel so that a restart of the same upload is not stopped at once.
        upload.isCancelUpload = false;
        if (upload.isChunkUpload) {
            uploadChunked(upload);
        } else {
            uploadImage(upload);
        }
    }

    /**
     * Marks the upload running and uploads the file part by part from offset 0. Each part is
     * retried up to 3 times, and the size of the next part is recomputed after each one. When all
     * parts are in, the completion request is sent with the file's MD5 and the part count. The
     * protocol object is reused for every part.
     */
    private void uploadChunked(BaseUpload upload) {
        ChunkUploadProtocol protocol = new ChunkUploadProtocol(upload);
        protocol.setMaxRetryCount(3);

        final UploadListener listener = getUploadListener();
        upload.runUpload();

        if (listener != null) {
            listener.onStart(upload);
        }

        final long size = upload.size;
        final MediaInfo mediaInfo = FfprobeApi.getMediaInfo(upload.path);
        // With no media info or a non-positive bitrate, 0 is used; then byteRateSize is 0 and each
        // next chunk tries to double, within the cap.
        final int bitrate = (mediaInfo != null && mediaInfo.bit_rate > 0) ? (int) mediaInfo.bit_rate : 0;

        final ChunkParam param = new ChunkParam(size, bitrate);
        RandomAccessFile raf = null;
        final AtomicBoolean isFailed = new AtomicBoolean(false);
        try {

            //上传进度,从 0 开始；
            if (listener != null) {
                listener.onProgress(upload, 0, upload.currentSize);
            }

            // The loop ends when offset reaches the size given at the start; that size comes from
            // upload.size, not from the file length on disk.
            while (param.offset < param.totalLength) {
                // 检查任务是否取消
                if (upload.isCancelUpload) {
                    upload.failedUpload();
                    if (listener != null && !upload.isCancelUpload) {
                        listener.onError(upload, false, "取消上传", 880002);
                        listener.onComplete(upload);
                    }
                    return;
                }

                if (isFailed.get()) {
                    break;
                }

                // Opened once and reused for every chunk and retry, then closed in the finally
                // block.
                if (raf == null) {
                    raf = new RandomAccessFile(upload.path, "r");
                }

                final RandomAccessFile randomAccessFile = raf;
                byte[] bytes = FlingHelper.readBytes(randomAccessFile, param.offset, (int) param.chunkLength); //读取文件
                // The real number of bytes read, which can be less than chunkLength; the offset
                // advances by this value and not by the requested length.
                final long chunkLen = bytes.length;
                // Part numbers start at 1, while chunkIndex starts at 0.
                final int partNumber = param.chunkIndex + 1;
                param.startTime = System.currentTimeMillis(); //记录上传起始时间；
                // The third argument is the end offset of this part; for example, 524288 bytes at
                // offset 0 give 524288.
                protocol.setChunk(bytes, partNumber, param.offset + chunkLen);

                final long sizeCopy = size;
                final long offset = param.offset;
                // On retry the part is reread from the same offset with the length of the first try.
                // Returning false ends the retries, and a cancel always returns false.
                ChunkUploadProtocol.RetryCondition condition = new ChunkUploadProtocol.RetryCondition() {

                    @Override
                    public boolean shouldStop() {
                        try {
                            if (upload.isCancelUpload) {
                                return false;
                            }

                            KGSvLog.d("FxUploadEngine", "onRetry: ");
                            upload.isNetRetry = true;

                            // Sets param.chunkLength, but calcNextChunkLength replaces that value
                            // after the request returns; the bytes sent on retry use chunkLen.
                            final long size = getChunkSize(sizeCopy);
                            param.chunkLength = size;
                            byte[] bytes = FlingHelper.readBytes(randomAccessFile, offset, (int) chunkLen); //读取文件
                            protocol.setChunk(bytes, partNumber,
                                    offset + chunkLen);

                            // 继续执行上传
                            return true;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                };

                ChunkResponse rep = protocol.uploadWithRetry(condition);

                // The measured time covers all retries of this part, since timing starts before
                // uploadWithRetry.
                param.endTime = System.currentTimeMillis();
                long chunkUploadTime = 0;
                if (param.endTime != 0) {
                    chunkUploadTime = (param.endTime - param.startTime); //此次分块上传所耗时长；
                }
                param.chunkUploadTime = chunkUploadTime;

                // Must run before offset advances, since the bitrate calculation uses the
                // remaining length from the current offset.
                param.chunkLength = calcNextChunkLength(param);
                param.totalTime += chunkUploadTime;

                KGSvLog.d("FxUploadEngine", "chunkUpload: new_upload chunkLength = " +
                        param.chunkLength + "  chunkUploadTime = " + chunkUploadTime + "  offset = " +
                        param.offset + "  length = " + chunkLen);

                //重试之外的失败
                if (rep.status != 1) {
                    isFailed.lazySet(true);

                    upload.failedUpload();

                    if (listener != null) {
                        listener.onError(upload, false, "", rep.error_code);
                        listener.onComplete(upload);
                    }

                    return;
                }

                param.offset += chunkLen;
                param.chunkIndex++;
                // For example, offset 524288 of 1048576 gives 50; the clamp keeps the value at or
                // below 100.
                int progress = Math.round(param.offset * 100f / param.totalLength);
                upload.offsetUpload((int) param.offset);
                if (listener != null) {
                    //progress最大值界定到100
                    listener.onProgress(upload, progress > 100 ? 100 : progress, upload.currentSize);
                }
            }
            KGSvLog.d("FxUploadEngine", "chunkUpload -> total upload time : " + param.totalTime + " ms");

        } catch (Exception e) {
            KGSvLog.d("FxUploadEngine", "chunkUpload: errMsg=" + e.getMessage());
            e.printStackTrace();

            upload.failedUpload();

            if (listener != null) {
                listener.onError(upload, false, e.getMessage(), 880002);
                listener.onComplete(upload);
            }
            return;
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException ignored) {
                }
            }
            KGSvLog.d("FxUploadEngine", "chunkUpload: upload2 动态块上传 Complete  isSucceed = " + !isFailed.get() + "  totalTime =" + param.totalTime);
        }

        // Sends the error and complete events when the upload is already marked failed after the
        // loop.
        if (upload.isFailed()) {
            if (listener != null) {
                listener.onError(upload, false, "", 880002);
                listener.onComplete(upload);
            }
            return;
        }

        // If the digest fails, an empty string is sent as the hash.
        String md5Hash = "";
        try {
            md5Hash = FileDigest.getFileDigest(new File(upload.path));
        } catch (Exception e) {
            e.printStackTrace();
        }

        int error = 0;
        // Tries the completion request at most twice; a result of 0 stops early.
        for (int i = 0; i <= 1; i++) {
            // chunkIndex now equals the number of parts uploaded, which is sent as the part count.
            error = completeUpload(upload, md5Hash, param.chunkIndex);
            if (error == 0) {
                break;
            }
        }

        if (error == 0) {
            // Success is reported as onEnqueue, followed by onComplete.
            getUploadListener().onEnqueue(upload);
        } else {
            getUploadListener().onError(upload, false, "", error);
        }

        getUploadListener().onComplete(upload);
    }

    /**
     * Returns 0 on success and stores the server's file name and hash on the upload. Otherwise it
     * returns the server error code, 100 for a null response, or 880002 if an exception is thrown;
     * the upload is marked failed in each failure case.
     */
    private int completeUpload(BaseUpload upload, String md5Hash, int partNumber) {
        try {
            UploadCompleteProtocol completeProtocol = new UploadCompleteProtocol(
                    upload.host,
                    upload.uploadId + "",
                    upload.auth,
                    upload.fileName,
                    partNumber,
                    md5Hash);
            UploadCompleteResponse completeRsp = completeProtocol.complete();
            if (completeRsp != null && completeRsp.getError_code() == 0) {
                upload.successUpload();

                //上传成功,存储上传返回url备用
                upload.link = completeRsp.getData().getXbssfilename();
                upload.hash = completeRsp.getData().getXbsshash();
                return 0;
            } else {
                upload.failedUpload();
                return completeRsp == null ? 100 : completeRsp.getError_code();
            }
        } catch (Exception e) {
            upload.failedUpload();
            return 880002;
        }
    }

    /**
     * Sends the whole file in one request. On success, only link is set, not hash. A null response
     * is reported with code -1, an exception with 880002, and onComplete runs in the finally block
     * on every path.
     */
    private void uploadImage(BaseUpload upload) {
        try {
            ImageUploadProtocol protocol = new ImageUploadProtocol(
                    upload.auth,
                    upload.fileName,
                    upload.extendName,
                    upload.path);
            final ImgUploadResponse rep = protocol.upload();
            if (rep != null && rep.getError_code() == 0) {
                upload.successUpload();
                //上传成功,存储上传返回url备用
                upload.link = rep.getData().getXbssfilename();
                getUploadListener().onEnqueue(upload);
            } else {
                upload.failedUpload();
                getUploadListener().onError(upload, false, "", rep == null ? -1 : rep.getError_code());
            }
        } catch (Exception e) {
            e.printStackTrace();
            upload.failedUpload();
            getUploadListener().onError(upload, false, "上传封面失败", 880002);
        } finally {
            getUploadListener().onComplete(upload);
        }
    }

    /**
     * @return --默认分块大小
     */
    public long getChunkSize(long totalSize) {
        // Network type 0 or 3 gives 524288 bytes, type 2 gives 102400, and any other type gives
        // 20480. The result is capped at totalSize, so a 300000-byte file on type 0 gets one chunk
        // of 300000.
        long chunkLen = CHUNK_MIN_SIZE;
        Context context = SvEnvInnerManager.getInstance().getContext();
        int netWorkType = NetworkUtils.getNetworkType(context);
        switch (netWorkType) {
            case 0:
            case 3:
                chunkLen = 512 * 1024; //固定512k
                break;
            case 2:
                chunkLen = CHUNK_MIN_SIZE * 5; //100k
                break;
            default:
                break;
        }
        return chunkLen <= totalSize ? chunkLen : totalSize;
    }

    /**
     * Mutable state for one chunked upload, shared between the loop, the retry condition and the
     * chunk size calculation.
     */
    class ChunkParam {
        public long totalTime;
        public long chunkUploadTime = 0; //每次块上传耗时
        public long endTime = 0; //分块上传结束时间戳
        public long startTime = 0;
        public long chunkLength = 0;
        public long offset = 0;
        public long totalLength = 0;
        public int chunkIndex = 0;
        /**
         * The media bitrate in bits per second divided by 8 and rounded; for example, 800000 b/s
         * gives 100000 B/s.
         */
        public int byteRate = 0;

        public ChunkParam(long totalLength, int bitrate) {
            this.totalLength = totalLength;
            chunkLength = getChunkSize(totalLength);
            byteRate = Math.round(bitrate / 8f);
            KGSvLog.d("FxUploadEngine", "UploadChunkParam: bitrate=: " + bitrate + " b/s" + ",mByteRate=" + byteRate + " B/s");
        }
    }

    /**
     * The only strategy used by the chunk loop.
     */
    private long calcNextChunkLength(ChunkParam chunkParam) {
        return calcChunkLengthByBitrate(chunkParam);
    }

    private long adjustChunkLength(long chunkUploadTime, long chunkLength, long totalLength,
                                   long offset) {
        long newChunkLen = chunkLength;
        if (chunkUploadTime > 0 && chunkUploadTime <= FAST_CHUNK_TIME_MS) {

            newChunkLen = chunkLength * 2;

        } else if (chunkUploadTime > FAST_CHUNK_TIME_MS &&
                chunkUploadTime <= NORMAL_CHUNK_TIME_MS) {

            newChunkLen = (long) (chunkLength * 1.25);

        } else if (chunkUploadTime > NORMAL_CHUNK_TIME_MS &&
                chunkUploadTime <= SLOW_CHUNK_TIME_MS) {

            // 块长度不变

        } else if (chunkUploadTime > SLOW_CHUNK_TIME_MS &&
                chunkUploadTime <= VERY_SLOW_CHUNK_TIME_MS) {

            newChunkLen = (long) (chunkLength * 0.75);

        } else if (chunkUploadTime > VERY_SLOW_CHUNK_TIME_MS) {

            newChunkLen = getChunkSize(totalLength);
        }
        if (newChunkLen > CHUNK_MAX_SIZE) {
            newChunkLen = CHUNK_MAX_SIZE; //不能超CHUNK_MAX_SIZE
        }
        if (newChunkLen <= CHUNK_MIN_SIZE) {
            newChunkLen = CHUNK_MIN_SIZE; //不能小于CHUNK_MIN_SIZE
        }

        long remain = totalLength - offset;
        if (offset + newChunkLen > totalLength) {
            newChunkLen = remain;
        }
        if (remain - newChunkLen < newChunkLen * 0.5) {
            newChunkLen = remain;
        }
        return newChunkLen;
    }

    /**
     * Computes twice the last chunk minus the bytes of media that play in the time the last chunk
     * took. The result is capped at CHUNK_MAX_SIZE and floored at getChunkSize, then limited to
     * the remaining bytes. Example: 100000 B/s, 524288 bytes in 2000 ms gives 200000, then 1048576
     * - 200000 = 848576, which is above the 524288 floor.
     */
    private long calcChunkLengthByBitrate(ChunkParam chunkParam) {
        long chunkTime = chunkParam.endTime - chunkParam.startTime; //此次分块上传所耗时长；
        if (chunkTime <= 0) {
            chunkTime = 0;
        }

        long oldLen = chunkParam.chunkLength;
        long lastChunkLen = chunkParam.chunkLength;
        long byteRateSize = Math.round(chunkParam.byteRate * chunkTime / 1000f);
        KGSvLog.d("FxUploadEngine", "chunkLengthWithBitrate: " + oldLen + ", lastChunkLen = "
                + lastChunkLen + ",chunkTime = " + chunkTime + "ms byteRateSize =" + byteRateSize);
        // A slow upload of a high-bitrate file can make this negative; the floor from getChunkSize
        // then applies.
        long newChunkLen = lastChunkLen + (lastChunkLen - byteRateSize);
        KGSvLog.d("FxUploadEngine", "chunkLengthWithBitrate: newChunkLen: " + newChunkLen + ",delta size = " + (lastChunkLen - byteRateSize) + ",chunkTime = " + chunkTime + "ms");

        if (newChunkLen > CHUNK_MAX_SIZE) {
            newChunkLen = CHUNK_MAX_SIZE; //不能超CHUNK_MAX_SIZE
        }
        long minLen = getChunkSize(chunkParam.totalLength);
        if (newChunkLen > minLen) {
            minLen = newChunkLen;
        }
        long remain = chunkParam.totalLength - chunkParam.offset;
        if (minLen > remain) {
            minLen = remain;
        }
        // Takes the whole remainder when the leftover would be under half a chunk. Example:
        // 1000000 remaining with 848576 leaves 151424, which is below 424288, so all 1000000 bytes
        // are sent at once.
        if (remain - minLen < minLen * 0.5) {
            minLen = remain;
        }
        return minLen;
    }

}
