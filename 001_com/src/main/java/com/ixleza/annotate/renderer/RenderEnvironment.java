package com.ixleza.annotate.renderer;

import com.ixleza.imaging.Dpi;

import java.awt.Graphics2D;

/**
 * A surface that annotations are drawn onto
 */
public interface RenderEnvironment
{
    Graphics2D getGraphics();

    int getWidth();

    int getHeight();

    Dpi getResolution();

    /**
     * @return the BufferedImage type of the surface
     */
    int getRenderColorSpace();

    /**
     * Converts the surface to the given BufferedImage type
     */
    void setRenderColorSpace(int renderColorSpace);
}
