package com.zaltatro.player.cache;

import com.zaltatro.framework.component.debug.KGLog;

import java.io.IOException;

/**
 * Serves reads of a remote file from its disk cache. A background thread downloads the file
 * into the cache from where the cache ends; a read waits until the bytes it asks for are cached.
 * A read far beyond the cached part (a player looking at the end of the file) is answered
 * straight from the server instead.
 */
class ProxyCache {

    private static final String TAG = "ProxyCache";
    /** Reads starting this far beyond the cached part go to the server directly. */
    private static final long FAR_AHEAD = 2 * 1024 * 1024;
    private static final long WAIT_MS = 1000;

    private final RemoteSource source;
    private final CacheFile cache;
    private final Object lock = new Object();

    private Thread downloadThread;
    private volatile boolean stopped;
    private volatile boolean released;
    private volatile IOException error;

    ProxyCache(RemoteSource source, CacheFile cache) {
        this.source = source;
        this.cache = cache;
    }

    /**
     * Reads up to size bytes at position into buffer; returns the count, or -1 at the end of the
     * file.
     */
    public int readAt(byte[] buffer, long position, int size) throws IOException {
        if (released) {
            throw new IOException("cache released");
        }
        long total = getLength();
        if (total > 0 && position >= total) {
            return -1;
        }
        if (!cache.isComplete() && position > cache.getCachedLength() + FAR_AHEAD) {
            byte[] tail = new byte[size];
            int count = source.readTailFromServer(tail, position);
            System.arraycopy(tail, 0, buffer, 0, Math.max(count, 0));
            return count;
        }
        long want = position + size;
        if (total > 0 && want > total) {
            want = total;
        }
        synchronized (lock) {
            while (!cache.isComplete() && cache.getCachedLength() < want) {
                if (error != null) {
                    IOException e = error;
                    error = null;
                    throw e;
                }
                if (stopped || released) {
                    throw new IOException("cache interrupted");
                }
                startDownload();
                try {
                    lock.wait(WAIT_MS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IOException("read interrupted", e);
                }
            }
        }
        return cache.readAt(buffer, position, (int) Math.min(size, Math.max(0, want - position)));
    }

    /** Total length of the file, or a negative value while it is not known. */
    public long getLength() throws IOException {
        long length = cache.getLength();
        if (length > 0) {
            return length;
        }
        long remote = source.getContentLength();
        return remote == Integer.MAX_VALUE ? -1 : remote;
    }

    private synchronized void startDownload() {
        if (downloadThread != null && downloadThread.isAlive()) {
            return;
        }
        stopped = false;
        downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }, "ProxyCache-download");
        downloadThread.start();
    }

    private void download() {
        try {
            long offset = cache.getCachedLength();
            source.open(offset);
            long contentLength = source.getContentLength();
            if (cache.getLength() <= 0 && contentLength != Integer.MAX_VALUE) {
                cache.truncate(contentLength);
                offset = 0;
            }
            byte[] chunk = new byte[8192];
            int n;
            while (!stopped && !released && (n = source.read(chunk)) > 0) {
                cache.writeAt(chunk, n);
                offset += n;
                cache.writeFooter(offset);
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        } catch (IOException e) {
            KGLog.d(TAG, "download failed: " + e);
            error = e;
        } finally {
            source.closeStream();
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    /** Stops the download; waiting reads fail. */
    public void interrupt() {
        stopped = true;
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    public void release() {
        released = true;
        interrupt();
        source.closeStream();
        source.clearTail();
        cache.close();
    }

    public boolean isReleased() {
        return released;
    }
}
