/*
 * A validation problem about a sound that passes its name, description, consequences, context and
 * fix unchanged to the Problem base class and adds nothing of its own.
 */
package com.ixleza.pdfdoc.generating.multimedia;

import com.ixleza.pdfdoc.generating.validation.PdfRepairConsequences;
import com.ixleza.validation.Problem;
import com.ixleza.validation.RepairContext;
import com.ixleza.validation.ReparationMechanism;

/**
 * A property of a sound that no player could use.
 */
public class SoundProblem extends Problem<Sound, RepairContext> {
    public SoundProblem(Sound source, String name, String description, PdfRepairConsequences consequences,
            RepairContext context, ReparationMechanism<Sound, RepairContext> fix) {
        super(source, name, description, consequences, context, fix);
    }
}
