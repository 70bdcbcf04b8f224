package com.ixleza.imaging.webcontrols.formfields;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The names given to form elements that have none: a mark and the element's index among its parent's children.
 */
public final class PdfNameGenerator {
    private static final String MARK = "#";

    /**
     * The greedy (.*) makes the last mark followed by digits end the name: "box#3" gives "box" and
     * 3.
     */
    private static final Pattern GENERATED = Pattern.compile("(.*)" + MARK + "(\\d+)");

    private PdfNameGenerator() {
    }

    /**
     * The name, or a generated one when it is null.
     */
    public static String GenerateName(String name, int index) {
        // For example, a null name at index 2 gives "#2".
        return name != null ? name : MARK + index;
    }

    /**
     * The last part of a full name without its generated name, whose index goes into index.
     */
    public static String StripGeneratedName(String fullName, AtomicInteger index) {
        if (fullName == null) {
            return null;
        }
        // A name without a dot is taken whole, since lastIndexOf gives -1.
        String name = fullName.substring(fullName.lastIndexOf('.') + 1);
        Matcher generated = GENERATED.matcher(name);
        if (!generated.matches()) {
            return name;
        }
        // index is left unchanged when the name was not generated; digits beyond the int range
        // make parseInt throw.
        index.set(Integer.parseInt(generated.group(2)));
        return generated.group(1);
    }
}
