package com.ixleza.imaging.codec.office;

import com.ixleza.imaging.codec.ImageInfo;

/** A page's image info, with the office application whose document it came from. */
public class OfficeImageInfo extends ImageInfo {
  private final OfficeApplicationType applicationType;

  public OfficeImageInfo(ImageInfo info, OfficeApplicationType applicationType) {
    // Takes the given info's size, colour depth, resolution, pixel format and frame count as they
    // are at construction.
    super(info.getSize(), info.getColorDepth(), info.getResolution(), info.getPixelFormat(), info.getFrameCount());
    this.applicationType = applicationType;
  }

  public OfficeApplicationType getApplicationType() {
    return applicationType;
  }
}
