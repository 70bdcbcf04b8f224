/*
 * Base of a pull-driven byte pipeline: each stage yields bytes through onPull, and wrap links it
 * to an upstream stage held in _prev. begin, end and reset walk the chain from this stage toward
 * its upstream end, running the local hook before calling the upstream stage's public method. The
 * _open flag is cleared by end and set again by reset, and begin, end and both pull forms throw
 * while it is cleared. The drain helpers run begin, pull until a negative value, then end, and
 * collect the bytes into memory, an ImageOutputStream or a PushStage.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.io.MemoryImageOutputStream;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

@AtalaInternal
public abstract class PipelineStage {

    /**
     * Upstream stage. It is null for the last stage in the chain, which stops begin, end and reset
     * from walking further.
     */
    private PipelineStage _prev;
    /**
     * True from construction until end, and reset restores it.
     */
    private boolean _open = true;
    private static final String[] messages = decode(new String[] { "", "", "", "", "", "", "", "" });

    // XOR-decodes the message table with a repeating five-value key.
    private static String[] decode(String[] encoded) {
        String[] result = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int k = 0; k < chars.length; k++) {
                chars[k] = (char) (chars[k] ^ keyAt(k));
            }
            result[n] = new String(chars).intern();
        }
        return result;
    }

    private static int keyAt(int index) {
        switch (index % 5) {
            case 0:
                return 102;
            case 1:
                return 66;
            case 2:
                return 82;
            case 3:
                return 34;
            default:
                return 106;
        }
    }

    /**
     * A stage can be wrapped only once, and a second call throws. onWrap runs after _prev is set,
     * so the subclass hook can already see getPrev.
     */
    public final void wrap(PipelineStage prev) {
        if (_prev != null)
            throw new IllegalArgumentException(messages[3]);
        _prev = prev;
        onWrap();
    }

    protected abstract void onWrap();
    
    protected final PipelineStage getPrev() {
        return _prev;
    }

    /**
     * This stage's onBegin runs before the upstream stage's begin.
     */
    public final void begin() {
        if (!_open)
            throw new PdfException(messages[7]);
        onBegin();
        
        if (_prev != null) {
            _prev.begin();
        }
    }

    protected abstract void onBegin();

    /**
     * _open is cleared after onEnd and before the upstream stage ends, so a second end on this
     * stage throws.
     */
    public final void end() {
        if (!_open)
            throw new PdfException(messages[6]);
        onEnd();
        _open = false;
        if (_prev != null)
            _prev.end();
    }

    protected abstract void onEnd();

    /**
     * Unlike begin and end, reset does not check _open, so it can reopen an ended chain. If this
     * stage's onReset reports false, it throws before any upstream stage is reset, and _open keeps
     * its value.
     */
    public final void reset() {
        if (!onReset())
            throw new PdfException(messages[2]);
        if (_prev != null)
            _prev.reset();
        _open = true;
    }

    protected abstract boolean onReset();

    public final int pull() throws IOException {
        if (!_open)
            throw new PdfException(messages[1]);
        return onPull();
    }

    /**
     * Fills up to len bytes by calling onPull once per byte and stops at the first negative value.
     * It returns the count stored, so 0 means end of data or a len of 0. With 3 bytes left and len
     * 8, it returns 3, and the next call returns 0.
     */
    public final int pull(byte[] buffer, int offs, int len) throws IOException {
        if (!_open)
            throw new PdfException(messages[4]);
        int i = 0;
        for (i = 0; i < len; i++) {
            int b = onPull();
            if (b < 0)
                break;
            buffer[offs + i] = (byte) b;
        }
        return i;
    }

    protected abstract int onPull() throws IOException;

    /**
     * Drains the whole chain into a byte array and returns a new in-memory stream over it. An
     * IOException becomes a PdfException, and end is then skipped.
     */
    public InputStream toInputStream() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            begin();
            while (true) {
                int b = pull();
                if (b < 0)
                    break;
                bos.write((byte) b);
            }
            end();
            byte[] buffer = bos.toByteArray();
            return new ByteArrayInputStream(buffer);
        } catch (IOException e) {
            throw new PdfException(messages[5]);
        }
    }

    /**
     * Same drain as toInputStream, but into a MemoryImageOutputStream that is rewound with
     * seek(0), so the caller reads from its first byte.
     */
    public ImageInputStream toImageInputStream() {
        MemoryImageOutputStream stream = new MemoryImageOutputStream();
        try {
            begin();
            while (true) {
                int b = pull();
                if (b < 0)
                    break;
                stream.write((byte) b);
            }
            end();
            stream.seek(0);
            return stream;

        } catch (IOException e) {
            throw new PdfException(messages[0]);
        }
    }

    /**
     * IOExceptions reach the caller here. After draining, the target stream is seeked back to 0.
     */
    public void copyTo(ImageOutputStream stream) throws IOException {
        begin();
        while (true) {
            int c = pull();
            if (c < 0)
                break;
            stream.write(((byte) c));
        }
        end();
        stream.seek(0);
    }

    /**
     * Moves data in chunks of up to max bytes. The push stage is begun after this chain and ended
     * before it. A max of 0 copies nothing, because the first pull returns 0.
     */
    public void copyTo(PushStage stream, int max) throws IOException {
        begin();
        stream.begin();
        byte[] buffer = new byte[max];
        while (true) {
            int n = pull(buffer, 0, max);
            if (n <= 0)
                break;
            stream.push(buffer, 0, n);
        }
        stream.end();
        end();
    }

}
