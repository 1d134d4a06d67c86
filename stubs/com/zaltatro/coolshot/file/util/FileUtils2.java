// Stands in for the embedded video-trimmer library's background executor: tasks run on one worker thread, grouped by id, and deleteFiles cancels a group.
package com.zaltatro.coolshot.file.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class FileUtils2 {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Map<String, List<Future<?>>> TASKS = new HashMap<>();

    public static synchronized void execute(String id, Runnable task) {
        List<Future<?>> futures = TASKS.get(id);
        if (futures == null) {
            futures = new ArrayList<>();
            TASKS.put(id, futures);
        }
        futures.add(EXECUTOR.submit(task));
    }

    /**
     * Cancels the tasks of the group that have not finished. mayInterrupt also interrupts a
     * running one.
     */
    public static synchronized void deleteFiles(String id, boolean mayInterrupt) {
        List<Future<?>> futures = TASKS.remove(id);
        if (futures != null) {
            for (Future<?> future : futures) {
                future.cancel(mayInterrupt);
            }
        }
    }
}
