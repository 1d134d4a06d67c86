/*
 * Lazily creates a single TaskRunner with double-checked locking. Every posted Runnable and its
 * name go straight to ThreadService.execute.
 */
package dualsim.internal;

import sdk.SdkMark;
import pelmelix.common.core.callback.TaskScheduler;

/**
 * Task scheduler that hands {@link Runnable} jobs to the SDK's {@link ThreadService}.
 */
@SdkMark(code = 58)
public class TaskRunner implements TaskScheduler {

    static {
        sdk.PlainHelloAlt.printHello();
    }

    private static volatile TaskRunner instance = null;

    private TaskRunner() {
    }

    public static TaskRunner getInstance() {
        if (instance == null) {
            synchronized (TaskRunner.class) {
                if (instance == null) {
                    instance = new TaskRunner();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean post(Runnable task, String name) {
        // The result is whatever ThreadService.execute reports; nothing is checked here.
        return ServiceLocator.get(ThreadService.class).execute(task, name);
    }
}
