/*
 * Loads a PDF document as a repair step run by the validation framework. The constructor captures
 * the output array, both passwords, the repair options and the input streams, and `task` later
 * passes them to `PdfDocument.load`. The loaded document is written into the first slot of the
 * shared results array. An `IOException` is reported through `PdfErrors` with this class's log tag
 * instead of being thrown.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfErrors;
import com.ixleza.pdfdoc.repair.RepairOptions;
import com.ixleza.validation.Problem;
import com.ixleza.validation.ReparationMechanism;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.stream.ImageInputStream;

final class ImageRepairTask extends ReparationMechanism<PdfDocument, RepairState>
{
    /**
     * Output slot: `task` writes only element 0, so whoever holds this same array reads the loaded
     * document there once `task` returns.
     */
    final PdfDocument[] results;
    /**
     * Only `streams[0]` is read; any further elements are ignored.
     */
    final ImageInputStream[] streams;
    final RepairOptions options;
    final String ownerPassword;
    final String userPassword;
    /**
     * The user password comes before the owner password here, the same order `PdfDocument.load`
     * receives them in.
     */
    ImageRepairTask(PdfDocument[] results, String userPassword, String ownerPassword, 
                    RepairOptions options, ImageInputStream[] streams)
    {
        super();
        this.results = results;
        this.userPassword = userPassword;
        this.ownerPassword = ownerPassword;
        this.options = options;
        this.streams = streams;
    }
    
    @Override
    public void task(Problem<PdfDocument, RepairState> p, RepairState c)
    {
        AtomicReference repairFile;
        try
        {
            repairFile = new AtomicReference();
            // If `load` throws, `results[0]` keeps whatever it held before. Nothing `load` stores
            // in `repairFile` is read afterwards.
            results[0] = PdfDocument.load(userPassword, ownerPassword, options, streams[0], repairFile);
        }
        catch (IOException ioe)
        { PdfErrors.exception(logTag, ioe); }
    }
    
    /**
     * Passed as the tag to `PdfErrors.exception` when loading fails.
     */
    private static final String logTag;
    
    static 
    {
        // The tag is stored XOR-encoded with a key that repeats every five characters.
        char[] temp = "".toCharArray();
        for (int i = 0; i < temp.length; ++i)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 122;
                    break;
            }
            temp[i] = (char)(temp[i] ^ key);
        }
        logTag = new String(temp).intern();
    }
}
