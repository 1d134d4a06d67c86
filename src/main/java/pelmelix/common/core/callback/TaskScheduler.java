/*
 * Contract for posting a Runnable under a task name, returning a boolean.
 */
package pelmelix.common.core.callback;

import sdk.SdkMark;

@SdkMark(code = 58)
public interface TaskScheduler {
    boolean post(Runnable runnable, String taskName);
}
