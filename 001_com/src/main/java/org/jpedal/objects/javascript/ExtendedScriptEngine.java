/*
 * Evaluates form scripts with Rhino in one scope kept between runs, so functions defined by
 * document code can be called by later field scripts. Each run exposes an event object holding the
 * field's value, the typed character and a return flag. It also provides getField objects whose
 * value reads and writes the pending values shared with the basic engine. The calculate, validate
 * and keystroke calls are bound to functions that rebuild their call text and pass it to the basic
 * engine.
 */
package org.jpedal.objects.javascript;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jpedal.objects.AcroFormScripts;
import org.jpedal.objects.raw.FormObject;
import org.jpedal.utils.LogWriter;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.LambdaFunction;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * runs form scripts with Rhino, also by the key of a script stored with the form's scripts;
 * the calculate, range validate and number keystroke functions are those of the basic engine
 */
public class ExtendedScriptEngine extends BasicScriptEngine {

    private static final String[] CALLS = {"AFSimple_Calculate", "AFRange_Validate", "AFNumber_Keystroke"};

    /**
     * Package-visible so AlternateScriptEngine can swap it after construction.
     */
    AcroFormScripts scripts;

    /** document code and field scripts run in it */
    private ScriptableObject scope;

    public ExtendedScriptEngine(final AcroFormScripts scripts) {
        this.scripts = scripts;
        reset();
    }

    @Override
    public int execute(final String script, final FormObject field) {
        // Where the scripts hold a value for this text, that value runs instead of the text
        // itself.
        final String stored = scripts.getStringValue(script);
        return run(stored == null ? script : stored, field, (char) 0);
    }

    @Override
    public int executeAction(final FormObject field, final int actionType, final Object script, final int key, final char change) {
        return run(String.valueOf(script), field, change);
    }

    @Override
    public void reset() {
        super.reset();
        try (Context context = Context.enter()) {
            // A fresh scope drops all functions and variables that earlier document code defined.
            scope = context.initStandardObjects();
            scope.put("getField", scope, new LambdaFunction(scope, "getField", 1, (cx, s, self, args) -> field(cx, Context.toString(args[0]))));
        }
    }

    /** a field whose value reads and sets the value of the named form field */
    private Scriptable field(final Context context, final String name) {
        final ScriptableObject field = (ScriptableObject) context.newObject(scope);
        // Writes go to the pending values only, so they reach the form on flush.
        field.defineProperty("value", () -> valueOf(name), value -> values.put(name, Context.toString(value)), 0);
        return field;
    }

    private int run(final String script, final FormObject field, final char change) {
        final String name = field == null ? null : field.getTextValue(NAME);
        final String value = name == null ? "" : valueOf(name);
        // Snapshot of the pending values, compared at the end to report CHANGED.
        final Map<String, String> before = new HashMap<>(values);
        try (Context context = Context.enter()) {
            final Scriptable event = context.newObject(scope);
            event.put("value", event, value);
            event.put("change", event, change == 0 ? "" : String.valueOf(change));
            event.put("rc", event, true);
            scope.put("event", scope, event);
            for (final String call : CALLS) {
                scope.put(call, scope, new LambdaFunction(scope, call, 0, (cx, s, self, args) -> {
                    // Runs the basic engine on rebuilt call text for this run's field and
                    // character; a refusal clears event.rc instead of stopping the script.
                    if (super.executeAction(field, 0, call + '(' + arguments(args) + ')', 0, change) == REFUSED) {
                        event.put("rc", event, false);
                    }
                    return Context.getUndefinedValue();
                }));
            }
            context.evaluateString(scope, script, "script", 1, null);
            if (!Context.toBoolean(event.get("rc", event))) {
                return REFUSED;
            }
            final String set = Context.toString(event.get("value", event));
            // Compared with the value read before the script ran, so a value a calculation stored
            // under this field stays unless the script set event.value itself.
            if (name != null && !set.equals(value)) {
                values.put(name, set);
            }
        } catch (final RhinoException e) {
            if (LogWriter.isOutput()) {
                LogWriter.writeLog(e.getMessage());
            }
            // Values written before the error stay pending.
            return NONE;
        }
        return values.equals(before) ? NONE : CHANGED;
    }

    /** the arguments as the basic engine reads them: strings quoted, arrays by their items */
    private static String arguments(final Object[] args) {
        final StringBuilder text = new StringBuilder();
        for (final Object arg : args) {
            for (final Object item : arg instanceof List ? (List<?>) arg : Collections.singletonList(arg)) {
                // E.g. AFSimple_Calculate("SUM", new Array("a", "b")) yields "SUM","a","b", and
                // AFRange_Validate(true, 0, true, 100) yields true,0,true,100; a script array is
                // spread where Rhino passes it as a java.util.List.
                text.append(text.length() == 0 ? "" : ",").append(item instanceof CharSequence ? "\"" + item + '"' : Context.toString(item));
            }
        }
        return text.toString();
    }
}
