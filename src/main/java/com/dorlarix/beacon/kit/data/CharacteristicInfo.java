/*
 * Holds one characteristic value as text, along with the service and characteristic indices that
 * locate it. These are the same index pair that the manager's write methods take.
 */
package com.dorlarix.beacon.kit.data;

public class CharacteristicInfo {
	private String characteristicDate;
	private int  serviceIndex;
	private int   characteristicIndex;

	public String getCharacteristicDate() {
		return characteristicDate;
	}

	public void setCharacteristicDate(String characteristicDate) {
		this.characteristicDate=characteristicDate;
	}

	public int getServiceIndex() {
		return serviceIndex;
	}

	public void setServiceIndex(int index) {
		this.serviceIndex=index;
	}

	public int getCharacteristicIndex() {
		return characteristicIndex;
	}

	public void setCharacteristicIndex(int index) {
		this.characteristicIndex=index;
	}
}
