// Stands in for the ad service, which is not served: a banner size in dp, a fixed 50 dp high.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize
{
	final int mWidth;
	final int mHeight;

	AdSize(int width, int height)
	{
		mWidth = width;
		mHeight = height;
	}

	public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width)
	{
		// The height is always 50 dp here, whereas the real service picks it from the device.
		return new AdSize(width, 50);
	}
}
