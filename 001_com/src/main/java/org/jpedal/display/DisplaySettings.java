package org.jpedal.display;

/**
 * settings shared by the displays
 */
public class DisplaySettings {

    /** show a hand cursor over links and buttons */
    public static boolean changeCursor = true;
}
