/*
 * Scheduler-wide callbacks: once at start and at finish, plus each task's start and end.
 */
package com.zaltatro.task;

public interface TaskListener {

    void onStart();

    void onTaskStart(Task task);

    void onTaskEnd(Task task, boolean success);

    void onFinish();
}
