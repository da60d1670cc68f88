/*
 * Treats each screen broadcast received as one press on the shared application object.
 */
package eu.dorlevan.soscall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SosReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Constants.getApplicationInstance().incrementCount();
	}

}
