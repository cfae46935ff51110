package com.dorlarix.beacon.kit.commons.csts;

/**
 * Byte-array form of Decoder; returns the decoded bytes.
 */
public interface BinaryDecoder extends Decoder {

    /**
     * Decode a byte array and return a byte array
     * <p/>
     * 进行解码
     */
    public byte[] decode(byte[] source) throws DecoderException;

}
