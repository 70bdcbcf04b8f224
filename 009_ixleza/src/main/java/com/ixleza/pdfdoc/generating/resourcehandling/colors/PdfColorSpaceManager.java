package com.ixleza.pdfdoc.generating.resourcehandling.colors;

import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.pdfdoc.generating.resourcehandling.PdfResourceManager;
import com.ixleza.pdfdoc.internals.KidsList;
import com.ixleza.pdfdoc.midlevel.ColorSpaceType;
import com.ixleza.pdfdoc.midlevel.IccBasedStream;

import java.awt.color.ICC_Profile;

/**
 * The colour spaces of a document, by their global names.
 */
public class PdfColorSpaceManager extends PdfResourceManager<PdfColorSpaceResource> {

    /**
     * Adds the ICC-based colour space of an ICC profile's data under a new name.
     *
     * @return the name
     */
    public String addFromBytes(byte[] profile) {
        IccBasedStream stream = new IccBasedStream();
        // N is the profile's component count, e.g. 3 for an RGB profile. Invalid profile data
        // makes getInstance throw before anything is added.
        stream.setN(ICC_Profile.getInstance(profile).getNumComponents());
        stream.setStream(new ByteArrayImageInputStream(profile));
        KidsList<Object> colorSpace = new KidsList<Object>();
        colorSpace.add(ColorSpaceType.ICC_BASED);
        colorSpace.add(stream);
        // Gives ColorSpace1, ColorSpace2 and so on. The same bytes added twice make two resources.
        return addUnderNewName("ColorSpace", new PdfColorSpaceResource(new ColorSpaceHolder(colorSpace)));
    }
}
