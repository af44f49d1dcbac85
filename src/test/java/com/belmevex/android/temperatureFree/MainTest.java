/*
 * Tests Main's start-up, its JavaScript bridge and its lifecycle reactions, each on a freshly
 * built Main. Most checks read the URLs the page was sent through RecordingWebView. The others
 * read Robolectric shadows: media player states, started intents, the log and dialogs. The ad
 * service comes from the stub classes, so banner sizes and interstitial callbacks follow those
 * stubs.
 */
package com.belmevex.android.temperatureFree;

import static com.belmevex.android.temperatureFree.RecordingWebView.run;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.END;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainTest
{
	@Test
	public void startsWithPageBridgeBannerAndTimer() throws Exception
	{
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		List<String> urls = RecordingWebView.urls(main);
		// The asset page is the first load, ahead of the startTimer script.
		assertEquals("file:///android_asset/index.html", urls.get(0));
		assertTrue(urls.contains("javascript:startTimer()"));
		assertNotNull(RecordingWebView.bridge(main));
		LinearLayout mainLayout = main.findViewById(R.id.mainLayout);
		// Index 1 of mainLayout holds the banner; the rotation test reads the same index.
		assertTrue(mainLayout.getChildAt(1) instanceof AdView);
		try (InputStream page = main.getAssets().open("index.html"))
		{
			// The page calls the bridge by the name "android", the name RecordingWebView.bridge
			// looks it up by.
			assertTrue(new String(page.readAllBytes()).contains("android.loadAll"));
		}
	}

	@Test
	public void playsOneSoundAtATimeAndStopsIt()
	{
		List<MediaPlayer> players = new ArrayList<>();
		// Every data source gets media info, with a 300 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		// Players are recorded in creation order: index 0 and 1 are the two beep.wav plays, and
		// index 2 is missing.wav.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Main.LocationJavaScriptInterface bridge = RecordingWebView.bridge(main);
		bridge.playSound("beep.wav", true);
		bridge.playSound("beep.wav", true);
		ShadowLooper.idleMainLooper();
		// The second playSound left the first player in END, so only one sound plays at a time.
		assertEquals(END, shadowOf(players.get(0)).getState());
		assertEquals(STARTED, shadowOf(players.get(1)).getState());
		// The true argument made the second sound loop.
		assertTrue(players.get(1).isLooping());
		bridge.stopSound();
		bridge.playSound("missing.wav", false);
		ShadowLooper.idleMainLooper();
		assertEquals(END, shadowOf(players.get(1)).getState());
		assertEquals(END, shadowOf(players.get(2)).getState());
	}

	@Test
	public void storedValuesOutliveARestartAndReachThePage()
	{
		ActivityController<Main> first = Robolectric.buildActivity(Main.class).setup();
		// The apostrophe checks escaping: it's must reach the single-quoted script argument as
		// it\'s.
		RecordingWebView.bridge(first.get()).storeValue("email", "it's@example.com");
		// Destroying the first activity before building the second shows the value is kept beyond
		// one Main instance.
		first.pause().stop().destroy();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Main.LocationJavaScriptInterface bridge = RecordingWebView.bridge(main);
		// loadAll calls the named page function once per stored key and value, then once with no
		// arguments to mark the end.
		assertEquals(List.of("javascript:restore('email','it\\'s@example.com')", "javascript:restore()"), run(main, () -> bridge.loadAll("restore")));
		bridge.removeValue("email");
		// After removeValue only the closing call is left.
		assertEquals(List.of("javascript:restore()"), run(main, () -> bridge.loadAll("restore")));
	}

	@Test
	public void mailStartsASendIntentWithTheAddressOnlyWhenGiven()
	{
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		RecordingWebView.bridge(main).sendMail("Location", "Latitude 1", "a@example.com");
		// getNextStartedActivity takes the intent off the queue, so the later call returns the
		// second mail.
		Intent mail = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/plain", mail.getType());
		assertEquals("Location", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Latitude 1", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertArrayEquals(new String[] {"a@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		RecordingWebView.bridge(main).sendMail("Location", "Latitude 1", null);
		// A null address leaves EXTRA_EMAIL out entirely rather than sending an empty array.
		assertFalse(shadowOf(main).getNextStartedActivity().hasExtra(Intent.EXTRA_EMAIL));
	}

	private static void pressBack(Main main)
	{
		// Both the down and the up event are sent, as a real key press gives them.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backKeyGoesToThePageUntilItLetsGo()
	{
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		RecordingWebView.bridge(main).cancelBackKey(true);
		// While the page holds the back key, a press reaches onBackKey and the activity keeps
		// running.
		assertEquals(List.of("javascript:onBackKey()"), run(main, () -> pressBack(main)));
		assertFalse(main.isFinishing());
		RecordingWebView.bridge(main).cancelBackKey(false);
		pressBack(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void alertIsLoggedAndConfirmedWithoutADialog()
	{
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		WebView webView = main.findViewById(R.id.webview);
		boolean[] confirmed = {false};
		ShadowLog.clear();
		// The JsResult records the value it completes with, so confirmed[0] turns true only if the
		// alert was confirmed; true as the return value means the client handled the alert itself.
		assertTrue(shadowOf(webView).getWebChromeClient().onJsAlert(webView, "file:///android_asset/index.html", "Hello", new JsResult(result -> confirmed[0] = result.getResult())));
		assertTrue(confirmed[0]);
		// The alert text is logged under the tag "Temperature Free".
		assertEquals("Hello", ShadowLog.getLogsForTag("Temperature Free").get(0).msg);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void interstitialShowsTheLoadedAdAndRequestsTheNext()
	{
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Idling runs the load that the stub InterstitialAd posted at start-up, so an ad is ready
		// before the first call.
		ShadowLooper.idleMainLooper();
		ShadowLog.clear();
		// The first call shows the loaded ad; the second finds none loaded. Each requests one.
		RecordingWebView.bridge(main).interstitial();
		RecordingWebView.bridge(main).interstitial();
		ShadowLooper.idleMainLooper();
		List<String> logs = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			if (item.tag.equals("TAG") || item.tag.equals("Temperature Free"))
				logs.add(item.msg);
		// The stub's show reports shown and then dismissed at once. The two onAdLoaded entries
		// come from the two new loads, run by the idle above.
		assertEquals(List.of("The ad was shown.", "The ad was dismissed.", "Interstitial not loaded", "onAdLoaded", "onAdLoaded"), logs);
	}

	@Test
	public void rotationReplacesTheBannerWithOneOfTheNewWidth()
	{
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		LinearLayout mainLayout = controller.get().findViewById(R.id.mainLayout);
		View banner = mainLayout.getChildAt(1);
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		// Still two children, so the old banner was removed and not just joined by the new one.
		assertEquals(2, mainLayout.getChildCount());
		assertNotSame(banner, mainLayout.getChildAt(1));
		// Zero specs are UNSPECIFIED, so the stub AdView measures its ad width in dp times
		// density.
		mainLayout.getChildAt(1).measure(0, 0);
		// Robolectric's default screen is 320 by 470 dp at density 1, so in landscape the width is
		// 470 dp × 1.0 = 470 px.
		assertEquals(470, mainLayout.getChildAt(1).getMeasuredWidth());
	}

	@Test
	public void stopStopsThePageTimer()
	{
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		// Pausing and stopping the activity sends stopTimer to the page.
		assertTrue(run(controller.get(), () -> controller.pause().stop()).contains("javascript:stopTimer()"));
	}
}
