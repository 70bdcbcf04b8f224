/*
 * Writes text to an `ImageOutputStream` with indentation. Indentation is tracked as a level times
 * a width in spaces. Each typed `print` overload formats its value with an entry from a static
 * string table and funnels it through `print(String)`, which is the only path to the stream. The
 * `println` variants end the line and immediately write the next line's indent, so the indent is
 * fixed when the line ends. The `printlnExdent` variants lower the level first. `atLineStart`
 * records whether the last call ended a line, so `printNewlineIfNotPrevious` can avoid a blank
 * line.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetEncoder;

import javax.imageio.stream.ImageOutputStream;

@AtalaInternal
public class IndentedStreamWriter
{
    /**
     * Each char goes through `ImageOutputStream.write(int)`, which writes only the low 8 bits. No
     * charset encoding is applied, so a char above 255 loses its high byte.
     */
    private void writeChars(ImageOutputStream stream, String s, int index, int count)
        throws IOException
    {
        while (count-- > 0)
            stream.write(s.charAt(index++));
    }

    /**
     * Table of 20 literals and format strings filled by the static block; each overload picks its
     * own fixed index.
     */
    private static final String[] s;
    /**
     * Never goes below zero without `exdent` throwing; `indent` has no upper limit.
     */
    private int indentLevel = 0;
    /**
     * Spaces per level: at level 2 with the default 3, `writeIndent` emits 6 spaces.
     */
    private int indentSize = 3;
    ImageOutputStream baseStream;
    // Stores whether or not the last write was a newline so we can check for
    // newline state in printNewlineIfNotPrevious.
    private boolean atLineStart = false;

    public IndentedStreamWriter(ImageOutputStream baseStream)
    {
        this.baseStream = baseStream;
    }

    /**
     * The encoder is not kept, so this behaves exactly like the one-argument constructor.
     */
    public IndentedStreamWriter(ImageOutputStream baseStream, CharsetEncoder encoder)
    {
        this.baseStream = baseStream;
    }

    public void flush ()
        throws IOException
    {
    }

    /**
     * Like the other typed overloads, this formats via a table entry, writes through
     * `print(String)`, then marks the line as not at its start.
     */
    public void print(boolean b)
        throws IOException
    {
        print(String.format(s[12], b ? s[10] : s[11]));
        atLineStart = false;
    }

    public void print(char[] charArray) throws IOException
    {
        print(new String(charArray));
        atLineStart = false;
    }

    public void print(char c)
        throws IOException
    {
        print(String.format(s[6], c));
        atLineStart = false;
    }

    public void print(double d)
        throws IOException
    {
        print(String.format(s[1], d));
        atLineStart = false;
    }

    public void print(float f)
        throws IOException
    {
        // The float is widened to double, so it uses the double format entry.
        print((double)f);
        atLineStart = false;
    }

    public void printf(String formatString, Object... varArgs)
        throws IOException
    {
        print(String.format(formatString, varArgs));
        atLineStart = false;
    }

    public void print(int i)
        throws IOException
    {
        print(String.format(s[7], i));
        atLineStart = false;
    }

    public void print(long l)
        throws IOException
    {
        print(String.format(s[14], l));
        atLineStart = false;
    }

    public void print(Object o)
        throws IOException
    {
        print(String.format(s[4], o.toString()));
        atLineStart = false;
    }

    /**
     * This does not touch `atLineStart`, so text written only through this method leaves the flag
     * as the previous call set it.
     */
    public void print(String s)
        throws IOException
    {
        writeChars(baseStream, s, 0, s.length());
    }

    /**
     * Ends the line only when the last write did not, so repeated calls produce at most one line
     * break.
     */
    public void printNewlineIfNotPrevious()
        throws IOException
    {
        if (atLineStart)
            return;
        println();
    }

    /**
     * The indent is written right after the line terminator. Calling `indent()` after this
     * therefore affects only the line after the next: at level 1, size 3, three spaces are already
     * out.
     */
    public void println()
        throws IOException
    {
        print(s[0]);
        writeIndent();
        atLineStart = true;
    }

    /**
     * The table entry, not `println()`, supplies the line ending here; only the indent step is
     * shared.
     */
    public void println(boolean b)
        throws IOException
    {
        print(String.format(s[18], b ? s[16] : s[17]));
        atLineStart = true;
        writeIndent();
    }

    public void println(char[] charArray)
        throws IOException
    {
        print(new String(charArray));
        println();
        atLineStart = true;
    }

    public void println(char c)
        throws IOException
    {
        print(String.format(s[2], c));
        atLineStart = true;
        writeIndent();
    }

    public void println(double d)
        throws IOException
    {
        print(String.format(s[13], d));
        atLineStart = true;
        writeIndent();
    }

    public void println(float f)
        throws IOException
    {
        println((double)f);
        atLineStart = true;
    }

    public void println(int i)
        throws IOException
    {
        print(String.format(s[15], i));
        writeIndent();
        atLineStart = true;
    }

    public void println(long l)
        throws IOException
    {
        print(String.format(s[5], l));
        writeIndent();
        atLineStart = true;
    }

    public void println(Object o)
        throws IOException
    {
        print(String.format(s[3], o.toString()));
        writeIndent();
        atLineStart = true;
    }

    public void println(String s)
        throws IOException
    {
        print(s);
        print(IndentedStreamWriter.s[19]);
        writeIndent();
        atLineStart = true;
    }

    /**
     * Exdenting before the line ends makes the indent written after it one level shallower: level
     * 2, size 3 gives 3 spaces instead of 6. At level 0, `exdent` throws before anything is
     * printed.
     */
    public void printlnExdent()
        throws IOException
    {
        exdent();
        println();
        atLineStart = true;

    }

    public void printlnExdent(boolean b)
        throws IOException
    {
        exdent();
        println(b);
        atLineStart = true;
    }

    public void printlnExdent(char[] charArray)
        throws IOException
    {
        exdent();
        println(charArray);
        atLineStart = true;
    }

    public void printlnExdent(char c)
        throws IOException
    {
        exdent();
        println(c);
        atLineStart = true;
    }

    public void printlnExdent(double d)
        throws IOException
    {
        exdent();
        println(d);
        atLineStart = true;
    }

    public void printlnExdent(float f)
        throws IOException
    {
        exdent();
        println(f);
        atLineStart = true;
    }

    public void printlnExdent(int i)
        throws IOException
    {
        exdent();
        println(i);
        atLineStart = true;
    }

    public void printlnExdent(long l)
        throws IOException
    {
        exdent();
        println(l);
        atLineStart = true;
    }

    public void printlnExdent(Object o)
        throws IOException
    {
        exdent();
        println(o);
        atLineStart = true;
    }

    public void printlnExdent(String s)
        throws IOException
    {
        exdent();
        println(s);
        atLineStart = true;
    }

    /**
     * Builds `indentSize * indentLevel` spaces; when either is zero the string is empty and
     * nothing is written.
     */
    private void writeIndent()
        throws IOException
    {
        StringBuilder sb = new StringBuilder(indentSize * indentLevel);
        for (int i = 0; i < indentSize * indentLevel; ++i)
             sb.append(' ');
        try
        {
            String text = sb.toString();
            writeChars(baseStream, text, 0, text.length());
        }
        catch (CharacterCodingException ex)
        {
            // `CharacterCodingException` is an `IOException` subtype; it is rethrown as a
            // `PdfException` carrying the same message, while other `IOException`s propagate as
            // declared.
            throw new PdfException(ex.getMessage());
        }
    }

    public void indent()
    {
        ++indentLevel;
    }

    public void exdent()
    {
        // The level is decremented before the check, so after the exception it stays at -1 until
        // `indent` is called.
        --indentLevel;
        if (indentLevel < 0)
            throw new PdfException(s[8]);
    }

    public final int getIndentSize()
    {
        return indentSize;
    }

    public final void setIndentSize(int value)
    {
        // Zero is allowed and turns indentation off; the new width takes effect at the next
        // `writeIndent`.
        if (value < 0)
            throw new IllegalArgumentException(s[9]);
        indentSize = value;
    }

    public ImageOutputStream getBaseStream()
    {
        return baseStream;
    }

    static
    {
        // Exactly 20 entries; indices 0 through 19 are the ones the overloads use.
        String[] temp = new String[20];
        temp[0] = decode("");
        temp[1] = decode("");
        temp[2] = decode("");
        temp[3] = decode("");
        temp[4] = decode("");
        temp[5] = decode("");
        temp[6] = decode("");
        temp[7] = decode("");
        temp[8] = decode("");
        temp[9] = decode("");
        temp[10] = decode("");
        temp[11] = decode("");
        temp[12] = decode("");
        temp[13] = decode("");
        temp[14] = decode("");
        temp[15] = decode("");
        temp[16] = decode("");
        temp[17] = decode("");
        temp[18] = decode("");
        temp[19] = decode("");
        s = temp;
    }

    // Strings are stored XOR-encoded with a key that repeats every five characters.
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; ++i)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 25;
                    break;
                default:
                    key = 121;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
