package com.dorlarix.beacon.kit.commons.csts;

/**
 * Thrown when decoding fails, for example because the source has the wrong type.
 */
public class DecoderException extends Exception {
}
