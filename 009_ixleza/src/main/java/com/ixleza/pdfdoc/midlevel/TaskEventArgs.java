package com.ixleza.pdfdoc.midlevel;

/**
 * An event for a deferred task: its type, the object that raised it and the value the task was given.
 */
public class TaskEventArgs<T> {
    /**
     * The task uses this to decide whether the event is its own.
     */
    public final DocumentEventType eventType;
    public final Object sender;
    /**
     * The value given to the task, such as the writer.
     */
    public final T memo;

    public TaskEventArgs(DocumentEventType eventType, Object sender, T memo) {
        this.eventType = eventType;
        this.sender = sender;
        this.memo = memo;
    }
}
