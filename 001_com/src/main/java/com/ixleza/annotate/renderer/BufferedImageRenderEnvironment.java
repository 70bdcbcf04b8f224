package com.ixleza.annotate.renderer;

import com.ixleza.imaging.Dpi;
import com.ixleza.imaging.ResolutionUnit;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Provides a RenderEnvironment for a BufferedImage
 */
public class BufferedImageRenderEnvironment implements RenderEnvironment
{
    private BufferedImage image;
    private Graphics2D graphics;
    private int width;
    private int height;
    private Dpi resolution;
    private static final String[] strings = strings();

	// Decodes the XOR-masked message strings.
	private static String[] strings() {
		int[] mask = {59, 19, 68, 75, 33};
		String[] strs = {"", ""};
		for (int n = 0; n < strs.length; n++) {
			char[] chs = strs[n].toCharArray();
			for (int i = 0; i < chs.length; i++) {
				chs[i] = (char)(chs[i] ^ mask[i % 5]);
			}
			strs[n] = new String(chs).intern();
		}
		return strs;
	}

    /**
     * Creates a new BufferedImageRenderEnvironment for the specified image.
     * @param image the image
     */
    public BufferedImageRenderEnvironment(BufferedImage image)
    {
        if (image == null)
            throw new IllegalArgumentException(strings[0]);
        this.image = image;
        graphics = (Graphics2D)image.getGraphics();
        width = image.getWidth();
        height = image.getHeight();
        resolution = new Dpi(96, 96, ResolutionUnit.DOTS_PER_INCH);
    }

    @Override
    public Graphics2D getGraphics()
    {
        return graphics;
    }

    @Override
    public int getWidth()
    {
        return width;
    }

    @Override
    public int getHeight()
    {
        return height;
    }

    @Override
    public Dpi getResolution()
    {
        return resolution;
    }

    /**
     * Gets the image.
     * @return the image
     */
    public BufferedImage getImage()
    {
        return image;
    }
    
    /**
     * @return the color space the BufferedImage is using for rendering.
     * @throws NullPointerException if there is no image. 
     */
    @Override
    public int getRenderColorSpace()
    {
    	if (image != null)
    		return image.getType();
    	else
    		throw new NullPointerException(strings[1]);
    }
    
    /**
     * Sets the render color space to one of BufferedImage's predefined types
     * @param renderColorSpace one of BufferedImage's image type constants
     */
    @Override
    public void setRenderColorSpace(int renderColorSpace)
    {					
		BufferedImage bi = new BufferedImage(getWidth(), getHeight(), renderColorSpace);
		Graphics2D grp = (Graphics2D)bi.getGraphics();
		grp.drawImage(image, 0, 0, null);
		grp.dispose();
		graphics.dispose();
		image = bi;
		graphics = (Graphics2D) image.getGraphics();
        width = image.getWidth();
        height = image.getHeight();
        resolution = new Dpi(96, 96, ResolutionUnit.DOTS_PER_INCH);
	}
}
