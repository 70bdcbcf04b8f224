package com.ixleza.pdfdoc.generating.forms;

/**
 * The state kept for a form element: whether it was changed and whether it is read-only.
 */
class ElementStateSet<T> {
    /**
     * Both flags start false, so a new element is unchanged and editable.
     */
    private boolean isDirty;
    private boolean isReadOnly;

    final boolean getIsDirty() {
        return isDirty;
    }

    final void setIsDirty(boolean value) {
        isDirty = value;
    }

    final boolean getIsReadOnly() {
        return isReadOnly;
    }

    final void setIsReadOnly(boolean value) {
        isReadOnly = value;
    }
}
