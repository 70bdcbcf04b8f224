package org.jpedal.external;

/**
 * the settings of the viewer
 */
public interface SettingsHandler {
}
