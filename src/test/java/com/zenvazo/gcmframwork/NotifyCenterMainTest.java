/*
 * Checks the main notification screen and its first-run registration under Robolectric, against a
 * local RegisterServer started before each test and stopped after it. Tests of a registered device
 * store rows through DatabaseHandler and set IS_REG in the GCM preferences, then open the activity
 * with open. swipe feeds synthetic touch events through the list, so ListViewSwipeGesture sees
 * real downs, moves and ups. Registration tests leave IS_REG unset and answer the chooser through
 * AppStart.choose. They then read the alert title, the stored preferences and the server's
 * registrations.
 */
package com.zenvazo.gcmframwork;

import static android.os.Looper.getMainLooper;
import static com.zenvazo.gcmframwork.AppStart.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;

import backend.RegisterServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotifyCenterMainTest {

	Application app = RuntimeEnvironment.getApplication();
	/**
	 * Robolectric gives each test a fresh application, so the table starts empty in every test.
	 */
	DatabaseHandler db = new DatabaseHandler(app);
	/**
	 * The activity keeps its registration state in these preferences, as the assertions on IS_REG,
	 * REG_EMAIL and PROPERTY_REG_ID show.
	 */
	SharedPreferences sp = app.getSharedPreferences("GCM", 0);
	RegisterServer backend;

	@Before
	public void startBackend() throws Exception {
		// Runs before any activity exists, so every request goes to the local server, and Play
		// services count as installed unless a test removes them.
		backend = AppStart.startBackend();
		AppStart.installPlayServices();
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	NotifyCenterMain open(String... links) {
		for (String link : links) {
			// Each row gets the name "n " plus its link, the date "d", and empty code and seen, so
			// assertions can tell the rows apart by link.
			db.addNews(new News(0, "n " + link, "d", link, "", ""));
		}
		// Marks the device as registered, so the activity opens no chooser.
		sp.edit().putBoolean(NotifyCenterMain.IS_REG, true).commit();
		return Robolectric.setupActivity(NotifyCenterMain.class);
	}

	// a finger on the row moving dx sideways in 400 ms; dx 0 is a tap
	void swipe(NotifyCenterMain a, int row, float dx) {
		// getChildAt takes an index among visible children; here it equals the position, because
		// the short lists start at the top.
		View v = a.list.getChildAt(row);
		long t = SystemClock.uptimeMillis();
		// Five events 100 ms apart, all 20 px below the row's top: a down at x 10, three moves and
		// an up at 10 + dx. With dx 300 the moves land at 85, 160 and 235, and the up at 310.
		for (int i = 0; i <= 4; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			a.list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, action, 10 + dx * i / 4, v.getTop() + 20, 0));
		}
		// Advancing the clock one second runs the slide-out animation to its end, so the dismiss
		// callback has fired before the asserts.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void listsStoredRowsInTableOrder() {
		NotifyCenterMain a = open("http://a", "http://b");
		// Rows appear in insert order because getAllNews sorts by id.
		assertEquals(2, a.adapter.getCount());
		assertEquals("n http://a", text(a, 0, R.id.date));
		assertEquals("d", text(a, 0, R.id.msg));
		assertEquals("n http://b", text(a, 1, R.id.date));
	}

	@Test
	public void showsNoNotificationsRowWhenNoneStored() {
		NotifyCenterMain a = open();
		// An empty table still yields one row, the No Notifications entry.
		assertEquals(1, a.adapter.getCount());
		assertEquals("No Notifications", text(a, 0, R.id.date));
	}

	@Test
	public void pushMessagesBecomeRows() {
		for (String name : new String[] { "first", "second" }) {
			// The GCM receive action, aimed at this package, reaches GcmBroadcastReceiver. Idling
			// the looper delivers both broadcasts before the activity reads the table.
			app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
					.putExtra("name", name).putExtra("date", "today"));
		}
		shadowOf(getMainLooper()).idle();
		NotifyCenterMain a = open();
		assertEquals("second", text(a, 1, R.id.date));
		assertEquals("today", text(a, 1, R.id.msg));
		// Extras that were not sent, such as link, are stored as empty strings.
		assertEquals("", a.news.get(0).getLink());
	}

	@Test
	public void swipedRowLeavesListAndTable() {
		NotifyCenterMain a = open("http://a", "http://b");
		// Dragging 300 px slides row 0 out. The row is then gone from the adapter and from the
		// table, and the second row moves up to position 0.
		swipe(a, 0, 300);
		assertEquals(1, a.adapter.getCount());
		assertEquals("n http://b", text(a, 0, R.id.date));
		assertEquals("http://b", db.getAllNews("News").get(0).getLink());
	}

	@Test
	public void shortSwipeRemovesNothing() {
		NotifyCenterMain a = open("http://a");
		// A 100 px drag is neither past half the row nor a fast enough fling here, so the row
		// springs back and nothing is deleted.
		swipe(a, 0, 100);
		assertEquals(1, a.adapter.getCount());
		assertEquals(1, db.getAllNews("News").size());
	}

	@Test
	public void noNotificationsRowCannotBeDismissed() {
		NotifyCenterMain a = open();
		// Swiping the only row when nothing is stored leaves the No Notifications entry in place.
		swipe(a, 0, 300);
		assertEquals("No Notifications", text(a, 0, R.id.date));
	}

	@Test
	public void tapOpensRowLinkAndMarketLink() {
		NotifyCenterMain a = open("http://a", "market://details?id=x");
		// dx 0 is a tap. The row's link opens as an ACTION_VIEW intent, and a market link opens
		// the same way.
		swipe(a, 0, 0);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://a"), view.getData());
		swipe(a, 1, 0);
		assertEquals(Uri.parse("market://details?id=x"), shadowOf(a).getNextStartedActivity().getData());
		// Each tap starts exactly one activity, so none is left after the two.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void settingsShowsRegisteredAccount() {
		sp.edit().putString(NotifyCenterMain.REG_EMAIL, "ann@example.com").commit();
		NotifyCenterMain a = open();
		// A PopupMenu supplies a real Menu to fill, without needing an action bar.
		Menu menu = new PopupMenu(a, a.list).getMenu();
		a.onCreateOptionsMenu(menu);
		a.onOptionsItemSelected(menu.findItem(R.id.action_settings));
		Intent settings = shadowOf(a).getNextStartedActivity();
		assertEquals(PreferenceActivity.class.getName(), settings.getComponent().getClassName());
		// Builds the settings activity from the very intent the menu started, so its summary shows
		// the REG_EMAIL stored above.
		PreferenceActivity p = Robolectric.buildActivity(PreferenceActivity.class, settings).setup().get();
		assertEquals("ann@example.com", p.findPreference("account").getSummary());
	}

	// registration on first run

	String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	@Test
	public void chosenAccountIsRegistered() throws Exception {
		// With IS_REG unset, launching opens the chooser, and answering it registers the account
		// with the server.
		AlertDialog done = AppStart.choose(Robolectric.setupActivity(NotifyCenterMain.class), "ann@example.com");
		assertEquals("Registered", title(done));
		assertTrue(sp.getBoolean(NotifyCenterMain.IS_REG, false));
		assertEquals("ann@example.com", sp.getString(NotifyCenterMain.REG_EMAIL, null));
		// The server keys a registration by email, a space and the app type. The GCM id it
		// received must equal the one the activity stored.
		assertEquals(sp.getString(NotifyCenterMain.PROPERTY_REG_ID, null), backend.registrations.get("ann@example.com wmshoot"));
	}

	@Test
	public void otherStatusShowsErrorAlert() throws Exception {
		// An empty email makes the server answer MISSING_PARAMETERS. Any status other than SUCCESS
		// shows the failure alert and leaves IS_REG unset.
		AlertDialog done = AppStart.choose(Robolectric.setupActivity(NotifyCenterMain.class), "");
		assertEquals("Registration Failed", title(done));
		assertFalse(sp.getBoolean(NotifyCenterMain.IS_REG, false));
	}

	@Test
	public void registrationErrorShowsAlert() throws Exception {
		NotifyCenterMain a = Robolectric.setupActivity(NotifyCenterMain.class);
		// Going offline after launch makes the stub GCM register throw, which is reported by the
		// same failure alert.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertEquals("Registration Failed", title(AppStart.choose(a, "ann@example.com")));
	}

	@Test
	public void offlineShowsInternetAlertAndNoChooser() {
		// Offline at launch, the activity shows the internet alert and never starts the chooser.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		Activity a = Robolectric.setupActivity(NotifyCenterMain.class);
		assertEquals("No Internet Connection", title(getLatestAlertDialog()));
		assertNull(shadowOf(a).getNextStartedActivityForResult());
	}

	@Test
	public void missingPlayServicesShowTheirDialog() {
		// Without the package, the availability check reports SERVICE_MISSING, so its error dialog
		// shows instead of the chooser.
		shadowOf(app.getPackageManager()).removePackage("com.google.android.gms");
		Activity a = Robolectric.setupActivity(NotifyCenterMain.class);
		assertEquals("Google Play services", title(getLatestAlertDialog()));
		assertNull(shadowOf(a).getNextStartedActivityForResult());
	}

	@Test
	public void cancelledChooserFinishes() {
		Activity a = Robolectric.setupActivity(NotifyCenterMain.class);
		// A cancelled chooser with no data finishes the activity.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(a.isFinishing());
	}

	@Test
	public void registeredDeviceOpensNoChooser() {
		sp.edit().putBoolean(NotifyCenterMain.IS_REG, true).commit();
		assertNull(shadowOf(Robolectric.setupActivity(NotifyCenterMain.class)).getNextStartedActivityForResult());
	}
}
