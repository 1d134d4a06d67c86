/*
 * A Task that runs other tasks in groups. Callers add tasks with a groupId and order, call start
 * to build and snapshot the groups, and then call execute; process walks the top-level groups in
 * order, and runGroup picks how each group's members run from its groupId. A ListenerAdapter on
 * each added task relays its start and end to the scheduler, which forwards them to its
 * TaskListeners and records any failure in failed. Timing uses one TaskCostMonitor shared with
 * every added task, and the totals reach the TaskCostCallback in onFinish.
 */
package com.zaltatro.task;

import com.zaltatro.svcommon.utils.KGSvLog;

import java.util.ArrayList;
import java.util.List;

public class TaskScheduler extends Task implements TaskListener {

    private List<TaskGroup> groups;

    /**
     * Set when any added task ends unsuccessfully and cleared on each execute; the inherited
     * success result reflects only interruption or an exception.
     */
    private boolean failed;

    private final TaskGroupBuilder groupBuilder;
    private TaskGroupProvider groupProvider;

    private TaskCostCallback costCallback;

    private final int timeout; //timeout
    private List<TaskListener> listeners;

    /**
     * Given to every added task through addTask and used for the scheduler's own total; Task's own
     * monitor field stays unset for the scheduler, so its inherited cost records go only to
     * TaskLog.
     */
    private final TaskCostMonitor defaultMonitor;
    private TaskCostMonitor costMonitor;

    public TaskScheduler(String name) {
        super(name);
        this.timeout = 2000;
        this.listeners = new ArrayList<>();
        this.failed = false;
        this.groupBuilder = new TaskGroupBuilder();
        this.groupProvider = new TaskGroupProvider(groupBuilder);
        this.defaultMonitor = new TaskCostMonitor();
        setSchedulerCostMonitor(defaultMonitor);
    }

    public void start() {
        //rebuild tasks
        rebuildGroups();
        groupProvider.refresh();//get groups from builder.
    }

    /**
     * Calling execute before start leaves groups null, so process throws NullPointerException,
     * which Task.execute catches and reports as a failure.
     */
    @Override
    public void execute() {
        //prepare for execute
        prepareGroups();
        //listener start
        onStart();

        super.execute();
    }

    @Override
    void notifyListeners(boolean success) {
        // onFinish follows the scheduler's own TaskStateListeners, so those callbacks fall inside
        // the measured total.
        super.notifyListeners(success);
        onFinish();
    }

    /**
     * 初始化task组
     */
    private void prepareGroups() {
        failed = false;
        // Every flag, including those of nested groups, is cleared so that a stop from an earlier
        // run does not skip tasks in this one.
        interruptFlag.reset();
        groups = groupProvider.getGroups();
        visitGroups(groups, new TaskAction() {
            @Override
            public void apply(Task task) {
                task.getInterruptFlag().reset();
            }
        });
    }

    /**
     * 添加task。并分组
     */
    public TaskScheduler addTask(Task task, int groupId) {
        addTask(task, groupId, 0);
        return this;
    }

    /**
     * 添加task。并分组
     * 组内的task执行先后顺序，参看order
     */
    public TaskScheduler addTask(final Task task, int groupId, int order) {
        if (task == null) {
            return this;
        }
        if (!task.isValid()) {
            return this;
        }
        // Each call attaches a fresh adapter, so adding the same task twice lists it twice and
        // doubles its callbacks.
        task.addListener(new ListenerAdapter(this));
        task.setCostMonitor(defaultMonitor);
        groupBuilder.addTask(task, groupId, order);
        return this;
    }

    private static class ListenerAdapter implements TaskStateListener {

        private TaskScheduler scheduler;

        ListenerAdapter(final TaskScheduler scheduler) {
            this.scheduler = scheduler;
        }

        @Override
        public void onTaskEnd(Task task, boolean success) {
            scheduler.onTaskEnd(task, success);
        }

        @Override
        public void onTaskStart(Task task) {
            scheduler.onTaskStart(task);
        }
    }

    /**
     * if the param is true, the scheduler is set to interrupted,
     * if false, it is reset.
     *
     * @param interrupt 是否设计为取消状态
     */
    public void notifyFinished(boolean interrupt) {
        // Only sets or clears the scheduler's own flag; no callback is fired.
        if (interrupt) {
            interruptFlag.interrupt();
        } else {
            interruptFlag.reset();
        }
    }

    public boolean isInterrupted() {
        return interruptFlag.isInterrupted();
    }

    public boolean isFailed() {
        return failed;
    }

    public void rebuildGroups() {
        TaskGroupBuilder builder = this.groupBuilder;
        if (builder != null) {
            builder.buildGroups();
        }
    }

    @Override
    public void onStart() {
        costMonitor.start();

        if (listeners == null || listeners.isEmpty()) {
            return;
        }

        for (TaskListener listener : listeners) {
            listener.onStart();
        }
    }

    @Override
    public void onTaskStart(Task task) {

        if (listeners == null || listeners.isEmpty()) {
            return;
        }

        for (TaskListener listener : listeners) {
            listener.onTaskStart(task);
        }
    }

    @Override
    public void onTaskEnd(Task task, boolean success) {

        if (listeners != null && !listeners.isEmpty()) {
            for (TaskListener listener : listeners) {
                listener.onTaskEnd(task, success);
            }
        }

        // Tasks in async groups may end after onFinish, so failed and onTaskEnd can still change
        // after the run is reported finished.
        if (!success) {
            failed = true;
        }
    }

    @Override
    public void onFinish() {

        costMonitor.stop();
        // Overwrites the cost recorded by Task.notifyFinished with the interval from onStart until
        // now.
        recordCost(costMonitor.getCost());

        if (listeners != null && !listeners.isEmpty()) {
            for (TaskListener listener : listeners) {
                listener.onFinish();
            }
        }

        if (costCallback != null) {
            costCallback.onCostTime(costMonitor.getCost());
            costCallback.onCosts(costMonitor.getCosts());
        }
    }

    /**
     * 添加总体的监听
     */
    public void addListener(TaskListener listener) {
        // Unlike Task.addListener, duplicates are not filtered here.
        listeners.add(listener);
    }

    public void setCostCallback(TaskCostCallback costCallback) {
        this.costCallback = costCallback;
    }

    private void setSchedulerCostMonitor(TaskCostMonitor monitor) {
        this.costMonitor = monitor;
    }

    @Override
    public boolean process() {

        // Returns true even when tasks failed; only an interruption seen before a group yields
        // false, and task failures are read through isFailed.
        for (TaskGroup group : groups) {
            if (isInterrupted()) {
                return false;
            }
            runGroup(group);
        }

        return true;
    }

    /**
     * 根据组id，执行不同的run操作。
     */
    protected void runGroup(TaskGroup group) {
        int groupId = group.getGroupId();

        // A groupId outside 1 to 4 matches no branch, so its tasks do not run. In the parallel
        // branches each nested ordered TaskGroup takes one pool thread and runs its members in
        // sequence.
        if (4 == groupId) {
            // sequential in the current thread
            TaskExecutors.runAllSequential(group.getTasks(), interruptFlag);
        } else if (2 == groupId) {
            // in parallel, waiting for all of them
            BlockingTaskExecutor executor = null;
            Task[] tasks = group.getTasks();
            if (tasks.length != 0) {
                executor = TaskExecutors.startAll(tasks, interruptFlag);
            }
            if (executor != null) {
                executor.await();
            }
        } else if (3 == groupId) {
            // asynchronous, not waiting
            TaskExecutors.runAllAsync(group.getTasks(), interruptFlag);
        } else if (1 == groupId) {
            // on the main thread
            TaskExecutors.runAll(group.getTasks(), interruptFlag);
        }
    }

    @Override
    public void stop() {
        KGSvLog.d("==TaskLog==", getName2() + " stop");
        // Interrupts the direct members of each top-level group, and nested TaskGroups pass the
        // interrupt on in their own stop; before the first execute, groups is null and only the
        // scheduler's own flag is set.
        if (interruptFlag != null) {
            interruptFlag.interrupt();
        }
        if (groups != null) {
            for (TaskGroup group : groups) {
                Task[] taskArray = group.getTasks();
                if (taskArray != null) {
                    for (Task t : taskArray) {
                        if (t != null) {
                            t.getInterruptFlag().interrupt();
                            t.stop();
                        }
                    }
                }
            }
        }
        super.stop();
    }

    /**
     * 释放资源。
     */
    public void dispose() {
        // Only TaskListeners are cleared; the added tasks and their adapters remain.
        stop();

        if (listeners != null) {
            listeners.clear();
        }
    }

    private void visitGroups(List<TaskGroup> groups, TaskAction action) {
        if (groups == null) {
            return;
        }
        for (TaskGroup group : groups) {
            visit(group, action);
        }
    }

    /**
     * Post-order walk: members are visited before the group that holds them.
     */
    private void visit(Task task, TaskAction action) {
        if (task == null) {
            return;
        }
        if (task instanceof TaskGroup) {
            Task[] subTasks = ((TaskGroup) task).getTasks();
            for (Task subTask : subTasks) {
                visit(subTask, action);
            }
            action.apply(task);
        } else {
            action.apply(task);
        }
    }

    interface TaskAction {
        void apply(Task task);
    }
}
