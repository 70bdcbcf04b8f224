package com.ixleza.pdfdoc.generating.annotations;

/**
 * How a choice field shows its choices: a list, or a combo box without or with an editable text.
 */
public enum ChoiceWidgetKind {
    /**
     * Both popup kinds are combo boxes; only the last allows typed text.
     */
    LIST_BOX, POPUP_SELECTION, POPUP_SELECTION_WITH_TEXT
}
