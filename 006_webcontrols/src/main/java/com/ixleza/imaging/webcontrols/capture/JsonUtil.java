/*
 * Builds JSON-style text by hand with StringBuilder from strings, string lists, Dictionary
 * instances and LinkedHashMap instances. The list methods hand each element to dictToJson,
 * linkedHashMapToJson or stringToJson. The map methods send every key and value through
 * stringToJson, so all character escaping lives in one method. The escape sequences and the
 * key/value divider text come from the shared strings table. The static initializer fills that
 * table once when the class loads, and every method reads it afterwards.
 */
package com.ixleza.imaging.webcontrols.capture;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Every method is static and reads no instance state, only the shared table.
 */
class JsonUtil {
    /**
     * Writes the opening text, then each item escaped by stringToJson, then the closing text, so
     * an empty list yields only the opening and closing text. A null list throws
     * NullPointerException from the loop, and a null item throws it from val.length() in
     * stringToJson.
     */
    public static String listToJson(List<String> items) {
        StringBuilder result = new StringBuilder();
        result.append("");
        for (String item : items) {
            // Adds the separator text only when the builder already holds more than one character,
            // so whether the first item gets one depends on the length of the opening text
            // appended above.
            if (result.length() > 1) {
                result.append("");
            }
            result.append(stringToJson(item));
        }
        result.append("");
        return result.toString();
    }

    /**
     * Uses the same layout as listToJson, but each element is rendered as an object by dictToJson.
     */
    public static String dictListToJson(List<Dictionary<String, String>> dictList) {
        StringBuilder result = new StringBuilder();
        result.append("");
        for (Dictionary<String, String> dict : dictList) {
            if (result.length() > 1) {
                result.append("");
            }
            result.append(dictToJson(dict));
        }
        result.append("");
        return result.toString();
    }

    /**
     * Uses the same layout again, with each map rendered by linkedHashMapToJson, so key order
     * inside each object follows insertion order.
     */
    public static String linkedMapListToJson(List<LinkedHashMap<String, String>> dictList) {
        StringBuilder result = new StringBuilder();
        result.append("");
        for (LinkedHashMap<String, String> map : dictList) {
            if (result.length() > 1) {
                result.append("");
            }
            result.append(linkedHashMapToJson(map));
        }
        result.append("");
        return result.toString();
    }

    /**
     * Emits one brace-delimited object whose keys come out in the LinkedHashMap's insertion order,
     * with each key and value escaped separately.
     */
    public static String linkedHashMapToJson(LinkedHashMap<String, String> dict) {
        StringBuilder result = new StringBuilder();
        result.append('{');
        for (String key : dict.keySet()) {
            // A null value reaches stringToJson and throws NullPointerException there.
            String val = dict.get(key);
            // Before the first pair the builder holds only '{' (length 1), so the check skips the
            // separator for that pair and adds it before every later one; with three pairs it adds
            // it twice.
            if (result.length() > 1) {
                result.append("");
            }
            result.append(stringToJson(key));
            // The key/value divider comes from table slot 10, while dictToJson uses slot 9.
            result.append(strings[10]);
            result.append(stringToJson(val));
        }
        result.append('}');
        return result.toString();
    }

    /**
     * Works like linkedHashMapToJson but walks Dictionary.keys(), so pair order is whatever order
     * the Dictionary implementation enumerates.
     */
    public static String dictToJson(Dictionary<String, String> dict) {
        StringBuilder result = new StringBuilder();
        result.append('{');
        // The loop has no update clause because nextElement() advances the enumeration inside the
        // body.
        for (Enumeration<String> keys = dict.keys(); keys.hasMoreElements(); ) {
            String key = keys.nextElement();
            String value = dict.get(key);
            if (result.length() > 1) {
                result.append("");
            }
            result.append(stringToJson(key));
            result.append(strings[9]);
            result.append(stringToJson(value));
        }
        result.append('}');
        return result.toString();
    }

    /**
     * Escapes one string character by character. Quote, backslash, slash and five named control
     * characters each map to a fixed table entry, characters outside the printable ASCII range go
     * through a format string, and all other characters are copied. Initial capacity is the length
     * plus two and grows as escapes lengthen the text. A null argument throws
     * NullPointerException.
     */
    public static String stringToJson(String val)
    {
        StringBuilder result = new StringBuilder(val.length() + 2);
        result.append("");
        int i = 0;
            for ( i = 0; i < val.length(); i++)
            {
                char ch = val.charAt(i);
                switch(ch)
                {

                    case '"' : 
                        result.append(strings[8]);
                        break;
                    case '\\' : 
                        result.append(strings[5]);
                        break;
                    case '/' : 
                        result.append(strings[7]);
                        break;
                    case '\b' : 
                        result.append(strings[1]);
                        break;
                    case '\f' : 
                        result.append(strings[6]);
                        break;
                    case '\n' : 
                        result.append(strings[3]);
                        break;
                    case '\r' : 
                        result.append(strings[0]);
                        break;
                    case '\t' : 
                        result.append(strings[2]);
                        break;
                    default:
                        // characters outside 0x20-0x7F are written through a format escape
                        if ((ch < '\u0020') || (ch > '\u007f'))
                        {
                            result.append(String.format(strings[4], (int) ch));
                        }
                        else
                        {
                            result.append(ch);
                        }
                        break;
                    }
            }
        result.append("");
        return result.toString();
    }

    /**
     * Holds the text that every method above indexes by fixed positions; it is assigned only once,
     * at the end of the static initializer.
     */
    private static final String strings[];

    static 
    {
        // Fills all 11 slots in order. The first pass (step -1) writes slot 0 through the default
        // case, and each following case writes the next slot, until case 9 writes slot 10 and
        // publishes the array.
        String[] decoded = new String[11];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int step = -1;
        decode:
        while (true)
        {
            int current = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            char[] buffer = chars;
            boolean ready;
            // A string of zero or one characters starts in the unmask state. A longer one starts
            // at the completion check, which then alternates with single-character unmask passes
            // until pos reaches the length.
            if(length <= 1)
                ready = false;
            else
                ready = true;
            for(;;)
            {
                if(!ready)
                {
                    char[] work = buffer;
                    int at = pos;
                    // each pass unmasks one character with a five-value rotating key
                    while (at < length)
                    {
                        char c = work[at];
                        int mask;
                        switch(pos % 5)
                        {
                        case 0:
                            mask = 15;
                            break;

                        case 1:
                            mask = 54;
                            break;

                        case 2:
                            mask = 41;
                            break;

                        case 3:
                            mask = 88;
                            break;

                        default:
                            mask = 98;
                            break;
                        }
                        work[at] = (char)(c ^ mask);
                        pos++;
                        // Stops after one character because length is never zero when this body
                        // runs, so control returns to the outer loop for the completion check.
                        if (length != 0)
                            break;
                        work = buffer;
                        at = length;
                    }
                    ready = true;
                    continue;
                }
                if(length <= pos)
                {
                    // The value is interned so the table entries share the JVM's canonical string
                    // instances.
                    String value = (new String(buffer)).intern();
                    // current is the step set by the previous case; it decides which slot receives
                    // this value and what is loaded next.
                    switch(current)
                    {
                    case 0:
                        target[index] = value;
                        target = decoded;
                        index = 2;
                        encoded = "";
                        step = 1;
                        continue decode;

                    case 1:
                        target[index] = value;
                        target = decoded;
                        index = 3;
                        encoded = "";
                        step = 2;
                        continue decode;

                    case 2:
                        target[index] = value;
                        target = decoded;
                        index = 4;
                        encoded = "";
                        step = 3;
                        continue decode;

                    case 3:
                        target[index] = value;
                        target = decoded;
                        index = 5;
                        encoded = "";
                        step = 4;
                        continue decode;

                    case 4:
                        target[index] = value;
                        target = decoded;
                        index = 6;
                        encoded = "";
                        step = 5;
                        continue decode;

                    case 5:
                        target[index] = value;
                        target = decoded;
                        index = 7;
                        encoded = "";
                        step = 6;
                        continue decode;

                    case 6:
                        target[index] = value;
                        target = decoded;
                        index = 8;
                        encoded = "";
                        step = 7;
                        continue decode;

                    case 7:
                        target[index] = value;
                        target = decoded;
                        index = 9;
                        encoded = "";
                        step = 8;
                        continue decode;

                    case 8:
                        target[index] = value;
                        target = decoded;
                        index = 10;
                        encoded = "";
                        step = 9;
                        continue decode;

                    case 9:
                        target[index] = value;
                        // Publishes the array only after every slot has been written.
                        strings = decoded;
                        break decode;

                    default:
                        target[index] = value;
                        target = decoded;
                        index = 1;
                        encoded = "";
                        step = 0;
                        continue decode;
                    }
                }
                ready = false;
            }
        }
    }
}
