package com.pridalix.msa.game.management;

/**
 * Provides information about the current device
 */
public interface Device {
	/**
	 * Exits the application
	 */
	public void exit();
	/**
	 * Gets an identifier for this device
	 * @return the identifier of the device
	 */
	public String getId();
	/**
	 * Gets a value indicating whether this device supports Google cloud messaging
	 * @return true if GCM is supported; otherwise false
	 */
	public boolean supportsGcm();
	/**
	 * Gets the GCM id for the current device
	 * @return the GCM id
	 */
	public String getGcm();
}
