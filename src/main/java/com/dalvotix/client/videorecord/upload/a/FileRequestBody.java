/*
 * Streams the byte array held in a FileAccessI.Detail into an OkHttp sink in chunks of up to 2048
 * bytes, reporting a percentage to the optional upload listener after each chunk and once more at
 * the end. The reported length comes from fileDetail.length, while the bytes written come from
 * fileDetail.b. Progress is measured against that length plus the constructor's offset, so one
 * body can cover only part of a larger total. Each writeTo call starts again from the first byte,
 * so the body can be written more than once.
 */
package com.dalvotix.client.videorecord.upload.a;

import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.upload.provider.FileAccessI;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class FileRequestBody extends RequestBody {
    private ByteArrayInputStream inputStream;
    private FileAccessI.Detail fileDetail;
    /**
     * Added to the content length to form the progress total, so the percentage for this body
     * never reaches 100 when offset is positive.
     */
    private int offset;
    private KGHttpClient.IUploadListener listener;

    public FileRequestBody(FileAccessI.Detail fileDetail, int offset, KGHttpClient.IUploadListener listener) {
        this.fileDetail = fileDetail;
        this.offset = offset;
        this.listener = listener;
        // The stream is created here and again at the start of each writeTo call, so every call
        // reads the data from the start.
        inputStream = new ByteArrayInputStream(fileDetail.b);
    }

    @Override
    public long contentLength() throws IOException {
        return fileDetail.length;
    }

    @Override
    public MediaType contentType() {
        return MultipartBody.FORM;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {

        try {
            inputStream = new ByteArrayInputStream(fileDetail.b);
            Source source = Okio.source(inputStream);
            long read = 0;
            Buffer c= new Buffer();//每次写入sink的有大小
            long writeCount = 0;
            long length = contentLength();
            // Okio's source.read returns -1 at the end of the array; each pass moves at most 2048
            // bytes into the buffer, and sink.write then drains exactly that many.
            while ((read = source.read(c, 2048)) != -1) {
                //不断读取Buffer,并将读取到的内容写入sink
                sink.write(c, read);
                writeCount += read;
                //刷新上传进度
                if (listener != null) {
                    listener.onProgressChanged(computeProgress(writeCount, length + offset));
                }
            }
            // Reports the final value once more so the listener hears a result even when the array
            // is empty and the loop never runs; in that case it gets 0.
            if (listener != null) {
                listener.onProgressChanged(computeProgress(writeCount, length + offset));
            }

        } catch (IOException e) {
            // A failure during the copy is printed and rethrown, so the caller sees the error.
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Turns a byte count into a whole percentage clamped to 100, returning 0 when total is zero or
     * negative. Example: 1024 bytes written, length 2048 and offset 2048 give total 4096, and 1024
     * / 4096 * 100 gives 25.
     */
    private int computeProgress(long readCount, long total) {
        int progress = 0;
        if (total > 0) {
            progress = (int) ((float) readCount / total * 100);
            if (progress > 100) {
                progress = 100;
            }
        }
        return progress;
    }
}
