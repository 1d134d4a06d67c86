package com.zaltatro.task.project;

import com.zaltatro.task.Task;

/**
 * Told when a task of a project is cut short because the project was stopped.
 */
public interface TaskBlockListener {

    void onTaskBlock(Task task);
}
