/*
 * Describes a review process with five named states, passing its decoded state-name table to the
 * ReviewProcess constructor and reporting a decoded process name. Static getters give fixed
 * indices 0 to 4 into that table.
 */
package com.ixleza.pdfdoc.generating.annotations;

public class GeneralReview extends ReviewProcess {

    private static final String processName = decode("");

    /**
     * Order matters: positions 0 to 4 are the indices returned by the static state-index getters.
     */
    private static String[] stateNames = new String[] {decode(""), decode(""), decode(""), decode(""), decode("")};

    /**
     * Uses the same XOR-by-position-modulo-5 scheme as the widget templates, but with its own
     * cycle of five keys.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 10;
                    break;
                default:
                    key = 26;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public GeneralReview() {
        super(stateNames);
    }

    @Override
    public String getProcessName() {
        return processName;
    }

    /**
     * These index getters are fixed constants; reordering stateNames would make them point at
     * different states.
     */
    public static int getNoneStateIndex() {
        return 0;
    }

    public static int getAcceptedStateIndex() {
        return 1;
    }

    public static int getRejectedStateIndex() {
        return 2;
    }

    public static int getCancelledStateIndex() {
        return 3;
    }

    public static int getCompletedStateIndex() {
        return 4;
    }

}
