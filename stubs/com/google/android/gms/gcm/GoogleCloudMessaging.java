// Stand-in for Google Cloud Messaging (not served here): no GCM server is reached; register makes a new id for this app and sender, or fails offline.
package com.google.android.gms.gcm;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		// New each call; the library keeps one shared instance.
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException {
		if (context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo() == null) {
			throw new IOException("SERVICE_NOT_AVAILABLE");
		}
		return context.getPackageName() + ":" + String.join(",", senderIds) + ":" + UUID.randomUUID();
	}
}
