package org.jpedal.examples.viewer.gui.popups;

/**
 * popup named by PopupErrors
 */
public class PopupTypeU {
}
