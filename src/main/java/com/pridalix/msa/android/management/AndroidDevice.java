package com.pridalix.msa.android.management;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pridalix.msa.game.management.Device;

import java.io.IOException;

/**
 * The Android device: its id is the ANDROID_ID and GCM registration goes through Play services.
 * The context is taken from Gdx.app when a method is called, not in the constructor, because
 * GcmIntentService creates this object while no libGDX application exists.
 */
public class AndroidDevice implements Device {

	/**
	 * The GCM sender id (project number), here a placeholder.
	 */
	private static final String SENDER_ID = "gcm-sender-id";

	/**
	 * The registration id, kept once registration succeeded.
	 */
	private String gcm;

	@Override
	public void exit() {
		Gdx.app.exit();
	}

	@Override
	public String getId() {
		return Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	@Override
	public boolean supportsGcm() {
		return true;
	}

	/**
	 * Registers on the first call; "" if registration fails, so it is tried again on the next call.
	 */
	@Override
	public String getGcm() {
		if (gcm == null) {
			try {
				gcm = GoogleCloudMessaging.getInstance(getContext()).register(SENDER_ID);
			} catch (IOException e) {
				Log.e("MSA", "GCM registration failed!", e);
				return "";
			}
		}
		return gcm;
	}

	private Context getContext() {
		return ((AndroidApplication) Gdx.app).getApplicationContext();
	}
}
