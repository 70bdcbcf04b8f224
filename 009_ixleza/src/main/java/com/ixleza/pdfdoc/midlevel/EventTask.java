package com.ixleza.pdfdoc.midlevel;

/**
 * A task that waits for an event.
 */
public interface EventTask<T> {
    /**
     * @return whether the task has done its work
     */
    boolean task(TaskContext context, TaskEventArgs<T> args);
}
