// Stands in for the ad service, which is not served: an error met while loading an ad.
package com.google.android.gms.ads;

public class LoadAdError extends AdError
{
	public LoadAdError(String message)
	{
		super(message);
	}
}
