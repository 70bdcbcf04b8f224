/*
 * A repair step that writes a value into a PDF dictionary. When `task` runs, it stores the input
 * reference's string as a name under a fixed key in the problem's source dictionary. It then
 * copies the same object into the output reference, so the caller can see the value that was
 * applied.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.validation.Problem;
import com.ixleza.validation.RepairContext;
import com.ixleza.validation.ReparationMechanism;

import java.util.concurrent.atomic.AtomicReference;

final class ValueCopyRepair extends ReparationMechanism<PdfDictionary, RepairContext>
{
    /**
     * Set by `task` to the same object held by `inputRef`.
     */
    final AtomicReference outputRef;
    final AtomicReference inputRef;
    ValueCopyRepair(AtomicReference inputRef, AtomicReference outputRef)
    {
        super();
        this.inputRef = inputRef;
        this.outputRef = outputRef;
    }
    public void task(Problem<PdfDictionary, RepairContext> p, RepairContext c) 
    {
        // The input must be a `String`, or the cast throws. Because `put` runs before
        // `outputRef.set`, a failure here leaves the output reference unchanged.
        p.getSource().put(new PdfName(ValueCopyRepair.valueKey), new PdfName((String)inputRef.get()));
        outputRef.set(inputRef.get());
    }
    private static final String valueKey;

    static 
    {
        // The key is stored XOR-encoded with a key that repeats every five characters.
        char[] temp = "".toCharArray();
        for (int i = 0; i < temp.length; ++i)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 2;
                    break;
            }
            temp[i] = (char)(temp[i] ^ key);
        }
        valueKey = new String(temp).intern();
    }
}
