/*
 * Turns the flat, insertion-ordered list of added tasks into TaskGroups. Each run of consecutive
 * tasks with the same groupId becomes one top-level group, so ids 1, 2, 1 give three groups.
 * Within a run, order 0 tasks are direct members, while tasks with a non-zero order are gathered
 * into nested TaskGroups, one per stretch of equal order values, which TaskGroup.process runs
 * sequentially; order 0 tasks in between do not break a stretch.
 */
package com.zaltatro.task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 分组逻辑处理
 */
public class TaskGroupBuilder {

    private List<Task> tasks;
    private List<TaskGroup> groups;

    public TaskGroupBuilder() {
        this.tasks = new ArrayList<>();
        this.groups = new ArrayList<>();
    }

    public TaskGroupBuilder addTask(Task task, int groupId, int order) {

        // Null tasks and tasks that fail isValid are dropped without notice; the id and order are
        // written onto the task itself.
        if (task != null && task.isValid()) {
            task.setGroupId(groupId);
            task.setOrder(order);
            tasks.add(task);
        }

        return this;
    }

    /**
     * Rebuilds from scratch on each call, so earlier TaskGroup wrappers are replaced rather than
     * reused.
     */
    void buildGroups() {
        groups = groupTasks(tasks);
    }

    /**
     * Example: group 2 tasks A(order 1), B(0), C(1), D(2) give running [B, group(A,C), group(D)],
     * wrapped as one group with id 2; an order 0 task is added at once, while an ordered stretch
     * is appended only when it closes, so members can end up out of insertion order.
     */
    private List<TaskGroup> groupTasks(List<Task> tasks) {

        if (tasks.isEmpty()) {
            return Collections.emptyList();
        }

        ArrayList<Task> running = new ArrayList<>();
        //顺序task
        ArrayList<Task> orderd = new ArrayList<>();

        ArrayList<TaskGroup> groups = new ArrayList<>();

        Task first = tasks.get(0);
        int last = first.getGroupId();
        int lastOrder = first.getOrder();
        for (Task task : tasks) {
            if (last == task.getGroupId()) {
                if (task.getOrder() == 0) {
                    running.add(task);
                } else if (lastOrder == task.getOrder()) {
                    orderd.add(task);
                } else {
                    if (!orderd.isEmpty()) {
                        addPendingGroup(running, orderd, last, lastOrder);
                    }
                    lastOrder = task.getOrder();
                    orderd = new ArrayList<>();
                    orderd.add(task);
                }
            } else {
                if (!orderd.isEmpty()) {
                    addPendingGroup(running, orderd, last, lastOrder);
                    orderd = new ArrayList<>();
                }
                addGroup(groups, running, last, lastOrder);
                last = task.getGroupId();
                lastOrder = task.getOrder();
                running = new ArrayList<>();

                if (lastOrder == 0) {
                    running.add(task);
                } else if (lastOrder == task.getOrder()) {
                    orderd.add(task);
                } else {
                    addPendingGroup(running, orderd, last, lastOrder);
                    orderd = new ArrayList<>();
                    orderd.add(task);
                }
            }
        }

        if (!orderd.isEmpty()) {
            addPendingGroup(running, orderd, last, lastOrder);
        }

        if (!running.isEmpty()) {
            addGroup(groups, running, last, lastOrder);
        }

        return groups;
    }

    private void addGroup(ArrayList<TaskGroup> groups, ArrayList<Task> tasks, int groupId, int lastOrder) {
        Task[] tasks0 = tasks.toArray(new Task[tasks.size()]);
        StringBuilder sb = new StringBuilder();
        for (Task task0 : tasks0) {
            sb.append(task0.name);
            sb.append(" , ");
        }
        // The name is every member name followed by " , "; the stored order is lastOrder at close,
        // which is the latest ordered stretch's value or else the run's first task's order.
        TaskGroup group = new TaskGroup(tasks0, sb.toString());
        group.setGroupId(groupId);
        group.setOrder(lastOrder);
        groups.add(group);
    }

    private void addPendingGroup(ArrayList<Task> running, ArrayList<Task> orderd, int last, int lastOrder) {

        Task[] tasks = orderd.toArray(new Task[orderd.size()]);
        StringBuilder sb = new StringBuilder();
        for (Task task : tasks) {
            sb.append(task.name);
            sb.append(" , ");
        }
        TaskGroup group = new TaskGroup(tasks, sb.toString());
        group.setGroupId(last);
        group.setOrder(lastOrder);
        running.add(group);
    }

    public List<TaskGroup> getGroups() {
        return groups;
    }
}
