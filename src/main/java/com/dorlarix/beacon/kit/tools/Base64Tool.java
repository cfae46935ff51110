package com.dorlarix.beacon.kit.tools;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Conversions for values written to a beacon: decimal text to hex of a fixed width, then hex or
 * ASCII to Base64, the form UartService.write_uuid takes.
 */
public class Base64Tool {

	/** "0A0B" gives the Base64 of the bytes 0x0A 0x0B */
	public static String HexToBase64(String hex) {
		// An odd-length input drops its last digit: "ABC" gives the single byte 0xAB.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	/** Major or minor, 0 to 65535, as two bytes of hex: "258" gives "0102" */
	public static String toHex(String decimal) {
		// Not truncated: values above 65535 give more than four digits.
		return toHextoUpperCase(decimal, 4);
	}

	/** Measured power in dBm as one signed byte: "-59" gives "C5" */
	public static String toHexMeasuredPower(String decimal) {
		// & 0xFF keeps the low byte: -59 is 0xFFFFFFC5, so "C5".
		return toHextoUpperCase(String.valueOf(Integer.parseInt(decimal.trim()) & 0xFF), 2);
	}

	/** A four digit serial number, each digit one hex digit: "1234" gives "1234", "12" gives "0012" */
	public static String toHex4(String digits) {
		String s = digits.trim();
		while (s.length() < 4) {
			s = "0" + s;
		}
		// Longer input keeps its last four digits: "12345" gives "2345".
		return s.substring(s.length() - 4);
	}

	public static String ASCIIToBase64(String text) {
		return Base64.encodeToString(text.getBytes(StandardCharsets.US_ASCII), Base64.NO_WRAP);
	}

	/** A decimal number as upper-case hex, zero padded to width digits: ("10", 2) gives "0A" */
	public static String toHextoUpperCase(String decimal, int width) {
		// A negative value gives all eight digits: "-1" gives "FFFFFFFF".
		String hex = Integer.toHexString(Integer.parseInt(decimal.trim())).toUpperCase(Locale.ROOT);
		while (hex.length() < width) {
			hex = "0" + hex;
		}
		return hex;
	}

	/** Upper-case hex of length bytes of data from offset */
	public static String toHex(byte[] data, int offset, int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = offset; i < offset + length; i++) {
			// & 0xFF so a negative byte prints as two digits: -1 gives "FF".
			sb.append(String.format("%02X", data[i] & 0xFF));
		}
		return sb.toString();
	}
}
