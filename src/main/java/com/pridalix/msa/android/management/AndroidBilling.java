/*
 * Wraps the in-app billing helper behind the game's Billing API. The constructor unmasks the
 * public key, starts helper setup and, if setup succeeds, queries the inventory for every SKU in
 * SKUS. The inventory listener fills purchased and detailMap, which isPurchased, getPrice,
 * getTitle and getDescription read; until that asynchronous query completes they return false or
 * empty strings. buy starts a purchase flow whose result arrives only after the hosting activity
 * forwards its activity result to handleActivityResult, and dispose nulls helper so that listeners
 * firing later return without acting.
 */
package com.pridalix.msa.android.management;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;

import com.pridalix.msa.android.billing.IabHelper;
import com.pridalix.msa.android.billing.IabResult;
import com.pridalix.msa.android.billing.Inventory;
import com.pridalix.msa.android.billing.Purchase;
import com.pridalix.msa.android.billing.SkuDetails;
import com.pridalix.msa.core.Callback;
import com.pridalix.msa.game.management.Billing;
import com.pridalix.msa.game.management.Management;
import java.util.Base64;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class AndroidBilling extends Billing {

	private String key = "U+1sDENiYH1d5zrjln1xcm5pdXesbHxhHuNvbnDtaGVj7p5nsq0dpg02X0Bt7e0KGJHkI59KkK9Y53zQLRAQzC2ny8LYY9spbr9nGAwmcVqNC3WvbcUDhqayj/tSMpdax++NzOkDK1ocsBe5PIPSjxFQYiUHwhwCroVHNIoIGD3ZsZKrRA3HsxMwMFIBJAdEoQvnq0JabMW1bTvq8Wq3UNRn7PlUroXCcv9j3O3qJN4waMGRrMK3jvI9Zds/1DXz7OLyEDSa23XTGir7NAk4lny4pnDeKC5olRO950OuIJVrBgyQGKwzHBkzJkwb/WY9uKkqYxyWw9dzkhlhjjERJ/q/0ZDeGk0we0GeJgG6a0j0smALIlnlL/QuX5loam6Rkm1uL3Nu";

	private IabHelper helper;

	private Activity context;

	protected static final String TAG = "MSA";
	/**
	 * Request code given to launchPurchaseFlow for the purchase activity it starts.
	 */
	static final int RC_REQUEST = 3922;

	/**
	 * Filled by the inventory query and by successful purchases; nothing here removes entries, so
	 * the set only grows.
	 */
	private HashSet<String> purchased = new HashSet<String>();
	/**
	 * SKU to store details, filled only by the inventory query; a SKU missing here makes each
	 * getter below return "".
	 */
	private HashMap<String, SkuDetails> detailMap = new HashMap<String, SkuDetails>();

	public AndroidBilling(Activity context) {
		this.context = context;

		// The stored key is XOR-masked with the package name
		String packageName = context.getPackageName();
		// Decodes the Base64 text, XORs it with the package name bytes, then re-encodes to Base64
		// because IabHelper takes the key as a String.
		String myKey = Base64.getEncoder().encodeToString(xorWithKey(Base64.getDecoder().decode(key), packageName.getBytes()));

		helper = new IabHelper(context, myKey);

		helper.enableDebugLogging(true, TAG);

		Log.d(TAG, "Starting setup.");
		helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				if (!result.isSuccess()) {
					complain("Problem setting up in-app billing: " + result);
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (helper == null) {
					return;
				}

				// IAB is fully set up. Now, let's get an inventory of stuff we
				// own.
				Log.d(TAG, "Setup successful. Querying inventory.");
				// Asks for the fixed SKUS list only; ownership and details arrive in
				// mGotInventoryListener.
				helper.queryInventoryAsync(true, Arrays.asList(SKUS), mGotInventoryListener);
			}
		});
	}

	@Override
	public boolean isPurchased(String sku) {
		return purchased.contains(sku);
	}

	@Override
	public String getPrice(String sku) {
		if (!detailMap.containsKey(sku)) {
			return "";
		} else {
			return detailMap.get(sku).getPrice();
		}
	}

	@Override
	public String getTitle(String sku) {
		if (!detailMap.containsKey(sku)) {
			return "";
		} else {
			String t = detailMap.get(sku).getTitle();
			// Cuts the title at the first '(' without trimming, e.g. "Extra Lives (My Game)"
			// becomes "Extra Lives " with its trailing space.
			if (t.contains("(")) {
				t = t.substring(0, t.indexOf('('));
			}
			return t;
		}
	}

	@Override
	public String getDescription(String sku) {
		if (!detailMap.containsKey(sku)) {
			return "";
		} else {
			return detailMap.get(sku).getDescription();
		}
	}

	@Override
	public boolean isBillingSupported() {
		return true;
	}

	/**
	 * Repeats key cyclically over a; with a of 5 bytes and a 2-byte key, positions 0 to 4 use key
	 * bytes 0,1,0,1,0. The output has a's length, and an empty key throws ArithmeticException from
	 * the modulo.
	 */
	private static byte[] xorWithKey(byte[] a, byte[] key) {
		byte[] out = new byte[a.length];
		for (int i = 0; i < a.length; i++) {
			out[i] = (byte) (a[i] ^ key[i % key.length]);
		}
		return out;
	}

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (helper == null)
				return;

			// Is it a failure?
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			}

			Log.d(TAG, "Query inventory was successful.");

			// Only SKUs listed in SKUS are examined; other items in the inventory are ignored.
			for (String s : SKUS) {
				Purchase pur = inventory.getPurchase(s);
				if (pur != null) {
					purchased.add(s);
					Log.d(TAG, s + " is purchased");
				}

				SkuDetails det = inventory.getSkuDetails(s);
				if (det != null) {
					detailMap.put(s, det);
					Log.d(TAG, s + " " + det.getTitle() + " " + det.getDescription() + " " + det.getPrice());
				}
			}

			Log.d(TAG, "Initial inventory query finished; enabling main UI.");
		}
	};

	@Override
	public void buy(String sku, final Callback<Boolean> callback) {
		String payload = "";

		Log.d(TAG, "Buying " + sku + "; launching purchase flow for upgrade.");

		// Callback for when a purchase is finished
		IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
				Log.d(TAG, "Purchase finished: " + result + ", purchase: "
						+ purchase);

				// if we were disposed of in the meantime, quit.
				if (helper == null)
					return;

				if (result.isFailure()) {
					complain("Error purchasing: " + result);
					callback.callback(false);
					return;
				} else {
					Log.d(TAG, "Purchase successful.");

					purchased.add(purchase.getSku());
					Log.d(TAG, "Purchase is " + purchase.getSku()
							+ ". Congratulating user.");
					// Looks up the SKU's display text and formats it into the "bought" template.
					alert(Management.getInstance().getTexts().format("bought", Management.getInstance().getTexts().get(purchase.getSku())));
					callback.callback(true);
				}
			}
		};

		// The result reaches the listener only via handleActivityResult, so the activity must
		// forward its onActivityResult there.
		helper.launchPurchaseFlow(context, sku, RC_REQUEST,
				mPurchaseFinishedListener, payload);
	}

	@Override
	public void dispose() {
		// A second call finds helper already null and does nothing further.
		if (helper != null)
			helper.dispose();
		helper = null;
	}

	void complain(String message) {
		alert("Error: " + message);
	}

	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(context);
		bld.setMessage(message);
		// A null listener means OK just dismisses the dialog.
		bld.setNeutralButton("OK", null);
		Log.d(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}

	/**
	 * Returns true only when the helper consumed the result; false after dispose or for results it
	 * ignored, so the caller can handle those itself.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (helper == null) return false;

		// Pass on the activity result to the helper for handling
		if (!helper.handleActivityResult(requestCode, resultCode, data)) {
			return false;
		} else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
			return true;
		}

	}

}
