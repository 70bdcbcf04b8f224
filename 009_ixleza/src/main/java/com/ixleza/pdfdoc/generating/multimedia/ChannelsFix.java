/*
 * Repairs a sound by setting it to one channel; task does not use the problem or context it is
 * handed, only the sound given to the constructor.
 */
package com.ixleza.pdfdoc.generating.multimedia;

import com.ixleza.validation.Problem;
import com.ixleza.validation.RepairContext;
import com.ixleza.validation.ReparationMechanism;

/**
 * Sets the number of channels to one.
 */
public class ChannelsFix extends ReparationMechanism<Sound, RepairContext> {
    private final Sound sound;

    public ChannelsFix(Sound sound) {
        this.sound = sound;
    }

    @Override
    public void task(Problem<Sound, RepairContext> problem, RepairContext context) {
        sound.setChannels(1);
    }
}
