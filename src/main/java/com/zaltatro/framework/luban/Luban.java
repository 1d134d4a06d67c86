package com.zaltatro.framework.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks a picture before it is uploaded: {@code Luban.with(context).ignoreBy(kb).get(path)}
 * gives the file itself when it is no bigger than {@code kb} kilobytes, else a JPEG copy in the
 * app's cache, scaled down by powers of two so its longer side stays within 1280 px.
 */
public class Luban {

  private static final int MAX_SIDE = 1280;
  private static final int QUALITY = 80;

  private final Context context;
  private int ignoreKb = 100;

  private Luban(Context context) {
    this.context = context;
  }

  public static Luban with(Context context) {
    return new Luban(context);
  }

  /** Pictures of at most this many kilobytes are left as they are. */
  public Luban ignoreBy(int kb) {
    this.ignoreKb = kb;
    return this;
  }

  private File file;
  private OnCompressListener listener;

  public Luban load(File file) {
    this.file = file;
    return this;
  }

  public Luban setCompressListener(OnCompressListener listener) {
    this.listener = listener;
    return this;
  }

  /** Compresses the loaded file on a background thread; the listener is called on the main thread. */
  public void launch() {
    final Handler main = new Handler(Looper.getMainLooper());
    listener.onStart();
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          final File result = get(file.getAbsolutePath());
          main.post(new Runnable() {
            @Override
            public void run() {
              listener.onSuccess(result);
            }
          });
        } catch (final IOException e) {
          main.post(new Runnable() {
            @Override
            public void run() {
              listener.onError(e);
            }
          });
        }
      }
    }).start();
  }

  /** The picture to upload: the file itself, or its compressed copy. Blocks. */
  public File get(String path) throws IOException {
    File source = new File(path);
    if (!source.isFile()) {
      throw new IOException("no picture at " + path);
    }
    if (source.length() <= ignoreKb * 1024L) {
      return source;
    }
    BitmapFactory.Options bounds = new BitmapFactory.Options();
    bounds.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, bounds);
    int sample = 1;
    while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) {
      sample *= 2;
    }
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inSampleSize = sample;
    Bitmap bitmap = BitmapFactory.decodeFile(path, options);
    if (bitmap == null) {
      return source;
    }
    File dir = new File(context.getCacheDir(), "luban");
    if (!dir.isDirectory() && !dir.mkdirs()) {
      throw new IOException("cannot create " + dir);
    }
    File target = new File(dir, System.currentTimeMillis() + "_" + source.getName() + ".jpg");
    FileOutputStream out = new FileOutputStream(target);
    try {
      bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
    } finally {
      out.close();
      bitmap.recycle();
    }
    return target;
  }
}
