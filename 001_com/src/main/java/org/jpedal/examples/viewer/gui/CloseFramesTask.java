/*
 * Opens a list of files one after another in the background through the viewer's opener. When
 * opening a file throws, the task reports it, closes the internal frame whose title matches the
 * viewer's selected file, and then either stops or goes on to the next name. With a single name,
 * the failure ends the task after an error message. With several names, a yes/no question decides,
 * and answering no stops the loop. Dialog texts and the log prefix come from Messages, using keys
 * from the static strings table filled when the class loads.
 */
package org.jpedal.examples.viewer.gui;

import java.beans.PropertyVetoException;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;

import org.jpedal.utils.Messages;

class CloseFramesTask extends org.jpedal.utils.BackgroundTask {

    final Viewer viewer;

    /**
     * Each element is cast to String in execute, so any other element type throws a
     * ClassCastException that nothing here catches.
     */
    final List names;

    CloseFramesTask(final Viewer viewer, final List names) {
        this.viewer = viewer;
        this.names = names;
    }

    @Override
    public Object execute() {

        for (Object entry : names) {
            final String name = (String) entry;

            try {

                // Any exception from opening lands in the recovery branch below, not only I/O
                // failures.
                viewer.opener.openFile(name);

            } catch (final Exception ee) {

                boolean allPages = false;

                // allPages works as the stop flag. A lone file always stops; in a batch only a NO
                // answer stops, while YES or closing the dialog keeps the loop going.
                if (names.size() == 1) {
                    allPages = true;
                    viewer.gui.showMessageDialog(Messages.getMessage(strings[3]), viewer.values.getSelectedFile(), JOptionPane.ERROR_MESSAGE);
                } else {
                    final int action = viewer.gui.showConfirmDialog(Messages.getMessage(strings[1]) + strings[0], viewer.values.getSelectedFile(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

                    if (action == JOptionPane.NO_OPTION) {
                        allPages = true;
                    }
                }

                // The viewer's frame must be a JDesktopPane here or the cast throws; the frame to
                // close is searched for among its internal frames.
                final JInternalFrame[] windows = ((JDesktopPane) viewer.gui.getFrame()).getAllFrames();

                for (final JInternalFrame altWin : windows) {

                    if (altWin.getTitle().equals(viewer.values.getSelectedFile())) {
                        try {
                            altWin.setClosed(true);
                        } catch (final PropertyVetoException e) {
                            // A vetoed close is only logged, and only when log output is on; the
                            // frame stays open.
                            if (org.jpedal.utils.LogWriter.isOutput()) {
                                org.jpedal.utils.LogWriter.writeLog(strings[2] + e);
                            }
                        }
                        // Only the first internal frame with a matching title is handled, even
                        // when its close was vetoed.
                        break;
                    }
                }

                if (allPages) {
                    break;
                }
            }
        }
        // The task produces no result value.
        return null;

    }

    /**
     * Four text keys, filled once by the static initializer below and read by index in execute.
     */
    private static final String[] strings;
    static {
        String[] values = new String[4];
        String[] arraySource = values;
        int arrayIndex = 0;
        String source = "";

        // Starting at -1 sends the first pass to the default branch, which stores index 0. States
        // 0 and 1 then store indexes 1 and 2, and state 2 stores index 3 and leaves the loop.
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
                        // Each character is XORed with one of five key values chosen by its
                        // position modulo 5, so position 7 uses the case 2 value.
                        switch (charIndex % 5) {
                            case 0:
                                arrayMask = 126;
                                break;
                            case 1:
                                arrayMask = 114;
                                break;
                            case 2:
                                arrayMask = 24;
                                break;
                            case 3:
                                arrayMask = 54;
                                break;
                            default:
                                arrayMask = 27;
                                break;
                        }
                        buffer[position] = (char) (c ^ arrayMask);
                        charIndex += 1;
                        // After one character the inner loop hands back to the length check, and
                        // the two alternate until every character has been XORed exactly once.
                        if (nextStateMask != 0)
                            break;
                        buffer = chars;
                        position = nextStateMask;
                    }
                    charMask = 1;
                } else {
                    if (nextStateMask <= charIndex) {
                        // The string is built only when the index reaches the length, that is
                        // after the whole buffer is done; interning makes equal entries share one
                        // pooled instance.
                        String decoded = new String(chars).intern();
                        charIndex = nextStateMask;

                        switch (stateGate) {
                            case 0:
                                arraySource[arrayIndex] = decoded;
                                arraySource = values;
                                arrayIndex = 2;
                                source = "";
                                decodeState = 1;
                                continue decode;
                            case 1:
                                arraySource[arrayIndex] = decoded;
                                arraySource = values;
                                arrayIndex = 3;
                                source = "";
                                decodeState = 2;
                                continue decode;
                            case 2:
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
