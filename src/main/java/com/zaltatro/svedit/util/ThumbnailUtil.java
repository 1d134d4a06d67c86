/*
 * Captures video frames and writes them out as JPEG covers. A frame comes from VideoSnapshot at a
 * given time or, when that yields nothing, from MediaMetadataRetriever. compressBitmap then
 * re-encodes the frame toward a byte budget before it is written to the output path, and the
 * temporary snapshot path is deleted afterwards. Helpers also build a unique cover file name and
 * ask the media scanner to index a file.
 */
package com.zaltatro.svedit.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.VideoSnapshot;
import com.zaltatro.svcommon.svedit.paths.SvEditPaths;
import com.zaltatro.svcommon.utils.FileUtils2;
import com.zaltatro.svcommon.utils.KGSvLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.util.UUID;

/**
 * 图片处理类
 */

public class ThumbnailUtil {

    /**
     * A single shared lock, so only one compression runs at a time across threads.
     */
    private static final Object lock = new Object();

    private static Object getLock() {
        return lock;
    }

    /**
     * 压缩bitmap
     */
    public static ByteArrayOutputStream compressBitmap(Bitmap bitmap, int targetSize, int decodeQuality) {
        // First encodes at quality 100. Then, while the output is at least targetSize and quality
        // is at least 50, it decodes the last JPEG and re-encodes it, shrinking quality by
        // decodeQuality/100 each round. Starting at 90, the rounds use 90, 81, 72, 64, 57 and 51,
        // because the int is truncated each time. Starting below 50, no round runs and the
        // quality-100 output is returned whatever its size.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        float ratio = 1.0f * decodeQuality / 100;
        int quality = decodeQuality;
        KGSvLog.d("ImageUtils", "bitmap target size -->" + targetSize + ". decode quality-->" + quality);
        synchronized (getLock()) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            while (baos.size() >= targetSize && quality >= 50) {
                KGSvLog.d("ImageUtils", "compress: quality=" + quality);
                KGSvLog.d("ImageUtils", "bitmap's size is too large[" + baos.size() + "], compression is necessary.");
                Bitmap rotatedBitmap = decodeBytes(baos.toByteArray());
                baos.reset();
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                quality *= ratio;
            }
            KGSvLog.d("ImageUtils", "compressed bitmap size is " + baos.size());
        }
        // The input bitmap is recycled here, so callers must not use it after this call.
        bitmap.recycle();
        return baos;
    }

    private static Bitmap decodeBytes(byte[] datas) {
        return BitmapFactory.decodeByteArray(datas, 0, datas.length);
    }

    /**
     * 取视频缩略图
     */
    public static Bitmap getVideoThumbnail(String videoPath, int type, long scaleStartTime) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // getFrameAtTime takes microseconds, so the millisecond time is multiplied by 1000;
            // any failure is logged and leaves the bitmap null.
            bitmap = retriever.getFrameAtTime(scaleStartTime * 1000);
        } catch (IllegalArgumentException e) {
            KGSvLog.d("ImageUtils", "getVideoThumbnail: IllegalArgumentException" + e.getMessage());
        } catch (RuntimeException e) {
            KGSvLog.d("ImageUtils", "getVideoThumbnail: RuntimeException" + e.getMessage());
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException | IOException e) {
                KGSvLog.d("ImageUtils", "getVideoThumbnail: finally-RuntimeException" + e.getMessage());
            }
        }
        if (bitmap == null) {
            return null;
        }

        // MINI_KIND scales the frame so its longer side is at most 512, so 1920x1080 becomes
        // 512x288. MICRO_KIND center-crops it to 140x140 and recycles the frame. Any other type,
        // such as 0, returns the frame at full size.
        if (type == MediaStore.Images.Thumbnails.MINI_KIND) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int max = Math.max(w, h);
            if (max > 512) {
                float scale = 512f / max;
                w = Math.round(scale * w);
                h = Math.round(scale * h);
                //使用滤波处理
                bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
            }

        } else if (type == MediaStore.Images.Thumbnails.MICRO_KIND) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, 140, 140, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }

    /**
     * 生成封面
     */
    public static boolean saveCover(String inputFile, String out, long drawScreenTimeMs) {
        KGSvLog.d("makeCover...");
        Bitmap b = null;
        ByteArrayOutputStream bos = null;
        FileOutputStream output = null;

        File coverDir = new File(SvEditPaths.coverDir);
        if (!coverDir.exists()) {
            coverDir.mkdirs();
        }

        // The temp path is the input path with the current time and ".jpeg" appended, so it lands
        // beside the input file.
        String coverTempPath = inputFile + System.currentTimeMillis() + ".jpeg";
        VideoSnapshot videoSnapshot = new VideoSnapshot(inputFile, coverTempPath, 0);
        try {
            //渲染
            b = videoSnapshot.setMediaTime((int) drawScreenTimeMs);
            // When VideoSnapshot yields no frame, type 0 fetches a full-size frame from
            // MediaMetadataRetriever instead.
            if (b == null) {
                //兼容逻辑
                b = ThumbnailUtil.getVideoThumbnail(inputFile, 0, drawScreenTimeMs);
            }
            if (b != null) {
                output = new FileOutputStream(out);
                // Compresses toward 150 KB, starting at quality 90.
                bos = compressBitmap(b, 150 * 1024, 90);
                bos.writeTo(output);
                bos.flush();
            }
            KGSvLog.e("makeCover complete" + " bitmap = " + b);
            // Returns true only if a frame was found and the output file exists. The finally block
            // still runs first, closing the streams and deleting the temp file, and any exception
            // yields false.
            return b != null && FileUtils2.exists2(out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                if (bos != null) {
                    bos.close();
                }
                if (FileUtils2.exists2(coverTempPath)) {
                    FileUtils2.deleteFile(coverTempPath);
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * 生成封面
     */
    public static Bitmap createCoverBitmap(String inputFile, String out, long drawScreenTimeMs) {

        // Captures the frame the same way saveCover does, but returns the image decoded from the
        // bytes written to out, so it matches the saved file. Returns null when no frame is found
        // or on any exception.
        KGSvLog.d("makeCover...");

        FileOutputStream output = null;
        ByteArrayOutputStream bos = null;

        File coverDir = new File(SvEditPaths.coverDir);
        if (!coverDir.exists()) {
            coverDir.mkdirs();
        }

        String coverTempPath = inputFile + System.currentTimeMillis() + ".jpeg";
        VideoSnapshot videoSnapshot = new VideoSnapshot(inputFile, coverTempPath, 0);
        try {
            //渲染
            Bitmap b = videoSnapshot.setMediaTime((int) drawScreenTimeMs);
            if (b == null) {
                //兼容逻辑
                b = ThumbnailUtil.getVideoThumbnail(inputFile, 0, drawScreenTimeMs);
            }
            if (b == null) {
                return null;
            }
            output = new FileOutputStream(out);
            // With a starting quality of 45 the compress loop never runs, so out holds the
            // quality-100 JPEG.
            bos = ThumbnailUtil.compressBitmap(b, 3 * 1024, 45);
            bos.writeTo(output);
            bos.flush();

            ByteArrayInputStream inputStream = new ByteArrayInputStream(bos.toByteArray());
            return BitmapFactory.decodeStream(inputStream, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                if (bos != null) {
                    bos.close();
                }
                if (FileUtils2.exists2(coverTempPath)) {
                    FileUtils2.deleteFile(coverTempPath);
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Creates the cover directory if needed and names the file with a random UUID, so separate
     * calls do not collide.
     */
    public static String newCoverFilePath() {
        FileUtils2.createDir(SvEditPaths.coverDir);
        return SvEditPaths.coverDir + UUID.randomUUID().toString() + ".jpg";
    }


    /**
     * 通知图库
     */
    public static void scanMediaFile(String filePath) {
        // Broadcasts a media scanner request for the file so the gallery can index it, using the
        // context from SvEnvInnerManager.
        Uri uri = Uri.fromFile(new File(filePath));
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        SvEnvInnerManager.getInstance().getContext().sendBroadcast(intent);
    }
}
