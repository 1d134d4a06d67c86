/*
 * Wraps a bitmap as an OkHttp request body by encoding it to PNG once in the constructor and then
 * serving the held bytes for both the reported length and the written body.
 */
package com.dalvotix.client.videorecord.upload.a;

import android.graphics.Bitmap;

import okio.BufferedSink;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class BitmapRequestBody  extends RequestBody {

    ByteArrayOutputStream byteArrayOutputStream;

    public BitmapRequestBody(Bitmap bmp) {
        byteArrayOutputStream=new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 is ignored by the encoder and the whole
        // encoded image is kept in memory until the body is dropped.
        bmp.compress(Bitmap.CompressFormat.PNG,100,byteArrayOutputStream);
    }

    @Override
    public long contentLength() throws IOException {
        // The length is the encoded byte count, so it matches exactly what writeTo sends.
        return byteArrayOutputStream.size();
    }

    @Override
    public MediaType contentType() {
        // The body is labelled as multipart/form-data rather than as an image type.
        return MultipartBody.FORM;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        sink.write(byteArrayOutputStream.toByteArray());
    }

}
