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
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.RegisterServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start, no test: runs NotifyCenterMain under Robolectric as the launcher does on a device that is online,
 * has Google Play services and one Google account, answers the account chooser with that account and prints the screen.
 * Run only as: mvn -q test -Dtest=AppStart -Daccount=you@example.com
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		String account = System.getProperty("account", "you@example.com");
		RegisterServer backend = startBackend();
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(account, "com.google"));
		installPlayServices();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity activity = Robolectric.buildActivity(NotifyCenterMain.class, launch).setup().get();
		choose(activity, account);
		ListView list = activity.findViewById(R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			System.out.println("row: " + ((TextView) row.findViewById(R.id.date)).getText() + " | " + ((TextView) row.findViewById(R.id.msg)).getText());
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + " | " + shadowOf(dialog).getMessage());
		}
		backend.stop();
	}

	static RegisterServer startBackend() throws Exception {
		RegisterServer backend = new RegisterServer(0);
		System.setProperty("gcm.base_url", "http://127.0.0.1:" + backend.port() + "/");
		return backend;
	}

	static void installPlayServices() {
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
	}

	/** Answers the account chooser, then waits for the alert that ends the registration. */
	static AlertDialog choose(Activity activity, String account) throws InterruptedException {
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (!(dialog instanceof ProgressDialog) && dialog.isShowing()) {
				return dialog;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no alert after the registration");
	}
}
