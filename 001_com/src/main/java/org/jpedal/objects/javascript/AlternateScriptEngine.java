package org.jpedal.objects.javascript;

import org.jpedal.objects.AcroFormScripts;

/**
 * the engine used where the mode is forced
 */
public class AlternateScriptEngine extends ExtendedScriptEngine {

    public AlternateScriptEngine(final AcroFormScripts scripts) {
        super(scripts);
    }

    /**
     * Replaces the scripts that execute looks stored script keys up in.
     */
    public void setScripts(final AcroFormScripts scripts) {
        this.scripts = scripts;
    }
}
