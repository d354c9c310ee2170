// Stand-in for the custom tabs library (not served here): binds to a browser's custom tabs service; no browser runs here to warm up.
package android.support.customtabs;

import android.content.Context;
import android.content.Intent;

public class CustomTabsClient {

	public static boolean bindCustomTabsService(Context context, String packageName, CustomTabsServiceConnection connection) {
		Intent intent = new Intent("android.support.customtabs.action.CustomTabsService").setPackage(packageName);
		return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	public boolean warmup(long flags) {
		// Always false, unlike the library, which messages the browser.
		return false;
	}

	public CustomTabsSession newSession(Object callback) {
		return new CustomTabsSession();
	}
}
