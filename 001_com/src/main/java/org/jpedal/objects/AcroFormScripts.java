package org.jpedal.objects;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jpedal.objects.acroforms.FormFields;
import org.jpedal.objects.javascript.AlternateScriptEngine;
import org.jpedal.objects.javascript.BasicScriptEngine;
import org.jpedal.objects.javascript.ExtendedScriptEngine;
import org.jpedal.objects.javascript.ScriptEngine;
import org.jpedal.objects.raw.FormObject;
import org.jpedal.utils.LogWriter;
import org.jpedal.utils.repositories.StringList;

public class AcroFormScripts{

    /**javascript interface*/
    private ScriptEngine scriptHandler;

    /**
     * allow user to disable via API
     */
    private static boolean disabled = false;

    /**
     * set when the mode property is present
     */
    private static boolean fallbackMode;

    /**
     * scripts stored by name and action type
     */
    private final Map valuesByKey = new HashMap();
    private final Map seenTypes=new HashMap();
    private final Map referencesByName=new HashMap();

    /**holds any string value*/
    private final Map stringValues = new HashMap();

    private static final String closingMarker = decode("");
    private static final String openingMarker = decode("");
    private static final String errorMessage = decode("");
    private static final String resourcePath = decode("");
    private static final String modeProperty = decode("");
    private static final String exceptionMessage = decode("");

    /**
     * restores a stored text constant
     */
    private static String decode(final String stored) {
        final char[] chars = stored.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            final int mask;
            switch (pos % 5) {
                case 0:
                    mask = 63;
                    break;
                case 1:
                    mask = 116;
                    break;
                case 2:
                    mask = 82;
                    break;
                case 3:
                    mask = 44;
                    break;
                default:
                    mask = 53;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ mask);
        }
        return new String(chars).intern();
    }


    /**
     * hold scripts for page open and
     *         close xfaforms
     */
    public AcroFormScripts(final ScriptEngine scriptHandler, final FormFields formFields, final Object globalformFields) {
       
        if (disabled) {
            return;
        }

        /**
         * check properties to see if we force current mode
         */
        final String mode = modeProperty.isEmpty() ? null : System.getProperty(modeProperty);

        if (mode != null) {
            fallbackMode = true;
        }

        if (scriptHandler != null) {
            this.scriptHandler = scriptHandler;
        } else {

            /**
             * work out which javascript provider to use
             */
            try {

                if (!fallbackMode) {

                    final InputStream resourceStream = BasicScriptEngine.class.getClassLoader().getResourceAsStream(resourcePath);

                    /**
                     * check resource is present
                     */
                    if (resourceStream != null) {

                        this.scriptHandler = new ExtendedScriptEngine(this);

                    } else {
                        this.scriptHandler = new BasicScriptEngine();
                    }

                } else {
                    this.scriptHandler = new AlternateScriptEngine(this);

                    //pass in this object
                    ((AlternateScriptEngine) this.scriptHandler).setScripts(this);
                }

            } catch (final Error err) {
                if (LogWriter.isOutput()) {
                    LogWriter.writeLog(errorMessage + err.getMessage());
                }
                this.scriptHandler = new BasicScriptEngine();
            } catch (final Exception e) {
                if (LogWriter.isOutput()) {
                    LogWriter.writeLog(exceptionMessage + e.getMessage());
                }
                this.scriptHandler = new BasicScriptEngine();
            }
        }

        this.scriptHandler.setFormFields(formFields);

    }

    /**
     * run commands or set string to return
     */
    public void executeScript(final String command) {

        if (disabled) {
            return;
        }

        scriptHandler.execute(command, null);

    }

    /* *
    * check that user is allowed to change/focus/select value based on any scripts
    * validate form input where we have scripts
    */
    public int validateAction(final FormObject fieldObject, final int actionType, final int newKeyPressed, final char changeVal) {

        /**
         * see if set by user and if so check allowed
         */
        int result = evaluateAction(fieldObject, actionType, newKeyPressed, changeVal);

        final boolean alwaysCalled= (newKeyPressed==6 && (actionType!= 4866 || actionType== 4866 && (result==ScriptEngine.NONE || result==ScriptEngine.CHANGED)));
        if(alwaysCalled){

            //get name of field
            final String name=fieldObject.getTextValue(36);

            final StringList names=(StringList) referencesByName.get(name);

            //check if any scripts reference field
            if(names!=null){
                names.compact();

                //get list of scripts to check
                for(final String s : names.toArray()) {
                    if (s.equals(name) && actionType == 4866) {
                        //no action taken on a match
                    }
                }
            }

        }

        return result;

    }

    /**
     * used to apply JS methods before form result returned to user
     */
    public Object getValue(final String matchingName, final int id) {
        return valuesByKey.get(matchingName + '-' + id);
    }

    /**
     * common bit of functionality
     */
    private int evaluateAction(final FormObject fieldObject, final int actionType, final int newKeyPressed, final char changeVal) {

        /**
         * see if set by user and if so check allowed
         */
        int result = 0;

        if (disabled) {
            return result;
        }

        if (fieldObject == null) {
            return result;
        }

        final String fieldID = fieldObject.getObjectRef();

        /**
         * get any matchingScript
         */
        Object value = valuesByKey.get(fieldID + '-' + actionType);

        if (value == null) {
            final String matchingName = fieldObject.getTextValue(36);

            value = valuesByKey.get(matchingName + '-' + actionType);
        }

        if (value == null) {
            return 0;
        }

        /**
         * execute any script for input into field
         */
        if (result != 2) {
            result = scriptHandler.executeAction(fieldObject, actionType, value, newKeyPressed, changeVal);
        }

        return result;
    }

    /**
     * stores string variables
     */
    public void putStringValue(final String key, final String value) {

        if (disabled) {
            return;
        }

        stringValues.put(key, value);

        /**
         * pass the value to the script handler
         */
        scriptHandler.addCode(value);

    }

    public String getStringValue(final String key) {

        if (key != null) {
            return (String) stringValues.get(key);
        } else {
            final Iterator values = stringValues.values().iterator();
            final StringBuilder str = new StringBuilder();
            while (values.hasNext()) {
                str.append(values.next());
            }
            return str.toString(); //all javascript if called without key    
        }
    }

    /**
     * remove all scripts and flush ready to start new document
     */
    public void reset() {

        seenTypes.clear();
        valuesByKey.clear();
        referencesByName.clear();

        if (disabled) {
            return;
        }

        scriptHandler.reset();
    }

    /**
     * save form action scripts
     */
    public void registerScript(final String matchingName, final String s, final int actionType) {

        valuesByKey.put(matchingName + '-' + actionType, s);
        seenTypes.put(actionType, "");

        if (actionType == 4866) {

            /**collect quoted names referenced by the script*/
            int i = 0;

            String matchName="";
            while (true) {

                int matchLimit=s.indexOf(openingMarker, i);

                i = s.indexOf('\"', i);
                while (i != -1 && matchLimit != -1 && i - 1 <= matchLimit) {
                    i = s.indexOf('\"', i + 1);
                }

                if (i == -1) {
                    break;
                }

                i++;

                final int start = i;

                matchLimit=s.indexOf(closingMarker, i);

                i = s.indexOf('\"', i);
                while (i != -1 && matchLimit != -1 && i - 1 <= matchLimit) {
                    i = s.indexOf('\"', i + 1);
                }

                if (i == -1) {
                    break;
                } else {
                    matchName = s.substring(start, i);
                }

                if (matchName != null) {
                    StringList details = (StringList) referencesByName.get(matchName);
                    if (details == null) {
                        details = new StringList();
                        details.add(matchingName);
                    } else if (!details.contains(matchingName)) {
                        details.add(matchingName);
                    }
                    referencesByName.put(matchName, details);
                }

                i++;
            }
        }
    }

    /**
     * flush store to ensure all values post as hidden fields
     */
    public void flush() {

        if (disabled) {
            return;
        }

        scriptHandler.flush();

    }

    /**
     * allow user to disable via API
     */
    public static void disable() {
        disabled = true;
    }
}
