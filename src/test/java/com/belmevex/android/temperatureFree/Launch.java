/*
 * Starts Main once under Robolectric and prints the URL list for reading by eye; it asserts
 * nothing.
 */
package com.belmevex.android.temperatureFree;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

// The start: Android starts Main, and here Robolectric stands in for Android. It starts Main,
// lets the main thread run and prints every URL the WebView was given. Run: mvn -q test -Dtest=Launch
@RunWith(RobolectricTestRunner.class)
public class Launch
{
	@Test
	public void start()
	{
		Main main = Robolectric.buildActivity(Main.class).create().start().resume().get();
		// Runs any tasks still queued on the main looper, so URLs loaded by work posted during
		// start-up are printed too.
		ShadowLooper.idleMainLooper();
		for (String url : RecordingWebView.urls(main))
			System.out.println(url);
	}
}
