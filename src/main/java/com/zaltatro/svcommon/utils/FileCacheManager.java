/*
 * Keeps the files of one directory within a byte budget and a file-count budget, and evicts the
 * file with the oldest stamp first. DiskCache records a timestamp for each file in a synchronized
 * map. Its constructor starts a background scan through ThreadPoolManager that adds the files
 * already in the directory to the totals. add() then evicts the oldest entries until the new file
 * fits, and stamps that file with the current time. The totals are atomic counters, so the scan
 * thread and callers update them without a shared lock.
 */
package com.zaltatro.svcommon.utils;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class FileCacheManager {
    private static Map<String, FileCacheManager> instances = new HashMap<String, FileCacheManager>();
    public static class DiskCache {
        protected File cacheDir;
        /**
         * Maps each tracked file to its timestamp, and evictOldest treats the smallest value as
         * the oldest. The synchronized wrapper makes single calls atomic, but iterating needs the
         * explicit lock taken in evictOldest.
         */
        private final Map<File, Long> fileTimes = Collections.synchronizedMap(new HashMap<File, Long>());
        private final long maxSize;
        private final int maxCount;
        /**
         * Running byte and file totals for tracked files, changed by the scan, by add and by
         * evictions.
         */
        private final AtomicLong totalSize;
        private final AtomicInteger totalCount;

        public DiskCache(File cacheDir, long size, int count) {
            this.cacheDir = cacheDir;
            this.maxSize = size;
            this.maxCount = count;
            totalSize = new AtomicLong();
            totalCount = new AtomicInteger();
            // The scan runs asynchronously, so the totals can still be zero when the constructor
            // returns.
            scanExisting();
        }

        public void scanExisting() {
            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    File[] files = cacheDir.listFiles();
                    if (files != null) {
                        long s = 0;
                        int c = 0;
                        for (File f : files) {
                            // Files already in the map are skipped, so a repeated scan does not
                            // count them twice.
                            if (fileTimes.containsKey(f)) {
                                continue;
                            }
                            s += sizeOf(f);
                            c++;
                            fileTimes.put(f, f.lastModified());
                        }
                        totalSize.addAndGet(s);
                        totalCount.addAndGet(c);
                    }
                }
            });

        }

        // Evicts the oldest files until the count and size limits leave room for f
        public void add(File f) {
            // Example: with maxCount 3 and totalCount 3, one file is evicted and the count drops
            // to 2 before the new file is counted.
            while (totalCount.get() + 1 > maxCount) {
                long c = evictOldest();
                totalSize.addAndGet(-c);
                totalCount.addAndGet(-1);
            }
            totalCount.addAndGet(1);
            long s = sizeOf(f);
            // The isEmpty check ends the loop once nothing is left to evict, so a file larger than
            // maxSize is still added.
            while (totalSize.get() + s > maxSize && !fileTimes.isEmpty()) {
                long c = evictOldest();
                totalSize.addAndGet(-c);
            }
            totalSize.addAndGet(s);
            Long now = System.currentTimeMillis();
            // The file and its map entry get the same current time, which makes it the newest
            // entry and the last to be evicted.
            f.setLastModified(now);
            fileTimes.put(f, now);
        }

        public long evictOldest() {
            if (fileTimes.isEmpty()) {
                return 0;
            }
            Set<Map.Entry<File, Long>> entries = fileTimes.entrySet();
            File removeFile = null;
            Long removeTime = null;
            // Iterating the entry set of a synchronizedMap requires holding the map's own lock.
            synchronized (fileTimes) {
                for (Map.Entry<File, Long> entry : entries) {
                    if (removeFile == null) {
                        removeFile = entry.getKey();
                        removeTime = entry.getValue();
                    } else {
                        Long time = entry.getValue();
                        // Uses a strict less-than, so on equal times the first entry met in
                        // iteration stays selected.
                        if (time < removeTime) {
                            removeTime = time;
                            removeFile = entry.getKey();
                        }
                    }
                }
            }
            long size = sizeOf(removeFile);
            if (removeFile != null) {
                // The map entry is removed only when the delete on disk succeeds.
                if (removeFile.delete()) {
                    fileTimes.remove(removeFile);                    
                }
            }
            return size;
        }

        public long sizeOf(File f) {
            return f.length();
        }
    }

}
