/*
 * Tests how Main passes location fixes from the shadowed LocationManager to the page. Each test
 * first sets the permission, the enabled providers and the last-known fixes, then builds Main. It
 * then reads the URLs that a bridge call, a simulated fix or a permission result produced, through
 * RecordingWebView.run. From the assertions, a fix arrives as
 * setLocation(latitude,longitude,altitude,accuracy,speed,satellites). A missing altitude is sent
 * as null, and missing accuracy, speed and satellites as 0.
 */
package com.belmevex.android.temperatureFree;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static com.belmevex.android.temperatureFree.RecordingWebView.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationTest
{
	/**
	 * The only URL the page gets when fine location permission is missing or refused.
	 */
	private static final String DENIED = "javascript:setLocation('error', 'denied')";
	/**
	 * Shadow of the application's LocationManager, set again before each test; fixes, provider
	 * switches and the registered listeners are all set and read through it.
	 */
	private ShadowLocationManager mProviders;

	@Before
	public void setUp()
	{
		mProviders = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
	}

	/**
	 * Sets only the provider, position and time, leaving altitude, accuracy, speed and extras
	 * unset; that is the case sent as null,0.0,0.0,0.
	 */
	private static Location fix(String provider, double latitude, double longitude)
	{
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	private static void grant()
	{
		// Tests call this before building Main when fixes should reach the page; the test that
		// asks for permission leaves it out.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
	}

	@Test
	public void fixesReachThePageWithTheirValues()
	{
		grant();
		Location gps = fix(GPS_PROVIDER, 1.5, 2.5);
		gps.setAltitude(100);
		gps.setAccuracy(3);
		gps.setSpeed(4);
		Bundle extras = new Bundle();
		extras.putInt("satellites", 7);
		gps.setExtras(extras);
		mProviders.setLastKnownLocation(GPS_PROVIDER, gps);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Worked example: altitude 100, accuracy 3, speed 4 and the satellites extra 7 give
		// 1.5,2.5,100.0,3.0,4.0,7.
		assertEquals(List.of("javascript:setLocation(1.5,2.5,100.0,3.0,4.0,7)"), run(main, () -> RecordingWebView.bridge(main).updateLocationWithCheck()));
		// A fix without altitude or extras, as the provider sends it.
		assertEquals(List.of("javascript:setLocation(5.0,6.0,null,0.0,0.0,0)"), run(main, () -> mProviders.simulateLocation(fix(GPS_PROVIDER, 5, 6))));
		// The fix is lost before the page is sent the first one.
		assertEquals(List.of("javascript:setLocation(5.0,6.0,null,0.0,0.0,0)", "javascript:debug('update failed')", "javascript:setLocation('error')"), run(main, () ->
		{
			// This call sends 5.0,6.0, the fix simulated just before, not the 1.5,2.5 last-known
			// fix set before start-up.
			RecordingWebView.bridge(main).updateLocation();
			// With no GPS last-known fix left, the next call gives the debug and error URLs
			// instead of a fix.
			mProviders.setLastKnownLocation(GPS_PROVIDER, null);
			RecordingWebView.bridge(main).updateLocation();
		}));
	}

	@Test
	public void gpsOffGivesTheNetworkFix()
	{
		grant();
		mProviders.setProviderEnabled(GPS_PROVIDER, false);
		mProviders.setProviderEnabled(NETWORK_PROVIDER, true);
		mProviders.setLastKnownLocation(NETWORK_PROVIDER, fix(NETWORK_PROVIDER, 7, 8));
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Read with urls, not run, because the fix is sent during setup and run would clear it.
		assertTrue(RecordingWebView.urls(main).contains("javascript:setLocation(7.0,8.0,null,0.0,0.0,0)"));
		// Main itself is the registered network listener, which the pause test below also checks.
		assertTrue(mProviders.getLocationUpdateListeners(NETWORK_PROVIDER).contains(main));
	}

	@Test
	public void noFixOrNoPermissionGivesAnError()
	{
		grant();
		mProviders.setProviderEnabled(GPS_PROVIDER, false);
		mProviders.setProviderEnabled(NETWORK_PROVIDER, false);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// With both providers off, the page gets a debug message and then a bare error.
		assertEquals(List.of("javascript:debug('update failed')", "javascript:setLocation('error')"), run(main, () -> RecordingWebView.bridge(main).updateLocation()));
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(ACCESS_FINE_LOCATION);
		// Permission was denied after start-up, and the next call already gives DENIED, so the
		// permission state reached Main after start-up.
		assertEquals(List.of(DENIED), run(main, () -> RecordingWebView.bridge(main).updateLocation()));
	}

	@Test
	public void permissionIsAskedForAndEachAnswerReachesThePage()
	{
		mProviders.setLastKnownLocation(GPS_PROVIDER, fix(GPS_PROVIDER, 1, 2));
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// No grant() in this test, so Main starts without permission and this call asks for it.
		run(main, () -> RecordingWebView.bridge(main).updateLocationWithCheck());
		assertEquals(ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
		String[] permissions = {ACCESS_FINE_LOCATION};
		assertEquals(List.of(DENIED), run(main, () -> main.onRequestPermissionsResult(0, permissions, new int[] {PERMISSION_DENIED})));
		// An empty result array, which Android gives when the request is cancelled, is treated the
		// same as a denial.
		assertEquals(List.of(DENIED), run(main, () -> main.onRequestPermissionsResult(0, permissions, new int[0])));
		// The result array alone does not change what the shadow reports as granted, so a
		// permission check made while handling the result passes only after this grant.
		grant();
		assertEquals(List.of("javascript:setLocation(1.0,2.0,null,0.0,0.0,0)"), run(main, () -> main.onRequestPermissionsResult(0, permissions, new int[] {PERMISSION_GRANTED})));
	}

	@Test
	public void pauseDropsFixesAndResumeResendsTheLast()
	{
		grant();
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		Main main = controller.get();
		// The bridge pause and the activity pause below are separate; this one keeps Main
		// listening but holds fixes back.
		run(main, () -> RecordingWebView.bridge(main).setPause(true));
		assertEquals(List.of(), run(main, () -> mProviders.simulateLocation(fix(GPS_PROVIDER, 3, 4))));
		// Unpausing sends the fix held while paused, 3.0,4.0.
		assertEquals(List.of("javascript:setLocation(3.0,4.0,null,0.0,0.0,0)"), run(main, () -> RecordingWebView.bridge(main).setPause(false)));
		controller.pause();
		// The no-argument form covers every provider, so Main must be off all of them after the
		// activity pauses.
		assertFalse(mProviders.getLocationUpdateListeners().contains(main));
	}
}
