/*
 * Hosts a bundled HTML page in a WebView and acts as its native side: the page calls methods on
 * the object registered as "android" to store preferences, send mail, play asset sounds, show a
 * full-screen ad and ask for location. The activity answers by loading javascript: URLs such as
 * setLocation, onBackKey, startTimer and stopTimer. Location fixes from the LocationManager are
 * kept in lastLocation and pushed to the page through sendLocationUpdate unless pauseUpdates is
 * set. Bridge methods run on a WebView background thread, so work that touches the WebView or the
 * media player is posted to mHandler. Lifecycle callbacks start listening on resume and remove
 * updates on pause and stop, a banner is rebuilt on each configuration change, and an interstitial
 * is kept preloaded.
 */
package com.belmevex.android.temperatureFree;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Main extends Activity implements LocationListener
{
	private WebView mWebView;
	/**
	 * Created while the activity is constructed, so it is bound to the UI thread, and posted
	 * runnables run where the WebView may be touched.
	 */
	private Handler mHandler = new Handler();
	private LocationManager myManager;
	/**
	 * Most recent fix, from getLastKnownLocation or onLocationChanged; while it is null,
	 * sendLocationUpdate reports an error to the page.
	 */
	private Location lastLocation = null;
	private static final String LOG_TAG = "Temperature Free";
	private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";
	private static final String INTERSTITIAL_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/ZZZZZZZZZZ";

	/**
	 * While true, sendLocationUpdate drops updates; clearing it through setPauseUpdates sends the
	 * held fix at once.
	 */
	private boolean pauseUpdates = false;
	private AdView adView = null;
	/**
	 * Preloaded interstitial. It is null while none is ready and is reset to null once shown or
	 * failed, so each loaded ad is shown at most once.
	 */
	private InterstitialAd mInterstitialAd;
	/**
	 * The one sound now playing, or null; it is only replaced or cleared inside runnables posted
	 * to mHandler.
	 */
	private MediaPlayer mPlayer = null;

    /**
     * Request code that onRequestPermissionsResult matches to recognise the location request.
     */
    private static final int FINE_LOCATION_PERMISSION = 0;

	/**
	 * Set by the page through cancelBackKey; when true, a back press is forwarded to the page
	 * instead of closing the activity.
	 */
	private boolean backKeyCanceled = false;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		mWebView = findViewById(R.id.webview);
		
		// Comes after setContentView because createAdView looks up mainLayout in the inflated
		// layout.
		createAdView();
		
		WebSettings settings = mWebView.getSettings();
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		
		mWebView.setWebChromeClient(new MyWebChromeClient());
		// Registered before the first loadUrl so index.html can call, for example,
		// android.storeValue(name, value).
		mWebView.addJavascriptInterface(new LocationJavaScriptInterface(), "android");
		mWebView.setVerticalScrollbarOverlay(true);
		mWebView.clearCache(true);
		mWebView.setBackgroundColor(0xff404040);

		mWebView.loadUrl("file:///android_asset/index.html");
		// Acquire a reference to the system Location Manager
		myManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

			// Preloads an interstitial so a later interstitial() call from the page can show one
			// without waiting.
			requestNewInterstitial();
	}
	
	/**
	 * Registers the listed devices as test devices through the global MobileAds configuration,
	 * then builds a plain request. It runs before every banner and interstitial load, so the
	 * configuration is set again each time.
	 */
	private AdRequest createAdRequest()
	{
		List<String> testDeviceIds = Arrays.asList("8117C18BCE54B2D9E2D25BB6BF787332",
				"8F58752CE54D675341576EDD1D860D70",
				"B5F72565A608A8D8762094D73F183695",
				"7C6AA4654A6DADC3C3D68AC879A026AC",
				"09596020D7575F4C8BD8F44B5B06DD4B",
				"3146E18DE1E9B00A35436F0A15A76939",
				"724EB84359AC4BDC6F4946CA883F05E3",
				"6D872A7D15BC68D58427B3B5A913DD77",
				"FCC9C4CBA2EB39828541F69C209EAF51",
				"ED50A54A53C5796C6AF0E35E42B0D131",
				"33BE2250B43518CCDA7DE426D04EE231");
		RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
		MobileAds.setRequestConfiguration(configuration);
		return new AdRequest.Builder().build();
	}

	/**
	 * The ad loads asynchronously and arrives in the callback. After an ad is shown or fails to
	 * show, the reference is cleared and the next one is requested, so at most one ad is held at a
	 * time. After a load failure nothing retries until showInterstitial next finds no ad.
	 */
	private void requestNewInterstitial() {


		AdRequest adRequest = createAdRequest();

		InterstitialAd.load(this,INTERSTITIAL_UNIT_ID, adRequest,
				new InterstitialAdLoadCallback() {
			@Override
			public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
				// The mInterstitialAd reference will be null until
				// an ad is loaded.
				mInterstitialAd = interstitialAd;
				Log.i(LOG_TAG, "onAdLoaded");
				mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

					@Override
					public void onAdDismissedFullScreenContent() {
						Log.d("TAG", "The ad was dismissed.");
					}

					@Override
					public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
						Main.this.mInterstitialAd = null;
						requestNewInterstitial();
						Log.d("TAG", "The ad failed to show.");
					}

					@Override
					public void onAdShowedFullScreenContent() {
						Main.this.mInterstitialAd = null;
						requestNewInterstitial();
						Log.d("TAG", "The ad was shown.");
					}
				});
			}

			@Override
			public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
				// Handle the error
				Log.i(LOG_TAG, loadAdError.getMessage());
				mInterstitialAd = null;
			}
		});
	}
	/**
	 * Sends page alert() text to the log. Confirming the result and returning true marks the alert
	 * as handled, so no dialog appears and the script continues.
	 */
	final class MyWebChromeClient extends WebChromeClient
	{
		public boolean onJsAlert(WebView view, String url, String message, JsResult result)
		{
			Log.d(LOG_TAG, message);
			result.confirm();
			return true;
		}
	}

	private void showInterstitial() {
		// Show the ad if it's ready. Otherwise request a new one.
		if (mInterstitialAd != null) {
			mInterstitialAd.show(this);
		} else {
			Log.d(LOG_TAG, "Interstitial not loaded");
			requestNewInterstitial();
		}
	}
	
	/**
	 * Converts the display width from pixels to density-independent units, which the adaptive
	 * banner size expects. For example, 1080 px at density 2.625 gives 411.43, cast down to 411.
	 */
	private AdSize getAdSize()
	{
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics(); 
		display.getMetrics(outMetrics);
	
		float widthPixels = outMetrics.widthPixels; 
		float density = outMetrics.density; 
		
		float adWidth = widthPixels / density; 
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) adWidth);
		
	}
	
	private void createAdView()
	{

		LinearLayout mainLayout = this.findViewById(R.id.mainLayout);
		
		// The old banner is removed and destroyed before a new one is added, so the layout never
		// holds two banners.
		if (adView!=null)
		{
			mainLayout.removeView(adView);
			adView.destroy();
			adView = null;
		}
		adView = new AdView(this);
		adView.setAdUnitId(AD_UNIT_ID);
		// The size is taken from the current width, so a banner rebuilt after a rotation fits the
		// new orientation.
		AdSize size = getAdSize();
		adView.setAdSize(size);
		mainLayout.addView(adView);
		
        AdRequest adRequest = createAdRequest();
        
        adView.loadAd(adRequest);
        
        	
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

	    // The activity stays alive through this change, so the banner is replaced in place for the
	    // new width.
	    createAdView();
		Log.d(LOG_TAG, "New Ad");
	}
	
	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first press counts; repeat events pass to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			// Let the web page handle the back key if it asked to
			if (backKeyCanceled)
			{
				mHandler.post(new Runnable() {
					public void run() {
						mWebView.loadUrl("javascript:onBackKey()");
					}
				});
			// Returning true consumes the press, so the activity is not closed.
			return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume()
	{
		// Location listening and the page timer start here. onPause and onStop undo them, so
		// updates only run while the activity is in the foreground.
		startListening();
		mWebView.loadUrl("javascript:startTimer()");
		super.onResume();
	}
	
	
	@Override
	public void onPause()
	{
		stopListening();
		
	    super.onPause();
	}
	
	
	@Override
	public void onStop()
	{
		stopListening();
		mWebView.loadUrl("javascript:stopTimer()");
		super.onStop();

	}

	
	@Override
	public void onDestroy()
	{
		mWebView.loadUrl("javascript:stopTimer()");
		adView.destroy();
		super.onDestroy();

	}
	
	private void startListening()
	{	
		updateLocation();
		
	}
	
	private void stopListening()
	{
	    if ( myManager != null) {
	        myManager.removeUpdates(this);
	    }
	}

	// Backslashes, single quotes and line breaks get a backslash, so for example it's becomes
	// it\'s.
	private static String escapeForScript(String text)
	{
		// Backslashes are doubled first, so the backslashes added for quotes and line breaks are
		// not doubled again.
		return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * Clears the field after releasing the player, so a second call does nothing.
	 */
	private void stopPlayer()
	{
		if (mPlayer != null)
		{
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}

	final class LocationJavaScriptInterface
	{
		@JavascriptInterface
		public void sendMail(String subject, String text, String email)
		{
			// Any exception from building or starting the intent, for example when no app accepts
			// ACTION_SEND, is only logged and is not reported to the page.
			try
			{
			    Intent sendIntent = new Intent(Intent.ACTION_SEND);
			    sendIntent.setType("text/plain");
			    if (email != null)
			    	sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
			    sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			    sendIntent.putExtra(Intent.EXTRA_TEXT, text);
			    startActivity(sendIntent);
			}
			catch (Exception e)
			{
			    Log.d(LOG_TAG, "Send Mail Error: " + e);	    
			}

		}

		@JavascriptInterface
		public void storeValue(String name, String value)
		{
			// Values go into this activity's private preferences. commit writes synchronously, so
			// a later loadAll sees the value.
			SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
			editor.putString(name, value);
			editor.commit();
			Log.d(LOG_TAG, "Stored: " + name + ": " + value);
		}

		/**
		 * Takes a snapshot on the bridge thread, then on the UI thread calls the callback once for
		 * each entry with its name and value, and then once with no arguments to mark the end. For
		 * example, stored {unit: C} gives callback('unit','C') and then callback().
		 */
		@JavascriptInterface
		public void loadAll(final String callback)
		{
			Log.d(LOG_TAG, "Load All");
			final Map<String, ?> storage = getPreferences(MODE_PRIVATE).getAll();
			mHandler.post(new Runnable() {
				public void run() {
					for (String name: storage.keySet())
					{
						// Every stored value is cast to String, which holds because storeValue
						// only ever writes strings. Name and value are escaped to fit the
						// single-quoted JavaScript literals below.
						String value = escapeForScript((String) storage.get(name));
						Log.d(LOG_TAG, value);
						String str = "javascript:" + callback + "('"+ escapeForScript(name) +"','"+value+"')";
						Log.d(LOG_TAG, str);
						mWebView.loadUrl(str);
					}
					mWebView.loadUrl("javascript:" + callback + "()");
				}
			});
			
		}
		
		@JavascriptInterface
		public void removeValue(String name)
		{
			SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
			editor.remove(name);
			editor.commit();
			Log.d(LOG_TAG, "Removed: " + name);
		}
		
		@JavascriptInterface
		public void playSound(final String sound, final boolean loop)
		{
			// Any current sound is stopped before a new player is made, so at most one sound
			// plays; sound is a path inside the app's assets.
			mHandler.post(new Runnable() {
				public void run() {
					stopPlayer();
					MediaPlayer player = new MediaPlayer();
					try
					{
						AssetFileDescriptor fd = getAssets().openFd(sound);
						player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
						fd.close();
						player.setLooping(loop);
						player.prepare();
						player.start();
						// The field is set only after start succeeds. On failure the new player is
						// released, and mPlayer stays null because stopPlayer already cleared it.
						mPlayer = player;
					}
					catch (Exception e)
					{
						player.release();
						Log.d(LOG_TAG, "Play Sound Error: " + e);
					}
				}
			});
		}
		
		@JavascriptInterface
		public void stopSound()
		{
			mHandler.post(new Runnable() {
				public void run() {
					stopPlayer();
				}
			});
		}
		
		@JavascriptInterface
		public void cancelBackKey(boolean cancelBackKey)
		{
			// Written here on the bridge thread and read in onKeyDown on the UI thread.
			backKeyCanceled = cancelBackKey;
		}
		
		@JavascriptInterface
		public void updateLocation()
		{
			Main.this.updateLocation();
		}
		@JavascriptInterface
		public void updateLocationWithCheck()
		{
			// Unlike updateLocation, this may show the system permission dialog; the answer
			// arrives in onRequestPermissionsResult.
			Main.this.checkLocationPermission();
		}
		@JavascriptInterface
		public void setPause(boolean pause)
		{
			setPauseUpdates(pause);
		}
		
		@JavascriptInterface
		public void interstitial()
		{
			// showInterstitial runs on the UI thread through mHandler because the ad is shown with
			// the activity.
			mHandler.post(new Runnable() {
				public void run() {
					showInterstitial();
				}
			});
		}
		
	}
	private void sendLocationUpdate(String comment)
	{
		// Paused updates are dropped, not queued. lastLocation still changes meanwhile, so
		// resuming sends only the newest fix.
		if (pauseUpdates)
			return;
		
		// The fix is taken now, as a later update may replace or clear lastLocation before the
		// runnable runs.
		final Location location = lastLocation;
		if (location != null)
		{
			mHandler.post(new Runnable() {
				public void run() {
					String altitude = null;
					if (location.hasAltitude())
						altitude = "" + location.getAltitude();
					int satellites = 0;
					// The satellite count comes from the "satellites" extra; Bundle.getInt gives 0
					// when that key is absent.
					if (location.getExtras() != null)
					{
						satellites = location.getExtras().getInt("satellites");
					}
					// A missing altitude is concatenated as the JavaScript literal null.
					mWebView.loadUrl("javascript:setLocation("+location.getLatitude()+","+
							location.getLongitude()+","+altitude+","+
				location.getAccuracy()+","+location.getSpeed()+","+satellites+")");
				}
			});
		}
		else
		{
			mHandler.post(new Runnable() {
				public void run() {					
					// We may get called here if no location is known yet
					mWebView.loadUrl("javascript:debug('update failed')");
					// This error carries one argument; a permission denial sends a second
					// argument, 'denied'.
					mWebView.loadUrl("javascript:setLocation('error')");
					
				}
			});
		}
	
	}



	public void onLocationChanged(Location location)
	{
		// Each new fix replaces the stored one and is forwarded at once.
		lastLocation = location;
		sendLocationUpdate("set location");
		
	}

	/**
	 * Status and provider enable or disable events are ignored; updateLocation checks the
	 * providers again each time it runs.
	 */
	public void onStatusChanged(String provider,
		    int status,
		    Bundle extras)
	{
		
	}

	public void onProviderDisabled(String provider)
	{
		
	}

	public void onProviderEnabled(String provider)
	{
		
	}

	public void checkLocationPermission()
	{
        // Only fine location is checked here, while updateLocation accepts either fine or coarse.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            Log.d(LOG_TAG, "check permission");

            // No explanation needed, we can request the permission.

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    FINE_LOCATION_PERMISSION);

        }
        else
        {
        	updateLocation();
        }
	}
    public void onRequestPermissionsResult(int
            requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode) {
            case FINE_LOCATION_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                	updateLocation();
                } else {

                	mHandler.post(new Runnable() {
        				public void run() {					
                        	mWebView.loadUrl("javascript:setLocation('error', 'denied')");
        				}
        			});
                }
                return;
            }
        }
    }
	public void updateLocation()
	{
		
		// Report a denial to the page if neither location permission is granted
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{
			mHandler.post(new Runnable() {
				public void run() {					
					mWebView.loadUrl("javascript:setLocation('error', 'denied')");
				}
			});
			return;
		}
		if (myManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			myManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1800000, 5000F, this);
		if (myManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			myManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1800000, 5000F, this);

		// The GPS last fix is read even when GPS is disabled; the network fix is used only as a
		// fallback when GPS has none.
		lastLocation = myManager.getLastKnownLocation(LocationManager.GPS_PROVIDER); 
		Log.d(LOG_TAG, "GPS:" + lastLocation);
		if (lastLocation == null && myManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
		{
			lastLocation = myManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER); 
			Log.d(LOG_TAG, "Network:" + lastLocation);
		}
		if (lastLocation == null)
		{
			Log.d(LOG_TAG, "No Provider:"+myManager);
		}
		Log.d(LOG_TAG, "updateLocation:"+lastLocation);
		// Sends the fix found here, or the error report when none was found, unless updates are
		// paused.
		sendLocationUpdate("updated");

	}
	
	public void setPauseUpdates(boolean pause)
	{
		pauseUpdates = pause;
		// Resuming pushes the held fix at once instead of waiting for the next provider update.
		if (!pause)
			sendLocationUpdate("After pause");
	
	}

}
