/*
 * Deletes files from a cache directory, oldest modification time first, for as long as the
 * subclass's shouldKeep rejects them. Each trim runs on a background thread. The given file is
 * touched first so that its modification time is the newest, which puts it last in the ascending
 * listing of its parent directory. shouldKeep receives running totals of size and count, and these
 * shrink after each successful delete.
 */
package com.zaltatro.sing.cache;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class CacheTrimmer {
    /**
     * With a single thread, trims submitted to one instance queue up and run one at a time in
     * submission order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void trimAsync(File directory) throws IOException {
        executor.submit(new TrimTask(directory));
    }

    private void trimDirectory(File directory) throws IOException {
        // 将要访问的文件的最新时间调整为处理。
        FileUtils2.touch(directory);

        File parentDir = directory.getParentFile();
        // The listing of the parent directory includes the file that was just touched, so that
        // file is offered to shouldKeep last.
        List<File> files = FileUtils2.listSortedFiles(parentDir);
        trimFiles(files);
    }

    private void trimFiles(List<File> files) {
        long totalSize = totalLength(files);
        int totalCount = files.size();
        Iterator<File> iterator = files.iterator();
        while (iterator.hasNext()) {
            File file = iterator.next();
            // The oldest files are asked about first, and the totals reflect deletions made so
            // far. For files of 10, 20 and 30 bytes, deleting the first means the second sees a
            // size of 50 and a count of 2.
            boolean keep = shouldKeep(file, totalSize, totalCount);
            if (!keep) {
                long fileLength = file.length();   //必须放到删除前，否则file.length()返回0
                boolean removed = file.delete();
                // If the delete fails, the totals stay the same, so the file still counts toward
                // later decisions.
                if (removed) {
                    totalCount--;
                    totalSize -= fileLength;
                }
            }
        }
    }

    private long totalLength(List<File> files) {
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        return total;
    }

    /**
     * 判断文件是否应该保存， 子类可以按照传进来的文件数量和总大小来做判断.
     *
     * @param file  将删除的文件
     * @param size  文件总大小
     * @param count 文件数量
     * @return true表示保存， false 表示删除.
     */
    protected abstract boolean shouldKeep(File file, long size, int count);

    private class TrimTask implements Callable<Void> {
        private final File file;

        public TrimTask(File file) {
            this.file = file;
        }

        public Void call() throws Exception {
            return doTrim();
        }

        public Void doTrim() throws Exception {
            trimDirectory(file);
            return null;
        }
    }
}
