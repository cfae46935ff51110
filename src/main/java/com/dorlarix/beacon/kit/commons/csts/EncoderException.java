package com.dorlarix.beacon.kit.commons.csts;

/**
 * Thrown when encoding fails, for example because the source has the wrong type.
 */
public class EncoderException extends Exception {

    public EncoderException(String message) {
        super(message);
    }

    public EncoderException(String message, Throwable cause) {
        super(message, cause);
    }
}
