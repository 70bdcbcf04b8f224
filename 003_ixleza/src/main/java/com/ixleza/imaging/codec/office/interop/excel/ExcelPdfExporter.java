/*
 * Converts a document held in an ImageInputStream to PDF through an external executable, passing
 * data through the file system. The input bytes are written to a temp file, the executable runs
 * with a fixed option plus the input and output paths, and the output file is read back into
 * memory once the process exits with code zero. The finally block removes both temp files on
 * success, on a non-zero exit and on interruption.
 */
package com.ixleza.imaging.codec.office.interop.excel;

import com.ixleza.imaging.InvalidOperationException;
import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.products.AtalaInternal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

@AtalaInternal
public class ExcelPdfExporter {

    /**
     * Command used as the first process argument. It is run as given, without checks.
     */
    private final String executable;

    public ExcelPdfExporter(String executable) {
        this.executable = executable;
    }

    public ImageInputStream exportToPdf(ImageInputStream inputStream) throws IOException  {

        //Creating temp excel doc (input doc)
        File tempExcelDoc = File.createTempFile(stringTable[1], stringTable[5]);

        //Creating temp PDF file (output)
        File outputFile = File.createTempFile(stringTable[3], stringTable[0]);

        // Buffers the whole source in memory. The seek to 0 makes the copy start at the beginning
        // whatever the stream's current position.
        byte[] excelDoc = new byte[(int)inputStream.length()];
        inputStream.seek(0);
        inputStream.readFully(excelDoc);

        //Writing buffered doc to temp file
        FileOutputStream fos = new FileOutputStream(tempExcelDoc);
        fos.write(excelDoc, 0, excelDoc.length);
        fos.flush();
        fos.close();

        String cmd = this.executable;
        // Standard error is merged into standard output and the combined output is discarded, so
        // the child cannot block on a full output pipe.
        Process p = new ProcessBuilder(cmd, stringTable[2], tempExcelDoc.getCanonicalPath(), outputFile.getCanonicalPath())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Closing the child's standard input gives it end-of-input at once.
        p.getOutputStream().close();

        try {
            try {
                //Waiting for process to finish
                int exitCode = p.waitFor();
                // A non-zero exit raises an IOException naming the command and its code. The
                // finally block still runs.
                if (exitCode != 0)
                    throw new IOException(cmd + " exited with " + exitCode);

                FileInputStream fis = new FileInputStream(outputFile);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int bytesRead;
                byte[] buffer = new byte[1024];

                // Copies in 1024-byte chunks. A 2500-byte PDF takes reads of 1024, 1024 and 452
                // bytes, and the fourth read returns -1.
                while ((bytesRead = fis.read(buffer, 0, buffer.length)) != -1)
                    baos.write(buffer, 0, bytesRead);
                fis.close();
                baos.flush();

                //Returning exported PDF
                return new ByteArrayImageInputStream(baos.toByteArray());
            } catch (InterruptedException e) {
                throw new InvalidOperationException(stringTable[4]);
            }
        }
        finally
        {
            //Deleting temp files
            if (tempExcelDoc.exists())
                tempExcelDoc.delete();

            // Deletion is best effort, and the result of delete is ignored.
            if (outputFile.exists())
                outputFile.delete();
        }
    }

    // XOR key for the obfuscated string constants
    private static final int[] KEY = { 71, 17, 119, 56, 19 };

    private static final String[] stringTable = new String[] {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
    };

    /**
     * XORs each character with the key entry at its index modulo 5 and interns the result.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ KEY[i % KEY.length]);
        }
        return new String(chars).intern();
    }
}
