package com.ixleza.pdfdoc.midlevel;

/**
 * What runs deferred tasks.
 */
public interface TaskContext {
}
