/*
 * Repairs a sound by setting its sampling rate to 22050 samples a second; task does not use the
 * problem or context it is handed, only the constructor's sound.
 */
package com.ixleza.pdfdoc.generating.multimedia;

import com.ixleza.validation.Problem;
import com.ixleza.validation.RepairContext;
import com.ixleza.validation.ReparationMechanism;

/**
 * Sets the sampling rate to the default 22050 samples a second.
 */
public class SamplingRateFix extends ReparationMechanism<Sound, RepairContext> {
    private final Sound sound;

    public SamplingRateFix(Sound sound) {
        this.sound = sound;
    }

    @Override
    public void task(Problem<Sound, RepairContext> problem, RepairContext context) {
        sound.setSamplingRate(22050.0D);
    }
}
