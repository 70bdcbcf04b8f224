/*
 * Runs three form script functions by finding their calls in the script text, without evaluating
 * the script: calculations over named fields, range checks on a field's value, and a check on the
 * typed character. Results are kept as pending values by field name, read ahead of posted ones,
 * and written into the fields only by flush.
 */
package org.jpedal.objects.javascript;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jpedal.objects.acroforms.FormFields;
import org.jpedal.objects.raw.FormObject;

/**
 * runs the calculate, range validate and number keystroke functions of form scripts
 */
public class BasicScriptEngine implements ScriptEngine {

    /**
     * Group 1 is the function name and group 2 its argument text, which runs to the last closing
     * parenthesis before any semicolon.
     */
    private static final Pattern CALL = Pattern.compile("(AFSimple_Calculate|AFRange_Validate|AFNumber_Keystroke)\\s*\\(([^;]*)\\)");

    private static final Pattern QUOTED = Pattern.compile("\"([^\"]*)\"");

    /** id of the name of a field */
    static final int NAME = 36;

    private FormFields formFields;

    /** values set by scripts, by field name, until they are posted */
    final Map<String, String> values = new LinkedHashMap<>();

    @Override
    public void setFormFields(final FormFields formFields) {
        this.formFields = formFields;
    }

    @Override
    public int execute(final String script, final FormObject field) {
        return run(script, field, (char) 0);
    }

    @Override
    public int executeAction(final FormObject field, final int actionType, final Object script, final int key, final char change) {
        return run(String.valueOf(script), field, change);
    }

    @Override
    public void addCode(final String code) {
        // Goes through execute, so a subclass's override runs document code; here a null field
        // skips calculate and validate calls.
        execute(code, null);
    }

    @Override
    public void reset() {
        values.clear();
    }

    @Override
    public void flush() {
        for (final Map.Entry<String, String> value : values.entrySet()) {
            formFields.setValue(value.getKey(), value.getValue());
        }
        values.clear();
    }

    String valueOf(final String name) {
        // A pending value wins over the posted one until flush.
        return values.containsKey(name) ? values.get(name) : formFields.getValue(name);
    }

    private static double number(final String value) {
        // Blank or null counts as 0; other text goes to Double.parseDouble, which throws
        // NumberFormatException where it is not a number.
        return value == null || value.trim().isEmpty() ? 0 : Double.parseDouble(value.trim());
    }

    private int run(final String script, final FormObject field, final char change) {
        int result = NONE;
        final Matcher call = CALL.matcher(script);
        // Each call's result replaces the one before, so the last call run decides, except that
        // the loop stops at the first REFUSED.
        while (call.find() && result != REFUSED) {
            final String args = call.group(2);
            if (call.group(1).equals("AFSimple_Calculate")) {
                result = field == null ? result : calculate(args, field.getTextValue(NAME));
            } else if (call.group(1).equals("AFRange_Validate")) {
                result = field == null ? result : validate(args.split(","), valueOf(field.getTextValue(NAME)));
            } else if (change != 0 && !Character.isDigit(change) && ".,-".indexOf(change) < 0) {
                result = REFUSED;
            }
        }
        return result;
    }

    /** AFSimple_Calculate("SUM" | "PRD" | "AVG" | "MIN" | "MAX", new Array("field", ...)) */
    private int calculate(final String args, final String target) {
        final List<String> names = new ArrayList<>();
        final Matcher quoted = QUOTED.matcher(args);
        while (quoted.find()) {
            names.add(quoted.group(1));
        }
        if (names.size() < 2) {
            return NONE;
        }
        final String operation = names.remove(0);
        // Any operation other than PRD, MIN and MAX adds, and AVG then divides: fields "2" and "4"
        // give SUM 6 and AVG 3.
        double total = operation.equals("PRD") ? 1 : 0;
        for (int i = 0; i < names.size(); i++) {
            final double value = number(valueOf(names.get(i)));
            if (operation.equals("PRD")) {
                total *= value;
            } else if (operation.equals("MIN") || operation.equals("MAX")) {
                total = i == 0 ? value : operation.equals("MIN") ? Math.min(total, value) : Math.max(total, value);
            } else {
                total += value;
            }
        }
        if (operation.equals("AVG")) {
            total /= names.size();
        }
        // Whole totals drop the fraction, so 6.0 is stored as "6" while 5.5 stays "5.5"; the value
        // stays pending until flush.
        values.put(target, total == Math.rint(total) ? String.valueOf((long) total) : String.valueOf(total));
        return CHANGED;
    }

    /** AFRange_Validate(greaterThan, low, lessThan, high): the value must lie within the bounds set */
    private static int validate(final String[] args, final String value) {
        // Args come from the comma-split text, e.g. "true, 0, true, 100": a bound counts only
        // where its flag reads true, so "150" is refused and an empty value passes.
        if (args.length < 4 || value.trim().isEmpty()) {
            return NONE;
        }
        final double number = number(value);
        final boolean low = Boolean.parseBoolean(args[0].trim()) && number < number(args[1]);
        final boolean high = Boolean.parseBoolean(args[2].trim()) && number > number(args[3]);
        return low || high ? REFUSED : NONE;
    }
}
