/*
 * Wraps several tasks as one task whose process runs them one after another on the current thread,
 * skipping those reached after the group's own flag is set.
 */
package com.zaltatro.task;

/**
 * 分组，或者群抽象成task。
 */
public final class TaskGroup extends Task {

    private Task[] tasks;

    public TaskGroup(Task[] tasks, String name) {
        super(name);
        this.tasks = tasks;
    }

    public Task[] getTasks() {
        return tasks;
    }

    @Override
    public boolean process() {
        // True only if no member was skipped and every executed member succeeded; an empty group
        // succeeds.
        boolean failed = false;
        for (Task task : tasks) {
            if (!getInterruptFlag().isInterrupted()) {
                task.execute();
            } else {
                failed = true;
            }
            if (!failed) {
                failed = !task.isSucceeded();
            }
        }
        return !failed;
    }

    @Override
    public void stop() {
        super.stop();
        for (Task task : tasks) {
            task.getInterruptFlag().interrupt();
            task.stop();
        }
    }
}
