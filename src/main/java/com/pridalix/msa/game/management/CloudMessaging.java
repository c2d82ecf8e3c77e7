package com.pridalix.msa.game.management;

/**
 * Provides functionality for retrieving the registration id used for (Google) Cloud Messaging 
 */
public interface CloudMessaging {
	/**
	 * Gets the registration id of the current installation
	 * @return the registration id
	 */
	public String getGcmId();
}
