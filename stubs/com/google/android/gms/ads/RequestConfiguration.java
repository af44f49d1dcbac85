// Stands in for the ad service, which is not served: the settings every ad request uses.
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration
{
	final List<String> mTestDeviceIds;

	RequestConfiguration(List<String> testDeviceIds)
	{
		mTestDeviceIds = testDeviceIds;
	}

	public static class Builder
	{
		private List<String> mTestDeviceIds;

		public Builder setTestDeviceIds(List<String> testDeviceIds)
		{
			mTestDeviceIds = testDeviceIds;
			return this;
		}

		public RequestConfiguration build()
		{
			return new RequestConfiguration(mTestDeviceIds);
		}
	}
}
