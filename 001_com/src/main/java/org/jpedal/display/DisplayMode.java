package org.jpedal.display;

/**
 * how pages are laid out in the display
 */
public enum DisplayMode {
}
