/*
 * Drives the app's first run end to end under Robolectric. It starts a local RegisterServer and
 * points Api_web at it through the gcm.base_url property, adds the account, registers the Play
 * services package and launches the main activity. It then answers the chooser and prints the list
 * rows and the alert that ends registration. Its static helpers are shared with
 * NotifyCenterMainTest.
 */
package com.zenvazo.gcmframwork;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import backend.RegisterServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, no test: NotifyCenterMain launched under Robolectric on a device that is online, with Play services and
 * one Google account, the chooser answered with it; prints the screen. Run: mvn -q test -Dtest=AppStart -Daccount=EMAIL
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Without -Daccount, the example address is the one added and chosen.
		String account = System.getProperty("account", "you@example.com");
		RegisterServer backend = startBackend();
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(account, "com.google"));
		installPlayServices();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		NotifyCenterMain a = Robolectric.buildActivity(NotifyCenterMain.class, launch).setup().get();
		AlertDialog dialog = choose(a, account);
		// The tests show that R.id.date holds each row's name and R.id.msg its date.
		for (int i = 0; i < a.adapter.getCount(); i++) {
			System.out.println("row: " + text(a, i, R.id.date) + " | " + text(a, i, R.id.msg));
		}
		System.out.println("dialog: " + shadowOf(dialog).getTitle() + " | " + shadowOf(dialog).getMessage());
		backend.stop();
	}

	static String text(NotifyCenterMain a, int row, int id) {
		// Asks the adapter for a fresh row view, with none to reuse, and reads one TextView's text
		// from it.
		return ((TextView) a.adapter.getView(row, null, a.list).findViewById(id)).getText().toString();
	}

	static RegisterServer startBackend() throws Exception {
		// Port 0 lets the system choose a free port, which port() reports. Api_web reads the
		// property on every call, so setting it before the activity starts is enough.
		RegisterServer backend = new RegisterServer(0);
		System.setProperty("gcm.base_url", "http://127.0.0.1:" + backend.port() + "/");
		return backend;
	}

	static void installPlayServices() {
		// The stub availability check only looks this package name up in the package manager, so
		// an empty PackageInfo with that name is enough.
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
	}

	/** Answers the account chooser, then waits for the alert that ends the registration. */
	static AlertDialog choose(Activity activity, String account) throws InterruptedException {
		// The next activity started for a result must be the chooser. It is answered with
		// RESULT_OK and the account name under KEY_ACCOUNT_NAME, as the framework chooser returns
		// it.
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
		// Polls up to 200 times at 50 ms, about 10 s, because the server reply arrives
		// asynchronously. Idling the main looper runs the callbacks posted in the meantime.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog is a subclass of AlertDialog, so a progress dialog shown during
			// registration is skipped here.
			if (!(dialog instanceof ProgressDialog) && dialog.isShowing()) {
				return dialog;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no alert after the registration");
	}
}
