/*
 * Pairs a Swing scroll bar policy with the bar it applies to. ViewerFrame.setScrollPolicy reads
 * vertical to pick the bar, so each value changes one bar and leaves the other as it was.
 */
package org.jpedal.examples.viewer.gui;

import javax.swing.ScrollPaneConstants;

/**
 * when the scroll bars of the page display show
 */
public enum ScrollPolicy {
    VERTICAL_NEVER(true, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER),
    HORIZONTAL_NEVER(false, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER),
    VERTICAL_AS_NEEDED(true, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED),
    HORIZONTAL_AS_NEEDED(false, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    final boolean vertical;

    final int policy;

    ScrollPolicy(final boolean vertical, final int policy) {
        this.vertical = vertical;
        this.policy = policy;
    }
}
