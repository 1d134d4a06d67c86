package com.zaltatro.task.project;

import com.zaltatro.task.Task;
import com.zaltatro.task.TaskListener;
import com.zaltatro.task.TaskScheduler;

/**
 * A named set of tasks run group by group (TaskScheduler) with a builder-style setup. start()
 * runs the project on the calling thread; the groups are rebuilt first when asked (rebuild) or
 * when a restart was requested.
 */
public class TaskProject extends TaskScheduler {

    private TaskBlockListener blockListener;
    private boolean restart;
    private boolean rebuild = true;

    public TaskProject(String name) {
        super(name);
    }

    public TaskProject add(Task task, int groupId) {
        addTask(task, groupId);
        return this;
    }

    public TaskProject add(Task task, int groupId, int order) {
        addTask(task, groupId, order);
        return this;
    }

    public void setBlockListener(TaskBlockListener listener) {
        this.blockListener = listener;
    }

    /** Asks the next start() to rebuild the groups and run every task again. */
    public void setRestart(boolean restart) {
        this.restart = restart;
    }

    public void setRebuild(boolean rebuild) {
        this.rebuild = rebuild;
    }

    @Override
    public void start() {
        if (rebuild || restart) {
            super.start();
        }
        restart = false;
        execute();
    }

    /** Runs the project again after it stopped, from the groups already built. */
    public void next() {
        execute();
    }

    /** True when the last run stopped on a failed task, the case the block listener is told of. */
    public boolean isBlocked() {
        return isFailed() && isInterrupted();
    }

    public boolean hasFailedTask() {
        return isFailed();
    }

    @Override
    public void onTaskEnd(Task task, boolean success) {
        super.onTaskEnd(task, success);
        if (!success && isInterrupted() && blockListener != null) {
            blockListener.onTaskBlock(task);
        }
    }
}
