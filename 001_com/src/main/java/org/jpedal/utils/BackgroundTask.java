package org.jpedal.utils;

/**
 * work done away from the event thread
 */
public abstract class BackgroundTask {

    public abstract Object execute();

    /** run execute on a thread of its own */
    public void start() {
        // The result of execute is dropped. Each call to start runs it again on a new thread.
        new Thread(this::execute).start();
    }
}
