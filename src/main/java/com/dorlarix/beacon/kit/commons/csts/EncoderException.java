package com.dorlarix.beacon.kit.commons.csts;

/**
 * Thrown when encoding fails, for example because the source has the wrong type.
 */
public class EncoderException extends Exception {
}
