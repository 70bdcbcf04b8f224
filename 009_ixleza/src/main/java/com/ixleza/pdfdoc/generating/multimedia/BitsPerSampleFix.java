/*
 * Repairs a sound by setting its bits per sample to eight; task does not use the problem or
 * context it is handed, only the sound given to the constructor.
 */
package com.ixleza.pdfdoc.generating.multimedia;

import com.ixleza.validation.Problem;
import com.ixleza.validation.RepairContext;
import com.ixleza.validation.ReparationMechanism;

/**
 * Sets the bits per sample to eight.
 */
public class BitsPerSampleFix extends ReparationMechanism<Sound, RepairContext> {
    private final Sound sound;

    public BitsPerSampleFix(Sound sound) {
        this.sound = sound;
    }

    @Override
    public void task(Problem<Sound, RepairContext> problem, RepairContext context) {
        sound.setBitsPerSample(8);
    }
}
