package com.ixleza.pdfdoc.midlevel;

/**
 * An annotation's border effect (BE); its entries are the extra entries.
 */
public class BorderEffect extends FieldParent {
}
