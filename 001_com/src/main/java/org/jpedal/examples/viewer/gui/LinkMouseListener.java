/*
 * Makes a Swing panel act like a hyperlink. The cursor turns into a hand while the mouse is over
 * the panel, and a click asks the platform browser to open a URL obtained from Messages. If that
 * throws, the parent viewer callbacks show a message instead. Cursor changes happen only while the
 * global DisplaySettings.changeCursor flag is set, but clicks work regardless of it.
 */
package org.jpedal.examples.viewer.gui;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

import org.jpedal.utils.BrowserLauncher;
import org.jpedal.utils.Messages;

class LinkMouseListener extends MouseAdapter {

    /**
     * The panel whose cursor is changed; the constructor only stores it and does not register the
     * listener on it.
     */
    final JPanel panel;

    /**pointer to parent viewer*/
    final ViewerCallbacks owner;

    LinkMouseListener(final ViewerCallbacks owner, final JPanel panel) {
        this.owner = owner;
        this.panel = panel;
    }

    /**
     * if cursor changes are allowed, set hand cursor
     */
    @Override
    public void mouseEntered(final MouseEvent e) {
        // The flag is read on every event, so changing it takes effect at the next enter or exit.
        if (org.jpedal.display.DisplaySettings.changeCursor) {
            panel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        }
    }

    /**
     * if cursor changes are allowed, set cursor back to normal
     */
    @Override
    public void mouseExited(final MouseEvent e) {
        // Restores the default cursor instead of one saved on entry, so any custom cursor the
        // panel had before is replaced.
        if (org.jpedal.display.DisplaySettings.changeCursor) {
            panel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }

    @Override
    public void mouseClicked(final MouseEvent e) {

            try {
                // Both the URL and the fallback text are Messages lookups keyed by strings
                // entries. Any exception inside the try, including one from the lookup itself,
                // leads to the fallback dialog.
                BrowserLauncher.openURL(Messages.getMessage(strings[1]));
            } catch (Exception e1) {
                owner.showMessageDialog(Messages.getMessage(strings[0]));
            }
    }

    /**
     * Two keys: index 0 for the failure message and index 1 for the link.
     */
    private static final String[] strings;
    static {
        String[] values = new String[2];
        String[] arraySource = values;
        int arrayIndex = 0;
        String source = "";

        // The first pass, with state -1, fills index 0; state 0 then fills index 1 and ends the
        // loop.
        int decodeState = -1;
        decode:
        for (; ; ) {
            int stateGate = decodeState;
            char[] chars = source.toCharArray();
            int sourceLength = chars.length;
            int charIndex;
            int charMask;
            int nextStateMask;
            if (sourceLength <= 1) {
                charIndex = 0;
                nextStateMask = sourceLength;
                charMask = 0;
            } else {
                charIndex = 0;
                nextStateMask = sourceLength;
                charMask = 1;
            }
            for (; ; ) {
                if (charMask == 0) {
                    char[] buffer = chars;
                    int position = charIndex;
                    while (position < buffer.length) {
                        char c = buffer[position];
                        int arrayMask;
                        // Each character is XORed with one of five key values cycled by its
                        // position modulo 5.
                        switch (charIndex % 5) {
                            case 0:
                                arrayMask = 116;
                                break;
                            case 1:
                                arrayMask = 1;
                                break;
                            case 2:
                                arrayMask = 70;
                                break;
                            case 3:
                                arrayMask = 74;
                                break;
                            default:
                                arrayMask = 42;
                                break;
                        }
                        buffer[position] = (char) (c ^ arrayMask);
                        charIndex += 1;
                        if (nextStateMask != 0)
                            break;
                        buffer = chars;
                        position = nextStateMask;
                    }
                    charMask = 1;
                } else {
                    if (nextStateMask <= charIndex) {
                        // The entry is built only after every character has been XORed, when the
                        // index has reached the length.
                        String decoded = new String(chars).intern();
                        charIndex = nextStateMask;

                        switch (stateGate) {
                            case 0:
                                arraySource[arrayIndex] = decoded;
                                break decode;
                            default:
                                arraySource[arrayIndex] = decoded;
                                arraySource = values;
                                arrayIndex = 1;
                                source = "";
                                decodeState = 0;
                                continue decode;
                        }
                    }
                    charMask = 0;
                }
            }
        }
        strings = values;
    }
}
