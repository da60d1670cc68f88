/*
 * Holds the app's shared constants (press count, preference file and keys, log tag, vibration
 * patterns) and a lazily created SosApplication that the screen receiver and MainActivity both
 * reach through getApplicationInstance.
 */
package eu.dorlevan.soscall;

public class Constants
{
	static public final int PRESS_COUNT = 3;
	
	// PREFERENCES
	static public final String PREFERENCES = "SOS";
	static public final String PHONE_NUMBER = "PhoneNumber";
	static public final String SEND_SMS = "SendSms";
	static public final String SMS_TEXT = "SmsText";
	
	
	// LOGGING
	public static final String LOGGER = "S.O.S.";
	
	// VIBRATE PATTERNS
	public static final long[] sequence_ok = {0, 200, 200, 200, 200, 200};
	public static final long[] sos_sended = {0, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100};
	
	// SINGLETON PATTERN
	private static SosApplication app;
	/**
	 * Creates the instance on the first call and returns that same one on every later call.
	 */
	public static SosApplication getApplicationInstance()
	{
		SosApplication result;
		
		if (app != null)
			result = app;
		else
		{
			app = new SosApplication();
			result = app;
		}
		
		return result;
	}
}
