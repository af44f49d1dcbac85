package com.belmevex.android.temperatureFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.END;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

import android.media.MediaPlayer;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
		WebView webView = main.findViewById(R.id.webview);
		List<String> urls = RecordingWebView.urls(main);
		assertEquals("file:///android_asset/index.html", urls.get(0));
		assertTrue(urls.contains("javascript:startTimer()"));
		assertNotNull(shadowOf(webView).getJavascriptInterface("android"));
		LinearLayout mainLayout = main.findViewById(R.id.mainLayout);
		assertTrue(mainLayout.getChildAt(1) instanceof AdView);
		try (InputStream page = main.getAssets().open("index.html"))
		{
			assertTrue(new String(page.readAllBytes()).contains("android.loadAll"));
		}
	}

	@Test
	public void playsOneSoundAtATimeAndStopsIt()
	{
		List<MediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Main.LocationJavaScriptInterface bridge = RecordingWebView.bridge(main);
		bridge.playSound("beep.wav", true);
		bridge.playSound("beep.wav", true);
		ShadowLooper.idleMainLooper();
		assertEquals(END, shadowOf(players.get(0)).getState());
		assertEquals(STARTED, shadowOf(players.get(1)).getState());
		assertTrue(players.get(1).isLooping());
		bridge.stopSound();
		bridge.playSound("missing.wav", false);
		ShadowLooper.idleMainLooper();
		assertEquals(END, shadowOf(players.get(1)).getState());
		assertEquals(END, shadowOf(players.get(2)).getState());
	}
}
