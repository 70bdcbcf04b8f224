package com.ixleza.pdfdoc.midlevel;

/**
 * The transform parameters of the DocMDP transform method.
 */
public class DocMdpTransformParams extends TransformParams {
}
