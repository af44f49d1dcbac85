// Stands in for the ad service, which is not served: a full-screen ad. Each load hands a new one to the
// callback on the main thread; showing it reports it shown, then dismissed.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd
{
	private FullScreenContentCallback mCallback;

	public static void load(Context context, String adUnitId, AdRequest request, final InterstitialAdLoadCallback callback)
	{
		// Always succeeds on the next main-looper turn, ignoring adUnitId and request;
		// onAdFailedToLoad is never called.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onAdLoaded(new InterstitialAd());
			}
		});
	}

	public void setFullScreenContentCallback(FullScreenContentCallback callback)
	{
		mCallback = callback;
	}

	public void show(Activity activity)
	{
		// Nothing is shown; both callbacks run at once, unlike a real full-screen ad.
		if (mCallback != null)
		{
			mCallback.onAdShowedFullScreenContent();
			mCallback.onAdDismissedFullScreenContent();
		}
	}
}
