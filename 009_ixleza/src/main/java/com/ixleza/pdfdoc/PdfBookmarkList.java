package com.ixleza.pdfdoc;

import java.util.ArrayList;

/**
 * The bookmarks of one level of an outline.
 */
public class PdfBookmarkList extends ArrayList<PdfBookmark> {
    /**
     * Held fixed so serialized lists stay readable.
     */
    private static final long serialVersionUID = 1;
}
