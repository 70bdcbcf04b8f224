/*
 * Drives the expand link of the search panel as a two-state toggle. Hover events switch the
 * cursor, when DisplaySettings.changeCursor allows it, and rewrite the link text around the
 * current linkSuffix. Clicks flip the expanded flag, show or hide the options panel, and replace
 * linkSuffix with a message looked up for the new state. Because the hover handlers rebuild their
 * text from linkSuffix, they show whichever state the last click set.
 */
package org.jpedal.examples.viewer.gui.swing;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import org.jpedal.display.DisplaySettings;
import org.jpedal.utils.Messages;

/**
 * Listener for when the mouse is clicked on the expand link.
 */
class ThumbnailMouseHandler implements MouseListener {

    /** encoded link text and message keys, decoded when the class is loaded */
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode("")
    };

    final ThumbnailPanel thumbnailPanel;
    

    /**
     * Starts false, so the first click takes the show branch.
     */
    boolean expanded;
    /**
     * Suffix placed in the link text by every handler. It starts as a fixed string and becomes a
     * Messages lookup after the first click.
     */
    String linkSuffix;

    ThumbnailMouseHandler(ThumbnailPanel thumbnailPanel){
        
        this.thumbnailPanel=thumbnailPanel;
        linkSuffix = STRINGS[9];
    }

    /** XOR each character with a five value repeating key */
    private static String decode(String encoded) {
        // Same position modulo 5 XOR scheme as the other handlers, with this class's own five
        // values.
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 34;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

        /**
         * mouse listener to detect clicks and act accordingly
         */
        public void mouseEntered(MouseEvent e) {

            // The cursor is only changed when the display settings allow cursor changes.
            if (DisplaySettings.changeCursor) {
                thumbnailPanel.searchPanel.setCursor(new Cursor(Cursor.HAND_CURSOR));
            }

            // Hover text adds a '>' between two copies of the suffix.
            thumbnailPanel.advancedLink.setText(STRINGS[0]+linkSuffix+'>'+linkSuffix+STRINGS[1]);
        }

        public void mouseExited(MouseEvent e) {

            if (DisplaySettings.changeCursor) {
                thumbnailPanel.searchPanel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }

            // Leaving the link restores the plain text with a single copy of the suffix.
            thumbnailPanel.advancedLink.setText(STRINGS[2]+linkSuffix);
        }

        public void mouseClicked(MouseEvent e) {

            if (expanded) {

                // Collapse: the suffix changes to the message for the collapsed state, then the
                // options panel is hidden.
                linkSuffix =Messages.getMessage(STRINGS[4]);
                thumbnailPanel.advancedLink.setText(STRINGS[8]+linkSuffix+'>'+linkSuffix+STRINGS[7]);

                ThumbnailPanel.getOptionsPanel(thumbnailPanel).setVisible(false);

            } else {
                // Expand: the suffix changes to the other message, then the options panel is
                // shown.
                linkSuffix =Messages.getMessage(STRINGS[6]);
                thumbnailPanel.advancedLink.setText(STRINGS[5]+linkSuffix+'>'+linkSuffix+STRINGS[3]);

                ThumbnailPanel.getOptionsPanel(thumbnailPanel).setVisible(true);

            }

            // Flipped only after the branch has run, so each branch reads the state from before
            // this click.
            expanded = !expanded;

        }

        /**
         * Left empty because MouseListener requires it; clicks alone drive the toggle.
         */
        public void mousePressed(MouseEvent e) {

        }

        public void mouseReleased(MouseEvent e) {

        }

    }
