package com.ixleza.pdfdoc.midlevel;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a form's field tree: a field dictionary and the nodes of its child fields.
 */
public class FieldNode {
    private final FieldDictionary field;
    private final FieldNode parent;
    private final ArrayList<FieldNode> kids = new ArrayList<FieldNode>();

    public FieldNode(FieldDictionary field, FieldNode parent) {
        this.field = field;
        this.parent = parent;
        // Building a node also adds it to its parent's kids; a root has a null parent.
        if (parent != null) {
            parent.kids.add(this);
        }
    }

    public final FieldDictionary getField() {
        return field;
    }

    public final FieldNode getParent() {
        return parent;
    }

    /**
     * Returns the live list, not a copy.
     */
    public final List<FieldNode> getKids() {
        return kids;
    }
}
