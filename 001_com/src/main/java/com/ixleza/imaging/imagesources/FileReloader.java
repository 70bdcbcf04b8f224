package com.ixleza.imaging.imagesources;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.codec.ImageEncoder;
import com.ixleza.imaging.codec.TiffCompression;
import com.ixleza.imaging.codec.TiffEncoder;

import java.io.File;
import java.io.IOException;

import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageInputStream;

/***
 * The FileReloader class is an implementation of the {@link ImageReloader}
 * interface that uses external files.
 */
public class FileReloader implements ImageReloader {
    private File m_file;
    private int m_page;
    private boolean m_disposed;
    private boolean m_ownsFile = false;

    /***
     * Creates an instance of the FileReloader class.
     *
     * @param image An AtalaImage object to write to disk.
     * @param file The file on disk.
     * @param encoder The encoder used to write the image.
     * @throws IOException Errors during writing of file to disk.
     */
    public FileReloader(AtalaImage image, File file, ImageEncoder encoder) throws IOException {
        m_file = file;
        FileImageOutputStream fios = null;
        try {
            fios = new FileImageOutputStream(file);
            encoder.save(fios, image, null);
            m_ownsFile = true;
        } finally {
            if (fios != null) {
                fios.close();
                if (!m_ownsFile) {
                    file.delete();
                }
            }
        }
    }

    private static ImageEncoder createEncoder(PixelFormat pf) {
        TiffEncoder tiffEnc = new TiffEncoder();
        if (pf == PixelFormat.PIXEL_1BPP_INDEXED) {
            tiffEnc.setCompression(TiffCompression.GROUP_4_FAX_ENCODING);
        } else {
            tiffEnc.setCompression(TiffCompression.DEFLATE);
        }
        return tiffEnc;
    }

    /***
     * Creates an instance of the FileReloader class.
     *
     * @param image An AtalaImage object to write to disk.
     * @param file The file on disk.
     * @throws IOException Errors during writing of file to disk.
     */
    public FileReloader(AtalaImage image, File file) throws IOException {
        this(image, file, createEncoder(image.getPixelFormat()));
    }

    private static File newTempFile() throws IOException {
        return File.createTempFile(strings[1], strings[0]);
    }

    /***
     * Creates an instance of the FileReloader class.
     *
     * @param image An AtalaImage object to write to disk.
     * @param encoder The encoder used to write the image.
     * @throws IOException Errors during writing of file to disk.
     */
    public FileReloader(AtalaImage image, ImageEncoder encoder) throws IOException {
        this(image, newTempFile(), encoder);
    }

    /***
     * Creates an instance of the FileReloader class.
     *
     * @param image An AtalaImage object to write to disk.
     * @throws IOException Errors during writing of file to disk.
     */
    public FileReloader(AtalaImage image) throws IOException {
        this(image, newTempFile(), createEncoder(image.getPixelFormat()));
    }

    /***
     * Creates an instance of the FileReloader class.
     *
     * @param file The file on disk.
     * @param page The number of the image in a multipage image, pass in 0 for a single image page.
     */
    public FileReloader(File file, int page) {
        m_file = file;
        m_page = page;
    }

    /***
     * Get the path of the image on disk.
     *
     * @return The path of the image file on disk.
     */
    public final String getPath() {
        return m_file.getAbsolutePath();
    }

    /***
     * Get the File object
     * @return The file on disk.
     */
    public final File getFile() {
        return m_file;
    }

    /***
     * Reloads the image from disk.
     *
     * @return The image from disk.
     */
    @Override
    public AtalaImage reload() {
        ImageInputStream ins = null;
        AtalaImage image = null;
        try {
            ins = new FileImageInputStream(m_file);
            image = new AtalaImage(ins, m_page, null);
        } catch (IOException e) {
            throw new IllegalArgumentException(strings[2] + m_file.getAbsolutePath());
        } finally {
            try {
                if (ins != null) {
                    ins.close();
                }
            } catch (IOException e2) {
            }
        }
        return image;
    }

    /***
     * Disposes the FileReloader class. Deletes the file on disk if this instance wrote it.
     */
    public void dispose() {
        if (!m_disposed) {
            dispose(true);
        }
    }

    /***
     * Disposes the FileReloader class. Deletes the file on disk if this instance wrote it.
     */
    protected void dispose(boolean disposing) {
        if (m_disposed) {
            return;
        }
        m_disposed = true;
        if (m_ownsFile) {
            m_ownsFile = false;
            m_file.delete();
        }
    }

    private static final String[] strings;
    // Builds the string table by XOR-decoding each entry.
    static {
        String[] table = new String[3];
        String[] target = table;
        int slot = 0;
        String encoded = "";
        int nextCase = -1;
        decode: while (true) {
            int currentCase = nextCase;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int state = 1;
            while (true) {
                if (state == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char ch = work[at];
                        int key;
                        switch (pos % 5) {
                            case 0:
                                key = 42;
                                break;
                            case 1:
                                key = 45;
                                break;
                            case 2:
                                key = 119;
                                break;
                            case 3:
                                key = 28;
                                break;
                            default:
                                key = 121;
                                break;
                        }
                        work[at] = (char) (ch ^ key);
                        pos++;
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    state = 1;
                    continue;
                }
                if (limit <= pos) {
                    String value = new String(buffer).intern();
                    switch (currentCase) {
                        case 0:
                            target[slot] = value;
                            target = table;
                            slot = 2;
                            encoded = "";
                            nextCase = 1;
                            continue decode;
                        case 1:
                            target[slot] = value;
                            strings = table;
                            break decode;
                        default:
                            target[slot] = value;
                            target = table;
                            slot = 1;
                            encoded = "";
                            nextCase = 0;
                            continue decode;
                    }
                }
                state = 0;
            }
        }
    }
}
