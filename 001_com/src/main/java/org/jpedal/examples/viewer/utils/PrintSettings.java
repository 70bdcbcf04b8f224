package org.jpedal.examples.viewer.utils;

import java.util.Properties;

import org.jpedal.external.SettingsHandler;

/**
 * the saved settings of the viewer, by name
 */
public class PrintSettings extends Properties implements SettingsHandler {

    /** the setting, or null where it is not set */
    public String getSetting(final String name) {
        // Properties also looks in its defaults before giving null.
        return getProperty(name);
    }
}
