/*
 * Contract for components that can be asked to check device registration.
 */
package com.telverio.free.dialogs.interfaces;

public interface DeviceRegisteredFragment {

	public void checkDeviceIsRegistered();
}
