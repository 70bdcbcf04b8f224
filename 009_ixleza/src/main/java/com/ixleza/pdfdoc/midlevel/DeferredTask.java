package com.ixleza.pdfdoc.midlevel;

/**
 * A task with the value it works on, waiting in {@link CloneServices} for its event.
 */
public class DeferredTask<T> {
    private final EventTask<T> task;
    private final T memo;

    public DeferredTask(EventTask<T> task, T memo) {
        this.task = task;
        this.memo = memo;
    }

    /**
     * True when the task is done, and CloneServices then drops it. The same memo is passed on
     * every call.
     */
    final boolean run(TaskContext context, DocumentEventType type, Object sender) {
        return task.task(context, new TaskEventArgs<T>(type, sender, memo));
    }
}
