package com.dalvotix.client.videorecord.upload.a;

import android.graphics.Bitmap;

import d.d_2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import okhttp3.ac;
import okhttp3.w;
import okhttp3.x;

public class BitmapRequestBody  extends ac {

    ByteArrayOutputStream byteArrayOutputStream;

    public BitmapRequestBody(Bitmap bmp) {
        byteArrayOutputStream=new ByteArrayOutputStream();
        // The bitmap is encoded to PNG once, here, so contentLength and every writeTo use the same
        // bytes. PNG is lossless, so the quality value 100 has no effect.
        bmp.compress(Bitmap.CompressFormat.PNG,100,byteArrayOutputStream);
    }

    @Override
    public long contentLength() throws IOException {
        return byteArrayOutputStream.size();
    }

    @Override
    public w contentType() {
        return x.e;
    }

    @Override
    public void writeTo(d_2 sink) throws IOException {
        sink.c(byteArrayOutputStream.toByteArray());
    }

}
