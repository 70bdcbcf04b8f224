package com.ixleza.imaging.imageprocessing;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Dpi;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.ProgressEventHandler;
import com.ixleza.imaging.internals.RectUtil;
import com.ixleza.imaging.internals.ScanlineCache;
import com.ixleza.imaging.internals.resample.FilterFactory;
import com.ixleza.imaging.internals.resample.FilteredResampler;
import com.ixleza.imaging.internals.resample.GenericResampler;
import com.ixleza.imaging.internals.resample.PalettedBicubicKernel;
import com.ixleza.imaging.internals.resample.PalettedBicubicProcessor;
import com.ixleza.imaging.internals.resample.PalettedNearestKernel;
import com.ixleza.imaging.internals.resample.PalettedNearestProcessor;
import com.ixleza.imaging.internals.resample.ResampleFilter;
import com.ixleza.imaging.memory.PixelAccessor;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The ResampleColormappedToRgbCommand resizes a rectangular portion of an image to the specified size and converts it to an RGB image.
 */
public class ResampleColormappedToRgbCommand extends ImageCommand
{
    private Rectangle area;
    private Dimension size;
    private ResampleMethod method;
    private int maxSize;

    /**
     * Constructs a ResampleColormappedToRgbCommand to resize a images to a size of images to fit a maximum dimension and using a specific resampling method
     *
     * @param maxSize the maximum size to scale the image to
     * @param method Resampling method to use when constructing the image.
     */
    public ResampleColormappedToRgbCommand(int maxSize, ResampleMethod method)
    {
        this(method);
        if (maxSize < 0)
            throw new IllegalArgumentException(messages[4]);
        this.maxSize = maxSize;
    }

    /**
     * Constructs a ResampleColormappedToRgbCommand to resize a images to a size of images to fit a maximum dimension and using a specific resampling method
     *
     * The scaling method defaults to DEFAULT
     *
     * @param maxSize the maximum size to scale the image to
     */
    public ResampleColormappedToRgbCommand(int maxSize)
    {
        this(maxSize, ResampleMethod.DEFAULT);
    }

    /**
     * Constructs a ResampleColormappedToRgbCommand with default values.
     *
     * The maximum size is set to 0 and the scaling method is set to DEFAULT.
     *
     */
    public ResampleColormappedToRgbCommand()
    {
        this(0, ResampleMethod.DEFAULT);
    }

    /**
     * Constructs a ResampleColormappedToRgbCommand to Resamples a rectangular portion of an image
     *
     * @param area The area of the image to resample.
     * @param size Specify desired size of a rectangular portion of an image.
     * @param method Resampling method to use when constructing the image.
     */
    public ResampleColormappedToRgbCommand(Rectangle area, Dimension size, ResampleMethod method)
    {
        if (area == null) throw new IllegalArgumentException(messages[7]);
        this.area = new Rectangle(area);
        if (size == null)
            throw new IllegalArgumentException(messages[6]);
        this.size = new Dimension(size);

        this.method = method;
        maxSize = 0;
    }

    /**
     * Constructs a ResampleColormappedToRgbCommand. Resamples a rectangular portion of an image
     *
     * The area is an empty rectangle.
     *
     * @param size Specify desired size of a rectangular portion of an image.
     * @param method Resampling method to use when constructing the image.
     */
    public ResampleColormappedToRgbCommand(Dimension size, ResampleMethod method)
    {
        this(new Rectangle(0, 0, 0, 0), size, method);
    }

    /**
     * Constructs a ResampleColormappedToRgbCommand. Resamples a rectangular portion of an image
     *
     * The area is an empty rectangle and the size is 0x0.
     *
     * @param method Resampling method to use when constructing the image.
     */
    public ResampleColormappedToRgbCommand(ResampleMethod method)
    {
        this(new Rectangle(0, 0, 0, 0), new Dimension(0, 0), method);
    }

    @Override
    public PixelFormat[] getSupportedPixelFormats()
    {
        return supportedFormats;
    }

    @Override
    protected void verifyProperties(AtalaImage image)
    {
        RectUtil.correctRect(image, area);
        if (method == ResampleMethod.AREA_AVERAGE && (size.getWidth() > area.getWidth() || size.getHeight() > area.getHeight()))
            throw new IllegalArgumentException(messages[1]);

        if (size.getWidth() == 0 || size.getHeight() == 0)
        {
            Dimension newSize;
            if (image.getWidth() > image.getHeight())
            {
                newSize = new Dimension(maxSize, image.getHeight() * maxSize / image.getWidth());
            }
            else
            {
                newSize = new Dimension(image.getWidth() * maxSize / image.getHeight(), maxSize);
            }
            if (!(newSize.getWidth() <= 0 || newSize.getHeight() <= 0))
                size = newSize;
            else
                throw new IllegalArgumentException(messages[0]);
        }
        if (method == ResampleMethod.AREA_AVERAGE &&
               (area.getWidth() < size.getWidth() || area.getHeight() < size.getHeight()))
            throw new IllegalArgumentException(messages[3]);
        if (method == ResampleMethod.NEAREST_NEIGHBOR || method == ResampleMethod.BICUBIC)
            throw new IllegalArgumentException(messages[2]);
    }

    @Override
    protected AtalaImage constructFinalImage(AtalaImage image)
    {
        AtalaImage img = new AtalaImage((int)size.getWidth(), (int)size.getHeight(), PixelFormat.PIXEL_24BPP_BGR);
        img.setResolution(new Dpi(image.getResolution().getX(), image.getResolution().getY(), image.getResolution().getUnits()));
        return img;
    }

    private void resamplePalettedNearest(AtalaImage src, AtalaImage dest, Rectangle srcArea, PixelAccessor reader, PixelAccessor writer, ProgressEventHandler pep)
    {
        int chunkHeight;
        int srcH = (int)srcArea.getHeight();
        int destH = dest.getHeight();
        chunkHeight = srcH > destH ? srcH / destH + 1 : 16;
        ScanlineCache cache =
            new ScanlineCache(reader, (int)srcArea.getMinX(), (int)srcArea.getMinY(), 1, 1, chunkHeight);
        Palette pal = src.getPalette();
        PalettedNearestKernel kernel =
            new PalettedNearestKernel((int)srcArea.getWidth(),
                                      (int)srcArea.getHeight(),
                                      dest.getWidth(),
                                      dest.getHeight(), pal);
        PalettedNearestProcessor pr = new PalettedNearestProcessor(kernel);
        GenericResampler.genericResample(destH, dest.getWidth(), pr, cache, writer, 3, 3, pep, this);

    }

    private void resamplePalettedBicubic(AtalaImage src, AtalaImage dest, Rectangle srcArea, PixelAccessor reader, PixelAccessor writer, ProgressEventHandler pep)
    {

        int chunkHeight;
        int srcH = (int)srcArea.getHeight();
        int destH = dest.getHeight();
        chunkHeight = srcH > destH ? srcH / destH + 1 : 16;
        ScanlineCache cache =
            new ScanlineCache(reader, (int)srcArea.getMinX(), (int)srcArea.getMinY(), 1, 1, chunkHeight);
        Palette pal = src.getPalette();
        PalettedBicubicKernel kernel =
            new PalettedBicubicKernel((int)srcArea.getWidth(),
                                      (int)srcArea.getHeight(),
                                      dest.getWidth(),
                                      dest.getHeight(), pal);

        PalettedBicubicProcessor pr = new PalettedBicubicProcessor(kernel);
        GenericResampler.genericResample(destH, dest.getWidth(), pr, cache, writer, 3, 3, pep, this);

    }



    private void resamplePalettedFiltered(ResampleMethod method, AtalaImage src, AtalaImage dest, Rectangle srcArea, PixelAccessor reader, PixelAccessor writer, ProgressEventHandler pep)
    {
        int chunkHeight;
        int srcH = (int)srcArea.getHeight();
        int destH = dest.getHeight();
        chunkHeight = srcH > destH ? srcH / destH + 1 : 16;
        ScanlineCache cache =
            new ScanlineCache(reader, (int)srcArea.getMinX(), (int)srcArea.getMinY(), 1, 1, chunkHeight);
        Palette pal = src.getPalette();
        ResampleFilter filter = FilterFactory.getFilter(method);
        double filterWidth = filter.getFilterConstant();

        FilteredResampler rs =
            new FilteredResampler((int)srcArea.getWidth(),
                                  (int)srcArea.getHeight(),
                                  dest.getWidth(), dest.getHeight(),
                                  3, 3, filter, filterWidth);
        rs.processImagePalettedToBgr(writer, cache, pep, this, pal);

    }

    private void resampleImage(AtalaImage src, AtalaImage dest, Rectangle srcArea, ResampleMethod method, ProgressEventHandler pep)
    {
        PixelAccessor destAcc = null;
        PixelAccessor srcAcc = null;
        try
        {
            destAcc = dest.getPixelMemory().acquirePixelAccessor();
            srcAcc = src.getPixelMemory().acquirePixelAccessor();

        switch (method)
        {
            case AREA_AVERAGE:
            case BILINEAR:
            case DEFAULT:
            case HANNING:
            case GAUSSIAN:
                resamplePalettedFiltered(method, src, dest, srcArea, srcAcc, destAcc, pep);
                break;

              case BICUBIC:
                  resamplePalettedBicubic(src, dest, srcArea, srcAcc, destAcc, pep);
              break;

              case NEAREST_NEIGHBOR:
                  resamplePalettedNearest(src, dest, srcArea, srcAcc, destAcc, pep);
              break;
              default:
                 throw new IllegalArgumentException(messages[5]);
        }
        }
        finally
        {
            if (destAcc != null)
                destAcc.dispose();
            if (srcAcc != null)
              srcAcc.dispose();
        }



    }

    @Override
    protected AtalaImage performActualCommand(AtalaImage src, AtalaImage dest, Rectangle destRect, AtomicReference<ImageResults> results)
    {
        int areaWidth = (int)area.getWidth();
        int areaHeight = (int)area.getHeight();

        ResampleMethod meth = method;
        if (method == ResampleMethod.DEFAULT)
        {
            if ((int)size.getWidth() < areaWidth && (int)size.getHeight() < areaHeight)
                meth = ResampleMethod.AREA_AVERAGE;
            else
            {
                meth = ResampleMethod.BILINEAR;
            }
        }


        // actually execute scale command
        resampleImage(src, dest, area, meth, getProgress());

        return null;
    }

    private static PixelFormat[] supportedFormats =
    {
        PixelFormat.PIXEL_8BPP_INDEXED
    };

    private static final String[] messages = new String[8];
    static
    {
        String[] encoded = {"", "", "", "", "", "", "", ""};
        // each message is XOR-decoded with a repeating five-character key
        for (int si = 0; si < encoded.length; si++)
        {
            char[] data = encoded[si].toCharArray();
            for (int xi = 0; xi < data.length; xi++)
            {
                char c = data[xi];
                switch(xi % 5)
                {
                    case 0:
                        c = (char)(c ^ 0x6d);
                        break;

                    case 1:
                        c = (char)(c ^ 0x2d);
                        break;

                    case 2:
                        c = (char)(c ^ 0x3d);
                        break;

                    case 3:
                        c = (char)(c ^ 0xd);
                        break;

                    default:
                        c = (char)(c ^ 0xd);
                        break;
                }
                data[xi] = c;
            }
            messages[si] = new String(data).intern();
        }

    }
}
