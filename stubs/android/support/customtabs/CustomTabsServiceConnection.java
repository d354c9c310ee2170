// Stand-in for the custom tabs library (not served here): the connection to a browser's custom tabs service.
package android.support.customtabs;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public abstract class CustomTabsServiceConnection implements ServiceConnection {

	public abstract void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client);

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// Binder ignored; the library's client wraps it.
		onCustomTabsServiceConnected(name, new CustomTabsClient());
	}
}
