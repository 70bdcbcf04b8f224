package com.ixleza.pdfdoc.midlevel;

class LiteralStringDecoder
{
    private StringBuilder buffer;
    private int parenDepth;

    // The number of octal digits that we currently have in our escape sequence.
    // After 3 octal digits the escape sequence ends.
    private int octalCount = 0;
    private boolean escaped;

    // Counts escapes whose backslash was dropped because the following character was not
    // a known escape; a newline after such an escape is taken as the end of a truncated string.
    private int ignoredEscapes = 0;

    private boolean isDone;

    private boolean isError;

    public LiteralStringDecoder(StringBuilder buffer)
    {
        this.buffer = buffer;
        parenDepth = 1;
    }

    public final boolean getIsDone()
    {
        return isDone;
    }

    private final void setIsDone(boolean value)
    {
        isDone = value;
    }

    public final boolean getIsError()
    {
        return isError;
    }

    private final void setIsError(boolean value)
    {
        isError = value;
    }

    private String error;

    public final String getError()
    {
        return error;
    }

    public final void setError(String value)
    {
        error = value;
    }

    public void addChar(int ch)
    {
        // A negative character marks the end of the stream.
        if (ch < 0)
        {
            setIsDone(true);
            // Reaching the end of the stream before the closing parenthesis is an error.
            setIsError(true);
            setError(LiteralStringDecoder.errorText);
            return;
        }                        

        char currChar = (char)ch;
                
        if (!escaped)
        {
            if (currChar == ')' || currChar == '(')
                appendDelimiter(currChar);
            else if (currChar == '\\')
                escaped = true;
            else if (currChar == '\n' || currChar == '\r')
                handleNewline(currChar);
            else
                buffer.append(currChar);
        }
        else
        {
            // Three octal digits complete the escape sequence, so the current character
            // is handled as an ordinary one.
            if (octalCount == 3)
            {
                escaped = false;
                octalCount = 0;
                addChar(currChar);
                return;
            }

            // Octal digits extend the escape sequence.
            if (PdfCharacters.pdfIsOctalDigit(currChar))
                appendOctalDigit(currChar);
            else
            {
                escaped = false;

                // A non-octal character ends a shorter octal escape; handle it as an ordinary character.
                if (octalCount > 0)
                {
                    octalCount = 0;
                    addChar(currChar);
                    return;
                }

                switch (currChar)
                {
                    case 'n':
                        currChar = '\n';
                        break;
                    case 'r':
                        currChar = '\r';
                        break;
                    case '\r':
                    case '\n':
                        return;
                    case 't':
                        currChar = '\t';
                        break;
                    case 'f':
                        currChar = '\f';
                        break;
                    case 'b':
                        currChar = '\b';
                        break;
                    case '\\':
                    case '(':
                    case ')':
                        break;

                    // Escaped, and didn't match one of the above, so the backslash is ignored and the char appended.
                    default:
                        ignoredEscapes++;
                        break;
                }

                buffer.append(currChar);
            }
        }
    }

    private void appendOctalDigit(char currChar)
    {
        // First octal digit read, so start a new character to accumulate the value in.
        if (octalCount == 0)
        {
            buffer.append((char)0);                        
        }

        // Shift the accumulated value by one octal digit and add the new one.
        int val = (buffer.charAt(buffer.length() - 1) << 3) + (currChar - '0');        
        buffer.setCharAt(buffer.length() - 1, (char)val);
        ++octalCount;
    }

    private void appendDelimiter(char currChar)
    {
        buffer.append(currChar);
        parenDepth += (currChar == ')') ? -1 : 1;
        if (parenDepth == 0)
            setIsDone(true);
    }

    private void handleNewline(char currChar)
    {
        // If we ignored escapes and have a newline, then we assume that the
        // newline was a line break (not part of the string) and that the end of the
        // string was abruptly truncated.
        if (ignoredEscapes > 0)
        {
            if (buffer.length() > 0 && buffer.charAt(buffer.length() - 1) == ')')
                buffer.deleteCharAt(buffer.length() - 1);

            setIsDone(true);
        }
        else
            buffer.append(currChar);
    }

    private static final String errorText;
    static
    {
        // The text is stored XOR-encoded with a key that repeats every five characters.
        char[] temp = "".toCharArray();
        for (int i = 0; i < temp.length; ++i)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 2;
                    break;
                default:
                    key = 55;
                    break;
            }
            temp[i] = (char)(temp[i] ^ key);
        }
        errorText = new String(temp).intern();
    }
}
