package org.jpedal.objects.javascript;

import org.jpedal.objects.AcroFormScripts;
import org.jpedal.objects.raw.FormObject;

/**
 * runs form scripts, also by the key of a script stored with the form's scripts
 */
public class ExtendedScriptEngine extends BasicScriptEngine {

    AcroFormScripts scripts;

    public ExtendedScriptEngine(final AcroFormScripts scripts) {
        this.scripts = scripts;
    }

    @Override
    public int execute(final String script, final FormObject field) {
        final String stored = scripts.getStringValue(script);
        return super.execute(stored == null ? script : stored, field);
    }
}
