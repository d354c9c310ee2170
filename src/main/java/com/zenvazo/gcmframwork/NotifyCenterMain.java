/*
 * Shows the stored push notifications as a swipeable list and, on the first run, registers the
 * device for cloud messaging with a server. onCreate reads the registered flag from the private
 * "GCM" preferences. If the flag is unset, the device is online and Play services are available,
 * it opens an account picker. onActivityResult then shows a progress dialog and, unless an ID
 * saved under the current version code exists, calls registerInBackground, which gets an ID and
 * sends it with the chosen email through Api_web. A "SUCCESS" reply sets the flag and stores
 * email, ID and version. Independently, list rows come from DatabaseHandler: a swipe deletes a row
 * from both the database and the adapter, and a tap opens its link and may show a preloaded
 * interstitial ad.
 */
package com.zenvazo.gcmframwork;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

import org.json.JSONObject;

public class NotifyCenterMain extends ActionBarActivity {
	
	SharedPreferences sp;
	SharedPreferences.Editor edit;

	/**
	 * Keys in the "GCM" preference file: the registration ID, the flag onCreate checks, the
	 * version code saved with the ID, and the email sent to the server.
	 */
	public static final String PROPERTY_REG_ID = "registration_id";
	public static final String IS_REG = "is_registered";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	public static String REG_EMAIL = "user_email";
	/**
	 * Request code that onActivityResult matches to recognise the account picker's answer.
	 */
	private static final int REQUEST_CODE_EMAIL = 11;
	/**
	 * Request code for the resolution dialog in checkPlayServices; onActivityResult only acts on
	 * REQUEST_CODE_EMAIL results and on cancellations.
	 */
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
	private GoogleCloudMessaging gcm;
	SampleAdapter adapter;
	ListView list;
	Context context;
	/**
	 * Filled from preferences in onActivityResult, then overwritten on the background thread
	 * before sendRegistrationIdToBackend reads it.
	 */
	private String regId;
	
	/**
	 * Created only in onActivityResult; every server callback cancels it, so those paths rely on
	 * registration having started from the picker result.
	 */
	private ProgressDialog dialog;
	private RequestParams params; 
	LayoutInflater inflater;
	boolean is_app_init;
	
	DatabaseHandler db;
	/**
	 * Kept index-aligned with the adapter, because onDismiss and OnClickListView use the same
	 * position in both.
	 */
	List<News> news;

	private DisplayImageOptions options;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.notif_center);
		prepareAds();
		initChromeCustomTabs();


		//INITIATE LIST VIEW WITH ADAPTER


		list = (ListView) findViewById(R.id.list);
		// The loader singleton must be initialised before getView first calls displayImage; images
		// are cached in memory and on disk.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).build();
		ImageLoader.getInstance().init(config);

		//CHECK IF USERS ALREADY RUN THIS APP OR FIRST TIME
		db = new DatabaseHandler(this);
		sp = getSharedPreferences("GCM",Context.MODE_PRIVATE);
		// Stays false until the server confirms, so each launch before then opens the account
		// picker again.
		is_app_init=sp.getBoolean(IS_REG, false);

		if(!is_app_init) { //IF APP/USER RUNS FIRST TIME

			if(isNetworkAvailable(getApplicationContext())) { //IF INTERNET AVAILABLE OR ONLINE

		    	// Failure here shows the library's error dialog with request code 10 instead of
		    	// going through checkPlayServices.
		    	int checkGPAvailability = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());

		    	if(checkGPAvailability == ConnectionResult.SUCCESS) { //GOOGLE PLAY SERVICES AVAILABLE

		    		try {
		    			// Limits the picker to Google accounts; the chosen name comes back in
		    			// onActivityResult under REQUEST_CODE_EMAIL.
		    			Intent googlePicker = AccountPicker.newChooseAccountIntent(null, null, new String[]{GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE }, false, null, null, null, null);
		    			startActivityForResult(googlePicker, REQUEST_CODE_EMAIL);
		    		} catch (ActivityNotFoundException e) {
		    		} 
		    	} else { //IS NOT SUCCESS
		    		int REQUEST_TRY_AGAIN = 10;

		    		Dialog d = GooglePlayServicesUtil.getErrorDialog(checkGPAvailability, this, REQUEST_TRY_AGAIN);
		    		d.show();                }

			} else { //IF INTERNET ERROR OR OFFLINE

				// When offline, the user is only told, and the list below still loads; because the
				// flag stays false, registration is tried again on the next launch.
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setCancelable(true);
				alert.setTitle(R.string.internet_title);
				alert.setNeutralButton(R.string.btn_okay, new DialogInterface.OnClickListener() {  //Okay
					public void onClick(final DialogInterface dialog,final int whichButton) {
						return;
					}
				});
				alert.setMessage(R.string.internet_error);

				alert.show();
			}	
		}

		//BIND ADAPTER AND LISTVIEW
		inflater = (LayoutInflater) getSystemService ( LAYOUT_INFLATER_SERVICE);
		// getView inflates rows through the inflater field, so the inflater must be set before the
		// adapter is attached.
		adapter = new SampleAdapter(this);		

		//LOAD STORED NOTIFICATIONS FROM DATABASE
		db = new DatabaseHandler(this);
		news = db.getAllNews("News");
		if(news.size()>0){

			for (News cn : news) {
				adapter.add(new SampleItem(cn.getID(), cn.getName(),cn.getDate(),cn.getLink(),cn.getCode(),cn.getSeen()));
			}

		} else {
			// With no stored rows, a single placeholder with id -1 is shown; the swipe and click
			// handlers skip id -1, so it can be neither deleted nor opened.
			adapter.add(new SampleItem(-1,"No Notifications","-","http://dummyimage.com/qvga/CCC/000.png&text=No+Notifications","-1","-1"));
		}
		//BIND ADAPTER WITH LISTVIEW 
		list.setAdapter(adapter);

		//LISTVIEW SWIPE
		ListViewSwipeGesture touchListener = new ListViewSwipeGesture(list, swipeListener, this);
		// In Dismiss mode, swiped rows are reported to onDismiss for removal.
		touchListener.SwipeType = ListViewSwipeGesture.Dismiss;  /// Set Dismiss if want to dismiss view on the swipe.
		list.setOnTouchListener(touchListener);			

	} 

	/**
	 * Display data for one row, copied from a News record; id -1 marks the placeholder.
	 */
	private class SampleItem {
		public String name, date, code, link, seen;
		public int id;
		public SampleItem(int id, String name, String date, String link, String code, String seen) {
			this.id = id;
			this.name = name;
			this.date = date;
			this.code = code;
			this.link = link;	
			this.seen = seen;
		}
	}

	// adapter holding the notification items shown in the list

	public class SampleAdapter extends ArrayAdapter<SampleItem> {

		/**
		 * Resource id 0 is passed because getView inflates its own row layout.
		 */
		public SampleAdapter(final Context context) {
			super(context, 0);
		}

		@Override 
		@SuppressLint("ViewHolder")
		public View getView(int position, View convertView, final ViewGroup parent) {
			View view = inflater.inflate(R.layout.cat_swipe_layout, parent, false);
			if (view == null) {
				inflater.inflate(R.layout.cat_swipe_layout, parent, false);
			}
			// The item's name goes into the view with id date, and its date into the view with id
			// msg.
			final TextView name = (TextView) view.findViewById(R.id.date);
			final TextView date = (TextView) view.findViewById(R.id.msg);
			final ImageView v = (ImageView) view.findViewById(R.id.img);


			try {

				// The text passes through Html.fromHtml, so stored names and dates may carry
				// markup.
				name.setText(Html.fromHtml(getItem(position).name));
				date.setText(Html.fromHtml( getItem(position).date));


				// The image is loaded only when seen is non-empty, and the code string is used as
				// the image URI.
				if(getItem(position).seen.length() > 0) {
					ImageLoader.getInstance().displayImage(getItem(position).code, v, options);
				}
				date.setSelected(true);

				date.requestFocus();
			} catch (final Exception e) {	
				// An exception from a row's data, such as a null field, is printed, and the partly
				// filled row is still returned.
				e.printStackTrace();
			}

			return view;
		}

	}

	/**
	 * Returns true only when an active network exists and reports itself connected; a null
	 * NetworkInfo gives false.
	 */
	public static boolean isNetworkAvailable(Context c) {
	    ConnectivityManager conMann = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = conMann.getActiveNetworkInfo();

	    return netInfo != null && netInfo.isConnected();
	}
	
	/**
	 * Returns false for any code other than SUCCESS; a user-recoverable error also shows the
	 * resolution dialog, and any other error is only logged.
	 */
	private boolean checkPlayServices() {

		int resCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());

		boolean is_gp_available = true;

		if (resCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resCode)) {
				GooglePlayServicesUtil.getErrorDialog(resCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i("GCM","This device is not supported.");
			}
			is_gp_available = false;
		}

		return is_gp_available;
	}

	/**
	 * Reads this app's own versionCode; NameNotFoundException is rethrown unchecked, so callers
	 * never see a fallback value.
	 */
	private static int getAppVersion(Context context) {

		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Returns the stored ID only if it was saved under the current version code. Example: an ID
	 * saved at versionCode 3 and read after an update to 4 gives 3 != 4, so IS_REG is reset and ""
	 * is returned, and onActivityResult registers again.
	 */
	private String getRegistrationId(Context context) {

		SharedPreferences sp = getSharedPreferences("GCM",Context.MODE_PRIVATE);
		String registrationId = sp.getString(PROPERTY_REG_ID, "");
		Log.e("GCM","Registration ID In DB"+registrationId);		

		if (registrationId.isEmpty()) {
			Log.i("GCM", "Registration not found.");
			return "";
		}    
		// If the app version changed since the ID was stored, discard it
		int registeredVersion = sp.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);    
		int currentVersion = getAppVersion(getApplicationContext());    
		if (registeredVersion != currentVersion) {    	
			//ALSO REFRESH THE SHARE PREFERENCES
			SharedPreferences.Editor ed = sp.edit();
			//THIS IS IMPORTANT 
			ed.putBoolean(IS_REG, false);
			ed.commit();
			ed.clear();

			return "";    
		}    


		return registrationId;
	}
	
	/**
	 * Runs the blocking register call off the UI thread. The returned string is empty unless an
	 * exception occurred; replies from the server are handled by the HTTP callbacks, not by
	 * onPostExecute.
	 */
	private void registerInBackground(final String email,final boolean is_update) {  
		new AsyncTask<Void, Void, String>() {  
			@Override
			protected String doInBackground(Void... params) {  
				String msg = "";  
				try {  
					if (gcm == null) {  
						gcm = GoogleCloudMessaging.getInstance(getApplicationContext());  
					}  
					// The call blocks, and on failure it throws; the exception's message becomes
					// msg and is shown in onPostExecute.
					regId = gcm.register(GCM_Config.SENDER_ID);  
					Log.e("GCM REGISTRATION ID",regId);  

					// Send the registration ID to the server
					if(!regId.isEmpty()){
						sendRegistrationIdToBackend(email,is_update);
					}

				} catch (Exception ex) {  
					msg = "Error :" + ex.getMessage();  
					ex.printStackTrace();  

				} // end of try catch  
				return msg;  
			} // end of doInBackground

			@Override
			protected void onPostExecute(final String msg) {  
				// Only exceptions from registration reach here; an empty msg means the outcome
				// arrives through the HTTP callbacks.
				if (!msg.isEmpty()) {
					dialog.cancel();
					showAlert(getResources().getString(R.string.error_title),msg,false);
				}
			} // end of onPostExecute()  

		}.execute(null, null, null);  

	} // end of registerInBackground()

	/**
	 * Saves the ID together with the current versionCode, so that getRegistrationId can detect an
	 * app update.
	 */
	private void storeRegistrationId(Context context, final String regId) {

		final SharedPreferences sp = getSharedPreferences("GCM",Context.MODE_PRIVATE);
		//THIS WILL RETURN VERSION CODE    
		int appVersion = getAppVersion(context);    
		Log.i("GCM", "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = sp.edit();    
		editor.putString(PROPERTY_REG_ID, regId);    
		editor.putInt(PROPERTY_APP_VERSION, appVersion);    
		editor.commit();  

	}
	
	/**
	 * Returns the email saved after a successful registration, or "" if none was saved; it is
	 * static so other code can read it with just a Context.
	 */
	public static String getRegistrationEmail(Context c){
		final SharedPreferences sp = c.getSharedPreferences("GCM", Context.MODE_PRIVATE);
		return sp.getString(REG_EMAIL, "");
	}
	
	/**
	 * Reads the regId field, so the field must already hold the new ID; the request carries email,
	 * gcm_id and app_type.
	 */
	private void sendRegistrationIdToBackend(final String email,boolean is_update) {  

    	params = new RequestParams();
		params.put("email", email);      
		params.put("gcm_id", this.regId);
		params.put("app_type", GCM_Config.APP_TYPE);
		Log.e("param",params.toString());
		
		/* Send registration request to server */
		Api_web.get(GCM_Config.REGISTRATION_URL,params, new AsyncHttpResponseHandler() {			
			@Override					
			public void onSuccess(final String data) {		
				try{

					Log.d("DATA FROM SERVER", data);
					JSONObject jsonObject = new JSONObject(data);
					final String status = jsonObject.getString("status");
					// The status is compared ignoring case. Any other value shows the error alert,
					// and a missing status key throws into the catch below, which routes to
					// onFailure.
					if (status.equalsIgnoreCase("SUCCESS")){

						SharedPreferences sp = getSharedPreferences("GCM",Context.MODE_PRIVATE);
						SharedPreferences.Editor ed = sp.edit();
						//THIS IS IMPORTANT 
						ed.putBoolean(IS_REG, true);
						ed.putString(REG_EMAIL, email);
						ed.commit();
						ed.clear();
						//STORE REGISTRATION ID AND APP VERSION IN PREFERENCES
						storeRegistrationId(getApplicationContext(), regId);

						// The HTTP callbacks may not run on the UI thread, so the dialogs are
						// touched through runOnUiThread.
						runOnUiThread(new Runnable() {

					        public void run() {

					        	dialog.cancel();
					        	boolean is_cat=false;
					        	// The use_cat string resource counts as true only when it equals
					        	// "true", ignoring case.
					        	if(getResources().getString(R.string.use_cat).equalsIgnoreCase("true"))
					        		is_cat=true;

					        	showAlert(getResources().getString(R.string.congra_title),getResources().getString(R.string.congra_msg),is_cat);


					        }
					    }); 

					}else {

						/* Display Alert */
						runOnUiThread(new Runnable() {
							public void run() {
								dialog.cancel();
								showAlert(getResources().getString(R.string.error_title),getResources().getString(R.string.error_msg),false);
								
							}
						});
					}
				}catch (Exception e) {
					e.printStackTrace();
					// A parse error is reported through the same alert path as a network failure.
					onFailure(e, data);
				}
			}
			
			@Override					
			public void onFailure(final Throwable e,final String response) {
				runOnUiThread(new Runnable() {
					public void run() {
						dialog.cancel();
						showAlert(getResources().getString(R.string.error_title),getResources().getString(R.string.error_msg),false);
					}
				});
			}

			@Override					
			public void onFinish() {
				dialog.cancel();

			}

		});	

    }

    /**
     * The alert can't be cancelled, and its only button closes it and finishes the activity.
     */
    public void showAlert(final String title,final String msg,final boolean is_preference) {         

                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(title)       
                .setMessage(msg).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog,int whichButton)
                    {
                    	// Every registration outcome alert, success or error, closes this screen
                    	// when dismissed.
                    	finish();

                    dialog.dismiss();

                    }
                });

                AlertDialog alertDialog = alert.create();       

                alertDialog.show();         
    }
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data){

		// Registration starts only when the picker returns RESULT_OK; a RESULT_CANCELED result for
		// any request code finishes the activity.
		if(requestCode==REQUEST_CODE_EMAIL && resultCode==RESULT_OK){

			String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);

			// The progress dialog can't be cancelled and stays up until a registration callback
			// cancels it.
			dialog = ProgressDialog.show(this, "", getResources().getString(R.string.init), true);
			dialog.setCancelable(false);
			dialog.show();
			
			if (checkPlayServices()) {    
		    	gcm = GoogleCloudMessaging.getInstance(this);  

		    	//retrieve the registration ID    
		    	regId = getRegistrationId(getApplicationContext());  
		        //registration ID    
		        if (regId.isEmpty()) {    	
		        	//CALL IN BACKGROUND     	
		        	registerInBackground(accountName,false);
		        }        	

		    }
			
		}else if(resultCode==RESULT_CANCELED){
            finish();
		}		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.notify_center, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			startActivity(new Intent(getApplicationContext(), PreferenceActivity.class));
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Callbacks from ListViewSwipeGesture; only onDismiss and OnClickListView do any work.
	 */
	ListViewSwipeGesture.TouchCallbacks swipeListener = new ListViewSwipeGesture.TouchCallbacks() {

		@Override
		public void FullSwipeListView(final int position) {
			

		}

		@Override
		public void HalfSwipeListView(final int position) {
		}

		@Override
		public void LoadDataForScroll(final int count) {
		}

		@Override
		public void onDismiss(final ListView listView, final int[] reverseSortedPositions) {
			  // Positions arrive sorted in descending order, so removing the higher ones first
			  // keeps the lower positions valid in both news and the adapter.
			  for (int position : reverseSortedPositions) {  

				  // The placeholder row has no database record and is left in place.
				  if (adapter.getItem(position).id!=-1){
					  db.deleteNews(news.get(position));  
					  news.remove(position);
					  adapter.remove(adapter.getItem(position));
					  adapter.notifyDataSetChanged();  
				  }
			  } 
		}

		@Override
		public void OnClickListView(final int position) {
			if (adapter.getItem(position).id!=-1){
				final String url = news.get(position).getLink();
				if(url.contains("market://")){
					try {
						startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						Toast.makeText(NotifyCenterMain.this, "Google Play app is not installed on this phone.", Toast.LENGTH_LONG).show();
					} 
				} else
					mCustomTabsIntent.launchUrl(NotifyCenterMain.this, Uri.parse(url));

				// The interstitial shows only if it has finished loading; otherwise nothing
				// happens.
				showInterstitial();
			}
		}

	};

	/**
	 * Package whose custom tabs service initChromeCustomTabs binds to.
	 */
	final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";

	private InterstitialAd mInterstitialAd;

	CustomTabsSession mCustomTabsSession;

	CustomTabsClient mCustomTabsClient;

	CustomTabsServiceConnection mCustomTabsServiceConnection;

	CustomTabsIntent mCustomTabsIntent;

	/**
	 * Starts loading one interstitial when the activity is created; showInterstitial displays it
	 * only once it is loaded.
	 */
	private void prepareAds() {

		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));

		mInterstitialAd.loadAd(new AdRequest.Builder().build());
	}

	public void showInterstitial() {

		if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}
	}

	/**
	 * Binds to the custom tabs service; once connected, the callback warms up the browser and
	 * opens a session.
	 */
	private void initChromeCustomTabs() {

		mCustomTabsServiceConnection = new CustomTabsServiceConnection() {

			@Override
			public void onCustomTabsServiceConnected(ComponentName componentName,
													 CustomTabsClient customTabsClient) {
				mCustomTabsClient = customTabsClient;
				mCustomTabsClient.warmup(0L);
				mCustomTabsSession = mCustomTabsClient.newSession(null);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mCustomTabsClient = null;
			}
		};

		CustomTabsClient.bindCustomTabsService(this, CUSTOM_TAB_PACKAGE_NAME, mCustomTabsServiceConnection);
		// The intent is built straight after the bind request, using the session field as it
		// stands at that moment, with the title shown and the app's primary colour on the toolbar.
		mCustomTabsIntent = new CustomTabsIntent.Builder(mCustomTabsSession).setShowTitle(true)
				.setToolbarColor(getResources().getColor(R.color.colorPrimary)).build();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the service connection that initChromeCustomTabs bound in onCreate.
		unbindService(mCustomTabsServiceConnection);
	}

}
