/*
 * Turns each delivered push into one stored notification. The string extras name, date, link, code
 * and seen fill a new row, and any extra that is missing is stored as an empty string.
 */
package com.zenvazo.gcmframwork;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Stores each push message that GCM delivers as one row of News
public class GcmBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		DatabaseHandler db = new DatabaseHandler(context);
		db.addNews(new News(0, extra(intent, "name"), extra(intent, "date"),
				extra(intent, "link"), extra(intent, "code"), extra(intent, "seen")));
		db.close();
	}

	private static String extra(Intent intent, String key) {
		String value = intent.getStringExtra(key);
		return value == null ? "" : value;
	}
}
