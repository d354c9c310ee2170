// Stand-in for the custom tabs library (not served here): with no custom-tab browser bound, launchUrl views the address.
package android.support.customtabs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CustomTabsIntent {

	public void launchUrl(Context context, Uri url) {
		// Lacks the library's custom tab extras.
		context.startActivity(new Intent(Intent.ACTION_VIEW, url));
	}

	public static class Builder {

		public Builder(CustomTabsSession session) {
		}

		public Builder setShowTitle(boolean showTitle) {
			return this;
		}

		public Builder setToolbarColor(int color) {
			return this;
		}

		public CustomTabsIntent build() {
			return new CustomTabsIntent();
		}
	}
}
