/*
 * Builds a one-entry settings screen in code. The entry is keyed "account", and its summary is the
 * email NotifyCenterMain.getRegistrationEmail returns, read once when the activity is created.
 */
package com.zenvazo.gcmframwork;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

// Settings: shows the account this device is registered with
public class PreferenceActivity extends android.preference.PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
		Preference account = new Preference(this);
		account.setKey("account");
		account.setTitle("Registered account");
		account.setSummary(NotifyCenterMain.getRegistrationEmail(this));
		screen.addPreference(account);
		setPreferenceScreen(screen);
	}
}
