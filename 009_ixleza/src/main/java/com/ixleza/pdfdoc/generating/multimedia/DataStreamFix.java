/*
 * Repairs a sound by replacing its data stream with one all-zero sample frame.
 */
package com.ixleza.pdfdoc.generating.multimedia;

import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.validation.Problem;
import com.ixleza.validation.RepairContext;
import com.ixleza.validation.ReparationMechanism;

/**
 * Gives a sound without samples one sample frame of zeros.
 */
public class DataStreamFix extends ReparationMechanism<Sound, RepairContext> {
    private final Sound sound;

    public DataStreamFix(Sound sound) {
        this.sound = sound;
    }

    @Override
    public void task(Problem<Sound, RepairContext> problem, RepairContext context) {
        // Bytes per sample round up, so 2 channels of 12 bits give 2*((12+7)/8) = 4 bytes;
        // Math.max keeps at least one byte when either count is zero.
        int frame = Math.max(1, sound.getChannels() * ((sound.getBitsPerSample() + 7) / 8));
        sound.setDataStream(new ByteArrayImageInputStream(new byte[frame]));
    }
}
