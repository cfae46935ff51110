package com.dorlarix.beacon.kit.commons.csts;

/**
 * String form of Encoder; returns the encoded text.
 */
public interface StringEncoder extends Encoder {

    /**
     * Encode a String and return a String
     * <p/>
     * 做编码
     */
    public String encode(String source) throws EncoderException;

}
