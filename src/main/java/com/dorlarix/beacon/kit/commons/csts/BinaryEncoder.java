package com.dorlarix.beacon.kit.commons.csts;

/**
 * Byte-array form of Encoder; returns the encoded bytes.
 */
public interface BinaryEncoder extends Encoder {

    /**
     * Encode a byte array and return a byte array
     * <p/>
     * 进行编码
     */
    public byte[] encode(byte[] source) throws EncoderException;

}
