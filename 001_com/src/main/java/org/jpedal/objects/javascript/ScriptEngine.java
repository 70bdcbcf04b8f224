package org.jpedal.objects.javascript;

import org.jpedal.objects.acroforms.FormFields;
import org.jpedal.objects.raw.FormObject;

/**
 * runs the scripts of a form
 */
public interface ScriptEngine {

    /** a script found nothing to do, refused a value, or set one */
    int NONE = 0, REFUSED = 1, CHANGED = 3;

    /**
     * These fields are read where no script has set a value, and flush posts into them.
     */
    void setFormFields(FormFields formFields);

    /** run a script for a field, or for the document where the field is null */
    int execute(String script, FormObject field);

    /** run the script of an action of a field, with the character typed where there is one */
    int executeAction(FormObject field, int actionType, Object script, int key, char change);

    /** run document code */
    void addCode(String code);

    /** drop the values set and not yet posted */
    void reset();

    /** post the values set by scripts into the fields */
    void flush();
}
