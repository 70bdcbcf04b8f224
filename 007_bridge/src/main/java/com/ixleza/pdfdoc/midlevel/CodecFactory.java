package com.ixleza.pdfdoc.midlevel;

/**
 * Gives the encoder of a stream filter.
 */
public interface CodecFactory {

    /**
     * A push stream that encodes what is pushed into it as the filter decodes it, or null when there is none.
     */
    MLPushWriteStream createEncoder(FilterNames filter);
}
