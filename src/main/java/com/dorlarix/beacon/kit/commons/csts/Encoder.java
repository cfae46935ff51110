package com.dorlarix.beacon.kit.commons.csts;

/**
 * Root of the encoder types. StringEncoder and BinaryEncoder add typed overloads beside this
 * Object form.
 */
public interface Encoder {

    /**
     * Encodes an "Object" and returns the encoded content as an Object. The
     * Objects here may just be <code>byte[]</code> or <code>String</code>s depending on the
     * implementation used.
     * <p/>
     * 做编码 来自接口的入口方法 提供多种编码的方式 可以是byte[]或者是String
     *
     * @param source An object to encode
     * @return An "encoded" Object
     * @throws EncoderException An encoder exception is thrown if the encoder
     *                          experiences a failure condition during the encoding process.
     */
    public Object encode(Object source) throws EncoderException;

}
