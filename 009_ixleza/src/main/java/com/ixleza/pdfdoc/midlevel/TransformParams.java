package com.ixleza.pdfdoc.midlevel;

/**
 * The parameters of a signature reference's transform method.
 */
public class TransformParams extends FieldParent {
}
