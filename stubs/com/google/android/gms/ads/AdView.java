// Stands in for the ad service, which is not served: a banner that, once loaded, shows a plain grey box of its size.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View
{
	private String mAdUnitId;
	private AdSize mAdSize;
	private boolean mLoaded = false;

	public AdView(Context context)
	{
		super(context);
		setBackgroundColor(0xff808080);
	}

	public void setAdUnitId(String adUnitId)
	{
		mAdUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize)
	{
		mAdSize = adSize;
	}

	public void loadAd(AdRequest request)
	{
		// Marks the banner loaded at once, ignoring the request; the real service loads
		// asynchronously.
		mLoaded = true;
		requestLayout();
	}

	public void destroy()
	{
		mLoaded = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		float density = getResources().getDisplayMetrics().density;
		if (mLoaded && mAdSize != null)
			setMeasuredDimension(Math.round(mAdSize.mWidth * density), Math.round(mAdSize.mHeight * density));
		else
			setMeasuredDimension(0, 0);
	}
}
