package com.dorlarix.beacon.kit.commons.csts;

/**
 * String form of Decoder; returns the decoded text.
 */
public interface StringDecoder extends Decoder {

    /**
     * Decode a String and return a String
     * <p/>
     * 做解码
     */
    public String decode(String source) throws DecoderException;

}
