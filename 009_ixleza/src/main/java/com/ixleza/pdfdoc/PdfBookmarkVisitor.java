/*
 * Collects the whole traversal into a list in the constructor, so the iterator replays that
 * snapshot and does not see later changes to the tree. Each result records the bookmark, the list
 * it sits in, and its parent, which is null at the top level.
 */
package com.ixleza.pdfdoc;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Visits every bookmark of a tree, depth first: each before its children, or after them.
 */
class PdfBookmarkVisitor implements Iterable<PdfBookmarkResult> {
    private final ArrayList<PdfBookmarkResult> results = new ArrayList<PdfBookmarkResult>();

    PdfBookmarkVisitor(PdfBookmarkTree tree, boolean childrenFirst) {
        visit(tree.getBookmarks(), null, childrenFirst);
    }

    private void visit(PdfBookmarkList list, PdfBookmark parent, boolean childrenFirst) {
        for (PdfBookmark bookmark : list) {
            if (!childrenFirst) {
                results.add(new PdfBookmarkResult(bookmark, list, parent));
            }
            // With children first, a parent follows its whole subtree: bookmark A with child B
            // gives B, then A.
            visit(bookmark.getChildren(), bookmark, childrenFirst);
            if (childrenFirst) {
                results.add(new PdfBookmarkResult(bookmark, list, parent));
            }
        }
    }

    @Override
    public Iterator<PdfBookmarkResult> iterator() {
        return results.iterator();
    }
}
