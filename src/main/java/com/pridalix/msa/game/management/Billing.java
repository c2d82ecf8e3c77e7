package com.pridalix.msa.game.management;

import com.pridalix.msa.MsaGame;
import com.pridalix.msa.core.Callback;
import com.pridalix.msa.utils.Utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;

/**
 * Class to manage in-app purchases
 */
public class Billing {
	private HashSet<String> awarded;
	
	
	public static final String SKU_NOAD = "noads";
	public static final String SKU_LEVELS = "levels";
	public static final String SKU_EXTREME = "extreme";
	public static final String[] SKUS = new String[] {
		SKU_NOAD,
		SKU_LEVELS,
		SKU_EXTREME
	};
	
	/**
	 * Executes the purchase for the given item
	 * @param sku the identified of the item to purchase
	 * @param callback the Callback that is called after purchase completed
	 */
	public void buy(String sku, Callback<Boolean> callback) {
		
	}
	/**
	 * 
	 * @param sku the identifier of the item to query
	 * @return whether or not a given item has been purchased
	 */
	public boolean isPurchased(String sku) {
		return false;
	}
	
	/**
	 * Gets a value indicating whether the app received the given award
	 * @param sku the identifier of the award
	 * @return true if the award is stored; otherwise false
	 */
	public boolean isAwarded(String sku) {
		if (awarded == null)
			awarded = Management.getInstance().getDatabaseHelper().getAwardedItems();
		return awarded.contains(sku);
	}
	
	/**
	 * Processes a launch parameter which may indicate an award or not
	 * @param sku the identifier of the award
	 * @param checksum the checksum that must match the computed checksum for the award to be granted
	 * @return true if the award was granted; otherwise false
	 */
	public boolean receivedAward(String sku, String checksum) {
		if (checkAward(sku, checksum)) {
			awarded = null;
			Management.getInstance().getDatabaseHelper().addAward(sku, checksum);
			return true;
		} else
			return false;
	}
	
	/**
	 * Determines if a given item is either purchased or awarded
	 * @param sku
	 * @return true if the item is purchased or awarded; otherwise false
	 */
	public boolean isPurchasedOrAwarded(String sku) {
		return isPurchased(sku) || isAwarded(sku);
	}

	public void dispose() {
		
	}

	public String getPrice(String sku) {
		return null;
	}

	public String getTitle(String sku) {
		return null;
	}

	public String getDescription(String sku) {
		return null;
	}

	public boolean isBillingSupported() {
		return false;
	}

	/**
	 * Gets a value indicating whether or not the app received the given award
	 * @param sku the identifier of the award
	 * @param checksum the checksum that must match the computed MD5 for the award to be granted
	 * @return true if the award is valid; otherwise false
	 */
	public static boolean checkAward(String sku, String checksum) {
		boolean result = false;
		try {
			MessageDigest hash = MessageDigest.getInstance("MD5");
			byte[] appName =MsaGame.class.getSimpleName().getBytes();
			byte[] deviceId = Management.getInstance().getDeviceIdentity().getId().getBytes();
			byte[] combined = new byte[appName.length + deviceId.length];
			System.arraycopy(appName,0,combined,0         , appName.length);
			System.arraycopy(deviceId,0,combined,appName.length, deviceId.length);
			result = checksum.equals(Utils.toHex(hash.digest(Utils.xorWithKey(combined, sku.getBytes()))));
			
		} catch (NoSuchAlgorithmException e) { }
		return result;
	}
}
