// Stands in for the ad service, which is not served: it keeps the process-wide request configuration.
package com.google.android.gms.ads;

public class MobileAds
{
	private static RequestConfiguration sRequestConfiguration;

	public static void setRequestConfiguration(RequestConfiguration configuration)
	{
		// The configuration is stored here but changes no request.
		sRequestConfiguration = configuration;
	}
}
