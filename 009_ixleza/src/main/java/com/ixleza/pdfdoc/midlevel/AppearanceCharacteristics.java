package com.ixleza.pdfdoc.midlevel;

/**
 * A widget's appearance characteristics (MK); its entries are the extra entries.
 */
public class AppearanceCharacteristics extends FieldParent {
}
