// Stands in for the ad service, which is not served: an error the service reports.
package com.google.android.gms.ads;

public class AdError
{
	private final String mMessage;

	public AdError(String message)
	{
		mMessage = message;
	}

	public String getMessage()
	{
		return mMessage;
	}
}
