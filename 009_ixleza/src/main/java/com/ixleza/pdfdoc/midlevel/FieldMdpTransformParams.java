package com.ixleza.pdfdoc.midlevel;

/**
 * The transform parameters of the FieldMDP transform method.
 */
public class FieldMdpTransformParams extends TransformParams {
}
