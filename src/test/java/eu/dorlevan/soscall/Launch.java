/*
 * Boots MainActivity through full Robolectric setup and prints the emergency number, SMS mode and
 * SMS text it shows. It checks nothing and is only for a quick look.
 */
package eu.dorlevan.soscall;

import android.widget.EditText;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android does, in Robolectric: run with mvn -q test -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch
{
	@Test
	public void start()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		// getText returns an Editable, and string concatenation turns it into its current text.
		System.out.println("Emergency number: " + ((EditText) activity.findViewById(R.id.phone_number)).getText());
		System.out.println("SMS mode: " + ((ToggleButton) activity.findViewById(R.id.btn_sms)).isChecked());
		System.out.println("SMS text: " + ((EditText) activity.findViewById(R.id.smsText)).getText());
	}
}
