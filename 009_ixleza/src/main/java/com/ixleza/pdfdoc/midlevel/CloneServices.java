package com.ixleza.pdfdoc.midlevel;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds the tasks deferred while a document is written or copied, and runs them at their event.
 */
public class CloneServices implements TaskContext {
    private final ArrayList<DeferredTask<?>> tasks = new ArrayList<DeferredTask<?>>();

    public void registerDeferredTask(DeferredTask<?> task) {
        tasks.add(task);
    }

    /**
     * Gives the event to each waiting task; a task that has done its work is dropped.
     */
    public void processTasks(DocumentEventType type, Object sender) {
        // Iterates over a copy, so removing finished tasks during the pass is allowed. A task
        // registered during the pass waits for the next event.
        for (Iterator<DeferredTask<?>> it = new ArrayList<DeferredTask<?>>(tasks).iterator(); it.hasNext();) {
            DeferredTask<?> task = it.next();
            if (task.run(this, type, sender)) {
                tasks.remove(task);
            }
        }
    }
}
