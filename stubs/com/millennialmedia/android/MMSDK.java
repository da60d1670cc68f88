// Stand-in for the ad SDK, which no package registry serves: it fetches no ads.
package com.millennialmedia.android;

import android.content.Context;
import android.view.View;

public class MMSDK
{
	private static final int DEFAULT_AD_ID = View.generateViewId();

	public static void initialize(Context context)
	{
	}

	public static int getDefaultAdId()
	{
		return DEFAULT_AD_ID;
	}
}
