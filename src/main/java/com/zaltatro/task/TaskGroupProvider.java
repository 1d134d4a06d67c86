/*
 * Holds the builder's group list as of the last refresh; getGroups returns null until refresh is
 * first called.
 */
package com.zaltatro.task;

import java.util.List;

class TaskGroupProvider {
    private final TaskGroupBuilder groupBuilder;
    private List<TaskGroup> groups;

    public TaskGroupProvider(TaskGroupBuilder builder) {
        groupBuilder = builder;
    }

    void refresh() {
        groups = groupBuilder.getGroups();
    }

    public List<TaskGroup> getGroups() {
        return groups;
    }
}
