/*
 * urls and bridge both find the view with id webview in Main and read its shadow. run clears that
 * same list and returns it. It is the live list, so later loads keep adding to what an earlier run
 * returned.
 */
package com.belmevex.android.temperatureFree;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// The test-side WebView: it records every URL it is given, where ShadowWebView keeps only the
// last. robolectric.properties installs it for the launcher and the tests.
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView
{
	private final List<String> mUrls = new ArrayList<>();

	@Implementation
	@Override
	protected void loadUrl(String url, Map<String, String> additionalHttpHeaders)
	{
		mUrls.add(url);
		// The super call keeps ShadowWebView's own record of the last URL.
		super.loadUrl(url, additionalHttpHeaders);
	}

	private static RecordingWebView of(Main main)
	{
		// The cast holds only while RecordingWebView is the shadow installed for WebView.
		return Shadow.extract(main.findViewById(R.id.webview));
	}

	static List<String> urls(Main main)
	{
		return of(main).mUrls;
	}

	static Main.LocationJavaScriptInterface bridge(Main main)
	{
		// Returns the object Main registered under "android", the name the page calls.
		return (Main.LocationJavaScriptInterface) of(main).getJavascriptInterface("android");
	}

	// The URLs that the page is sent while the job and what it posts run.
	static List<String> run(Main main, Runnable job)
	{
		List<String> urls = urls(main);
		// Clearing drops the setup URLs, so only the job's URLs are returned.
		urls.clear();
		job.run();
		ShadowLooper.idleMainLooper();
		return urls;
	}
}
