/*
 * Robolectric tests of the emergency sequence driven by screen off and on broadcasts. PRESS_COUNT
 * events arm it, and a further event after about three seconds confirms it. A confirmed sequence
 * calls the stored number or, in SMS mode, texts it. The shadow vibrator's patterns and durations
 * show each stage, and real sleeps let the sequence's waits pass. Before each test, setUp stores
 * 112, starts the activity and clears the last sent SMS.
 */
package eu.dorlevan.soscall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowVibrator;

/**
 * The Constants singleton outlives each test, so every test leaves the sequence settled: counter
 * at 0 and no timer pending but the harmless 5-second clock.
 */
@RunWith(RobolectricTestRunner.class)
public class SosSequenceTest
{
	private Application app;
	private MainActivity activity;
	private ShadowVibrator vibrator;

	@Before
	public void setUp()
	{
		app = RuntimeEnvironment.getApplication();
		// The number has to be stored before the activity starts so that a confirmed sequence has
		// a target.
		app.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE).edit().putString(Constants.PHONE_NUMBER, "112").commit();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
		// After clearing, lastSms() stays null until a message is sent in this test.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
	}

	private void screenEvents(int count)
	{
		// Events alternate starting with screen off, so three events are off, on, off. Idling the
		// main looper then delivers the queued broadcasts.
		for (int i = 0; i < count; i++)
			app.sendBroadcast(new Intent(i % 2 == 0 ? Intent.ACTION_SCREEN_OFF : Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Three events, the 3-second wait, then one event in the confirmation window. */
	private void confirmedSequence() throws InterruptedException
	{
		screenEvents(Constants.PRESS_COUNT);
		assertArrayEquals(Constants.sequence_ok, vibrator.getPattern());
		// 3500 ms passes the 3-second wait with a 500 ms margin before the confirming event.
		Thread.sleep(3500);
		screenEvents(1);
		assertArrayEquals(Constants.sos_sended, vibrator.getPattern());
	}

	private static ShadowSmsManager.TextSmsParams lastSms()
	{
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	@Test
	public void confirmedSequenceCallsTheNumber() throws InterruptedException
	{
		confirmedSequence();

		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:112"), call.getData());
		// Masking checks only FLAG_ACTIVITY_NEW_TASK, so any other flags on the intent do not
		// matter.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, call.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		assertNull(lastSms());
	}

	@Test
	public void confirmedSequenceInSmsModeSendsTextOrDefault() throws InterruptedException
	{
		// Turns SMS mode on before either sequence runs.
		activity.findViewById(R.id.btn_sms).performClick();

		confirmedSequence();
		// While the text field is empty, the sms_default string is what gets sent.
		assertEquals("112", lastSms().getDestinationAddress());
		assertEquals(activity.getString(R.string.sms_default), lastSms().getText());

		((EditText) activity.findViewById(R.id.smsText)).setText("help");
		confirmedSequence();
		assertEquals("help", lastSms().getText());
		// Neither run in SMS mode starts a call.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/**
	 * Later events send nothing when the sequence was reset: the first of them would confirm a
	 * sequence still pending, and the last cancels the one they arm, leaving the state settled.
	 */
	private void laterEventsSendNothing()
	{
		screenEvents(Constants.PRESS_COUNT + 1);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void fourthEventDuringTheWaitCancels() throws InterruptedException
	{
		screenEvents(Constants.PRESS_COUNT + 1);
		// A fourth event inside the wait produces a 1000 ms vibration, the cancel signal checked
		// here.
		assertEquals(1000, vibrator.getMilliseconds());

		Thread.sleep(3500);
		laterEventsSendNothing();
	}

	@Test
	public void noConfirmationResetsTheSequence() throws InterruptedException
	{
		screenEvents(Constants.PRESS_COUNT);
		// 6500 ms is well past the 3-second wait with no confirming event. The reset is signalled
		// by the same 1000 ms vibration.
		Thread.sleep(6500);
		assertEquals(1000, vibrator.getMilliseconds());

		laterEventsSendNothing();
	}
}
