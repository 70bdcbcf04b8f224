package org.jpedal.display;

/**
 * told when the display moves to another page
 */
public interface PageListener {
}
