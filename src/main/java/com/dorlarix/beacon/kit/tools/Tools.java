package com.dorlarix.beacon.kit.tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Advertisement helpers.
 */
public class Tools {

	/**
	 * Walks the AD structures (length, type, value) of a scan record. "advData" is the hex of all
	 * structures in order; "serviceData" is the hex of the first Service Data (type 0x16) value,
	 * "" when there is none. Zero length bytes are padding between the advertisement and the scan
	 * response and are skipped; a structure running past the end stops the walk.
	 */
	public static JSONObject decodeAdvData(byte[] scanRecord) {
		StringBuilder advData = new StringBuilder();
		String serviceData = "";
		int i = 0;
		// A null record gives "" for both keys.
		while (scanRecord != null && i < scanRecord.length) {
			// & 0xFF reads the length as 0 to 255, not as a negative byte.
			int len = scanRecord[i] & 0xFF;
			if (len == 0) {
				i++;
				continue;
			}
			// A structure covers bytes i to i+len, so i+len must lie inside the array.
			if (i + len >= scanRecord.length) {
				break;
			}
			advData.append(Base64Tool.toHex(scanRecord, i, len + 1));
			// The type follows the length byte, and len counts it. So 03 16 AA BB yields
			// serviceData "AABB".
			if ((scanRecord[i + 1] & 0xFF) == 0x16 && serviceData.isEmpty()) {
				serviceData = Base64Tool.toHex(scanRecord, i + 2, len - 1);
			}
			i += len + 1;
		}
		JSONObject obj = new JSONObject();
		addProperty(obj, "advData", advData.toString());
		addProperty(obj, "serviceData", serviceData);
		return obj;
	}

	public static void addProperty(JSONObject obj, String key, Object value) {
		try {
			obj.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
