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

    public void build() {
        rebuildGroups();
    }

    public void setTaskListener(TaskListener listener) {
        addListener(listener);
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

    @Override
    public void onTaskEnd(Task task, boolean success) {
        super.onTaskEnd(task, success);
        if (!success && isInterrupted() && blockListener != null) {
            blockListener.onTaskBlock(task);
        }
    }

    public void release() {
        dispose();
    }
}
