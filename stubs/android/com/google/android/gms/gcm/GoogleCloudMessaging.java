// Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (Google Play services GCM, which no
// registry serves and whose service is shut down): it reads the message type from the intent and
// registers without contacting any server.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.IOException;

public class GoogleCloudMessaging {

	private static final GoogleCloudMessaging INSTANCE = new GoogleCloudMessaging();

	private GoogleCloudMessaging() {
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return INSTANCE;
	}

	/**
	 * The "message_type" extra of a c2dm RECEIVE intent, or "gcm" (a plain message) when it has
	 * none; null for any other intent.
	 */
	public String getMessageType(Intent intent) {
		if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			return null;
		}
		String type = intent.getStringExtra("message_type");
		return type != null ? type : "gcm";
	}

	/**
	 * Returns a registration id made from the sender ids; no server is asked, so nothing is ever
	 * delivered to it.
	 */
	public String register(String... senderIds) throws IOException {
		return "standin:" + TextUtils.join(",", senderIds);
	}
}
