/*
 * Callback that receives device information strings, either one at a time or as a list.
 */
package com.dorlarix.beacon.kit.manager;

import java.util.ArrayList;

public interface DeviceInformationListener {

	public void onUpdateDeviceInformations(ArrayList<String> schms);

	public void onUpdateDeviceInformation(String date);

}
