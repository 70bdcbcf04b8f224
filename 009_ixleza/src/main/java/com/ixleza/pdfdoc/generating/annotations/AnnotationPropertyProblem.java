/*
 * Records a bad property value on an annotation as a validation problem tied to a page repair
 * context. It passes the annotation, name, description, consequences and repair mechanism straight
 * to the base problem.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.generating.validation.PageRepairContext;
import com.ixleza.validation.Problem;
import com.ixleza.validation.ReparationMechanism;

/**
 * A property of an annotation that has a bad value.
 */
class AnnotationPropertyProblem<T extends BaseAnnotation> extends Problem<T, PageRepairContext> {
    AnnotationPropertyProblem(T annotation, String name, String description, Object consequences,
            PageRepairContext context, ReparationMechanism<T, PageRepairContext> mechanism) {
        super(annotation, name, description, consequences, context, mechanism);
    }
}
