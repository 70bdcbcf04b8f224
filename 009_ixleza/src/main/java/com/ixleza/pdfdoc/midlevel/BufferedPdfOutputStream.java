/*
 * Collects bytes in a fixed-size array and hands each full block to the stage returned by
 * next.getNext(), not to next itself. write fills the array byte by byte and pushes it whenever it
 * is full. flush pushes whatever remains and reports the total count since the last reset. reset
 * clears both counters without pushing anything, so any buffered bytes are dropped.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.io.IOException;

@AtalaInternal
public class BufferedPdfOutputStream {

    private byte[] buffer;
    /**
     * Number of bytes currently held in buffer, from 0 to bufferSize.
     */
    private int bufferedCount;
    /**
     * Total bytes accepted by write since the last reset; flushing does not clear it.
     */
    private int bytesWritten;
    private final int bufferSize;
    private final PushStage next;
    private static final String[] STRINGS;

    // the strings are stored XOR-encoded and decoded once when the class is loaded
    static {
        String[] encoded = {"", ""};
        STRINGS = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 59;
                        break;
                    case 1:
                        key = 38;
                        break;
                    case 2:
                        key = 58;
                        break;
                    case 3:
                        key = 8;
                        break;
                    default:
                        key = 19;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            STRINGS[index] = new String(chars).intern();
        }
    }
    
    public BufferedPdfOutputStream(PushStage next, int bufferSize) {
        // A zero or negative size is rejected because write could never store a byte.
        if (bufferSize <= 0) {
            throw new IllegalArgumentException(STRINGS[0]);
        }
        this.next = next;
        this.bufferSize = bufferSize;
        this.buffer = new byte[this.bufferSize];
        reset();
    }

    public boolean isEmpty()
    {
        return bufferedCount == 0;
    }
    
    /**
     * The buffer is emptied only when it is full and another byte is waiting. Example: with
     * bufferSize 4, writing 10 bytes pushes two blocks of 4, leaves 2 buffered and returns 10.
     * Bytes are read from b[off] through b[off + len - 1].
     */
    public int write(byte[] b, int off, int len) throws IOException {
        for (int i = 0; i < len; i++) {
            if (bufferedCount >= bufferSize) {
                flushBuffer();
            }
            buffer[bufferedCount++] = b[i + off];
        }

        bytesWritten += len;
        return len;
    }

    public void reset()
    {
        bufferedCount = 0;
        bytesWritten = 0;
    }

    private void flushBuffer() throws IOException
    {
        // Returning early means an empty flush never asks next for its target.
        if (bufferedCount == 0)
        {
            return;
        }
        PushStage pushTo = next.getNext();
        if (pushTo == null) {
            throw new NullPointerException(STRINGS[1]);
        }

        pushTo.push(buffer, 0, bufferedCount);

        // The count is cleared only after push returns, so if push throws, the bytes stay
        // buffered.
        bufferedCount = 0;
    }

    public int flush() throws IOException {
        flushBuffer();
        // Returns the running total since reset, not the size of this last block.
        return bytesWritten;
    }
}
