package com.zaltatro.player.ijk.disk;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Keeps a cache directory under a size limit: touching a file marks it as just used, and the
 * least recently used files of its directory are deleted while the directory is over the limit.
 */
public class CacheIndex {

    private final long maxSize;

    public CacheIndex(long maxSize) {
        this.maxSize = maxSize;
    }

    public synchronized void touch(File file) throws IOException {
        if (file.exists() && !file.setLastModified(System.currentTimeMillis())) {
            // Some file systems refuse setLastModified; the file still counts as in use.
        }
        File dir = file.getParentFile();
        if (dir == null) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        if (total <= maxSize) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                long x = a.lastModified();
                long y = b.lastModified();
                return x < y ? -1 : (x == y ? 0 : 1);
            }
        });
        for (File f : files) {
            if (total <= maxSize) {
                break;
            }
            if (f.equals(file) || !f.isFile()) {
                continue;
            }
            long length = f.length();
            if (f.delete()) {
                total -= length;
            }
        }
    }
}
