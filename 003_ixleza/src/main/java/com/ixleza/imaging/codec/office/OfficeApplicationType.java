package com.ixleza.imaging.codec.office;

/** The office application whose document a page came from. */
public enum OfficeApplicationType {
  WORD,
  EXCEL
}
