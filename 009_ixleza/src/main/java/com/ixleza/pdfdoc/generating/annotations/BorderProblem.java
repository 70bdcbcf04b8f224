/*
 * Reports a bad width or dash pattern of a border style as a validation problem under a general
 * repair context. It passes its details and repair mechanism straight to the base problem.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.validation.Problem;
import com.ixleza.validation.RepairContext;
import com.ixleza.validation.ReparationMechanism;

/**
 * A bad width or dash pattern of a border style.
 */
class BorderProblem extends Problem<BorderStyle, RepairContext> {
    BorderProblem(BorderStyle style, String name, String description, Object consequences, RepairContext context,
            ReparationMechanism<BorderStyle, RepairContext> mechanism) {
        super(style, name, description, consequences, context, mechanism);
    }
}
