/*
 * Walks a field tree breadth first, using a queue that starts out holding the visitor's root node.
 */
package com.ixleza.pdfdoc.generating.forms;

import com.ixleza.pdfdoc.midlevel.FieldNode;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Gives the nodes of a field tree breadth first, the root first.
 */
class NodeIterator implements Iterator<Object> {
    private final ArrayDeque<FieldNode> queue = new ArrayDeque<FieldNode>();

    NodeIterator(BFNodeVisitor visitor) {
        queue.add(BFNodeVisitor.getRootNode(visitor));
    }

    @Override
    public boolean hasNext() {
        return !queue.isEmpty();
    }

    @Override
    public Object next() {
        // Taking the head and queuing its kids at the tail gives level order: a root with kids A
        // and B, where A has kid C, yields root, A, B, C.
        FieldNode node = queue.poll();
        if (node == null) {
            throw new NoSuchElementException();
        }
        queue.addAll(node.getKids());
        return node;
    }
}
