// Stand-in for the ad SDK, which no package registry serves: a plain view where the banner goes.
package com.millennialmedia.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MMAdView extends View
{
	public MMAdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setMMRequest(MMRequest request)
	{
	}

	/** Fetches no ad: the view keeps the placeholder background that the layout gives it. */
	public void getAd()
	{
	}
}
