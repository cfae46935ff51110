/*
 * Callback that receives characteristic values as CharacteristicInfo objects, either one at a time
 * or as a whole list.
 */
package com.dorlarix.beacon.kit.manager;

import com.dorlarix.beacon.kit.data.CharacteristicInfo;

import java.util.ArrayList;

public interface CharacteristicListener {
	public void onUpdateCharacteristic(CharacteristicInfo characteristic);

	public void onUpdateCharacteristics(ArrayList<CharacteristicInfo> characteristics);
}
