/*
 * Reports rendering progress to listeners as a page index, a page count and a message, all fixed
 * when the event is made, along with the source object that EventObject keeps.
 */
package com.ixleza.pdfdoc.generating.rendering;

import java.util.EventObject;

/**
 * How far the rendering of a document has come.
 */
public class RenderProgressEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    private final int pageIndex;
    private final int pageCount;
    private final String message;

    public RenderProgressEvent(Object source, int pageIndex, int pageCount, String message) {
        super(source);
        this.pageIndex = pageIndex;
        this.pageCount = pageCount;
        this.message = message;
    }

    public final int getPageIndex() {
        return pageIndex;
    }

    public final int getPageCount() {
        return pageCount;
    }

    public final String getMessage() {
        return message;
    }
}
