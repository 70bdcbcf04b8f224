/*
 * Collects lines of text with their position, size, font and spacing in parallel arrays, where
 * entry i of every array describes the same line. append writes one entry to each array at index
 * count and grows them all together when full, so they always share the length capacity. clear
 * starts again with fresh 2000-slot arrays, while release drops them, after which append fails
 * until clear runs. The wrapped flag changes what append stores; the finished flag is only set and
 * reported.
 */
package org.jpedal.objects;

public class TextLineBuffer {

    public static final int KIND_NONE = 0, KIND_ONE = 1, KIND_TWO = 2, KIND_THREE = 3;

    /**
     * how many elements in arrays
     */
    private int count;

    /**
     * flag set when marked as finished
     */
    private boolean finished;

    /**
     * NUL character as a string
     */
    public static final String NUL = String.valueOf((char) 0);

    /**
     * size of current array
     */
    protected int capacity = 2000;

    /**
     * current arrays
     */
    public String[] texts = new String[capacity];
    /**
     * Parallel to texts: each array holds one entry per appended line at the same index.
     */
    public int[] codes = new int[capacity];
    public int[] orders = new int[capacity];
    public float[] xs = new float[capacity];
    public int[] levels = new int[capacity];
    public float[] widths = new float[capacity];
    public float[] sizes = new float[capacity];
    public String[] fonts = new String[capacity];
    public float[] leadings = new float[capacity];
    public float[] ys = new float[capacity];
    public float[] spacings = new float[capacity];

    /**
     * flag set where wrapped
     */
    boolean wrapped;

    /**
     * Suffixes that append adds to finished and wrapped lines, restored by decode.
     */
    private static final String wrappedLineSuffix = decode("");
    private static final String finishedLineSuffix = decode("");

    /**
     * restores a stored text constant
     */
    private static String decode(final String stored) {
        // Same XOR scheme with its own masks: position 6 gives 6 % 5 = 1, so mask 12.
        final char[] chars = stored.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            final int mask;
            switch (pos % 5) {
                case 0:
                    mask = 88;
                    break;
                case 1:
                    mask = 12;
                    break;
                case 2:
                    mask = 27;
                    break;
                case 3:
                    mask = 97;
                    break;
                default:
                    mask = 1;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * return the size
     */
    public final int size() {
        // Number of lines appended since the last clear, not the array capacity.
        return count;
    }

    /**
     * empty the arrays
     */
    public final void clear() {
        // New arrays are made rather than old ones emptied, so a caller holding the old public
        // arrays keeps their contents; capacity falls back to 2000 even after growth.
        count = 0;
        capacity = 2000;
        texts = new String[capacity];
        codes = new int[capacity];
        orders = new int[capacity];
        xs = new float[capacity];
        levels = new int[capacity];
        widths = new float[capacity];
        sizes = new float[capacity];
        leadings = new float[capacity];
        ys = new float[capacity];
        spacings = new float[capacity];
        fonts = new String[capacity];
    }

    /**
     * add a line of text
     */
    public final void append(final float lastX, final int cp, final String wordSeparator, final float readWidth, final int dir,
                             final float scaling, final float lastY, final float leading, final float alignmentFactor, final StringBuffer currentLine,
                             final int order, final String currentFontID, final boolean finishedLine) {

        /**
         * avoid empty string
         */
        if (currentLine.length() > 0) {

            /**
             * check to see if we are finishing on a new line and add word separator as required
             */
            if (finishedLine) {
                // Order matters when both flags hold: for "abc", separator " " and font "F1" the
                // stored line is "F1 abc" followed by the finished suffix and then the wrapped
                // suffix.
                currentLine.insert(0, wordSeparator);
                currentLine.append(finishedLineSuffix);
            }

            /**
             * check to see if the line was wrapped
             */
            if (wrapped) {
                currentLine.insert(0, currentFontID);
                currentLine.append(wrappedLineSuffix);
            }

            // Every array is written at the same index before count moves on.
            codes[count] = cp;
            orders[count] = order;
            xs[count] = (lastX);
            sizes[count] = scaling;
            fonts[count] = currentFontID;
            leadings[count] = leading;
            ys[count] = (lastY);
            spacings[count] = alignmentFactor;
            texts[count] = currentLine.toString();
            levels[count] = (dir);
            // Width is stored times 1000, so 0.5 becomes 500.
            widths[count] = (readWidth * 1000);
            count++;

            // Growing as soon as the last slot fills means the next append always finds a free
            // slot.
            if (count == capacity) {
                grow();
            }
        }
    }

    /**
     * make the arrays bigger
     */
    private void grow() {

        // From the start size this gives 2000 to 10000, then 11000, 12000 and so on.
        if (capacity < 5000) {
            capacity *= 5;
        } else if (capacity < 10000) {
            capacity *= 2;
        } else {
            capacity += 1000;
        }

            /*
            copy existing values into larger arrays
            */
            String[] text_Temp = texts;
            // Only the first count entries are copied; count equals the old capacity here.
            texts = new String[capacity];
            System.arraycopy(text_Temp, 0, texts, 0, count);

            int[] codes_Temp = codes;
            codes = new int[capacity];

            codes = new int[capacity];
            System.arraycopy(codes_Temp, 0, codes, 0, count);

            String[] fonts_Temp = fonts;
            fonts = new String[capacity];
            System.arraycopy(fonts_Temp, 0, fonts, 0, count);

            int[] orders_Temp = orders;
            orders = new int[capacity];
            System.arraycopy(orders_Temp, 0, orders, 0, count);

            float[] xs_Temp = xs;
            xs = new float[capacity];
            System.arraycopy(xs_Temp, 0, xs, 0, count);

            int[] levels_Temp = levels;
            levels = new int[capacity];
            System.arraycopy(levels_Temp, 0, levels, 0, count);

            float[] widths_Temp = widths;
            widths = new float[capacity];
            System.arraycopy(widths_Temp, 0, widths, 0, count);

            float[] sizes_Temp = sizes;
            sizes = new float[capacity];
            System.arraycopy(sizes_Temp, 0, sizes, 0, count);

            float[] leadings_Temp = leadings;
            leadings = new float[capacity];
            System.arraycopy(leadings_Temp, 0, leadings, 0, count);

            float[] ys_Temp = ys;
            ys = new float[capacity];
            System.arraycopy(ys_Temp, 0, ys, 0, count);

            float[] spacings_Temp = this.spacings;
            this.spacings = new float[capacity];
            System.arraycopy(spacings_Temp, 0, this.spacings, 0, count);
    }

    /**
     * mark this line buffer as finished
     */
    public void markFinished() {
        finished = true;
    }

    /**
     * return if line buffer is finished
     */
    public boolean isFinished() {
        return finished;
    }

    /**
     * mark text as wrapped
     */
    public void markWrapped() {
        // Nothing in this class clears the flag, so once set every later append adds the font id
        // and wrapped suffix.
        wrapped = true;
    }

    /**
     * return if has wrapped
     */
    public boolean isWrapped() {
        return wrapped;
    }

    /**
     * release buffer
     */
    public void release() {
        // count is left as is, so size still reports old lines; append or grow throws
        // NullPointerException until clear allocates new arrays.
        texts = null;
        codes = null;
        orders = null;
        xs = null;
        levels = null;
        widths = null;
        sizes = null;
        fonts = null;
        leadings = null;
        ys = null;
        spacings = null;
    }
}
