package eu.dorlevan.soscall;

import android.app.Application;
import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class SosApplication extends Application
{
	private MainActivity activity;
	
	private int counter;
	private boolean timerIsActive;
	private boolean waitSendNotification;
	
	private Timer sequenceTimer = null;
	private Timer clockTimer = null;
	private Timer confirmTimer = null;
	
	private static Vibrator vibrator;
	
	@Override
	public void onCreate()
	{
		super.onCreate();

		counter = 0;
		timerIsActive = false;
		waitSendNotification = false;

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	/**
	 * Every press restarts the 5-second clock, so the counter resets only 5 seconds after the last
	 * press. Screen events arrive on the main thread and the timer tasks run on their own threads,
	 * so both hold this application's lock while they read or change the state.
	 */
	public synchronized void incrementCount()
	{
		counter++;

		// dopo 5 secondi, se non ho pigiato 3 volte, il counter viene resettato

		if (clockTimer != null)
			clockTimer.cancel();

		startClockTimer();

		checkSequence();
	}

	/**
	 * A fourth press during the 3-second sequence wait cancels everything. A press during the
	 * confirmation window sends the SOS.
	 */
	private void checkSequence()
	{
		// - se "waitSendNotification": stoppare sequence timer e confirm timer, inviare SOS, vibrare 6 volte, resettare "waitSendNotification" e "counter"
		// - se un timer è attivo: errore
		// - se counter < 3: sequenza in corso, nessun timer
		// - se counter = 3: avviare il timer e vibrare
		if (waitSendNotification)
		{

			// Both timers exist in this branch, since waitSendNotification is set only inside the
			// sequence timer task.
			confirmTimer.cancel();
			sequenceTimer.cancel();

			Log.d(Constants.LOGGER, "sended sos");

			waitSendNotification = false;
			counter = 0;
			timerIsActive = false;

			activity.sendSOS();

			if (vibrator.hasVibrator())
				vibrator.vibrate(Constants.sos_sended, -1);
		}

		else if (timerIsActive)
		{

			// error
			Log.d(Constants.LOGGER, "error");

			sequenceTimer.cancel();
			counter = 0;
			timerIsActive = false;

			if (vibrator.hasVibrator())
				vibrator.vibrate(1000);
		}

		else if (counter < Constants.PRESS_COUNT)
		{
			Log.d(Constants.LOGGER, "" + counter);
		}

		else if (counter == Constants.PRESS_COUNT)
		{

			Log.d(Constants.LOGGER, "sequence ok");

			// start timer
			startSequenceTimer();

			if (vibrator.hasVibrator())
				vibrator.vibrate(Constants.sequence_ok, -1);
		}

	}

	private void startSequenceTimer()
	{
		timerIsActive = true;

		sequenceTimer = new Timer();

		int time = 3000; 
		// After 3 seconds it opens a further 3-second confirmation window; a press in that window
		// sends the SOS, otherwise the state resets.
		sequenceTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				synchronized (SosApplication.this)
				{

					// - quando scatta  l'avviso di conferma viene deattivato il timer con il boolean 
					// - se dopo 3 secondi non ho l'ok con lo schermo, azzerare counter e "waitSendNotification"

					startConfirmTimer();

					Log.d(Constants.LOGGER, "confirm now");

					timerIsActive = false;
					waitSendNotification = true;

					// Its only task has run, so the timer's thread can end.
					sequenceTimer.cancel();

					if (vibrator.hasVibrator())
						vibrator.vibrate(Constants.sequence_ok, -1);
				}
			}

			private void startConfirmTimer()
			{

				confirmTimer = new Timer();

				int time = 3000; 
				confirmTimer.schedule(new TimerTask()
				{
					@Override
					public void run()
					{
						synchronized (SosApplication.this)
						{

							// - se dopo tot secondi non ho l'ok con lo schermo, azzerare counter e "waitSendNotification"

							Log.d(Constants.LOGGER, "not confirmed");
							counter = 0;
							timerIsActive = false;
							waitSendNotification = false;

							// Its only task has run, so the timer's thread can end.
							confirmTimer.cancel();

							if (vibrator.hasVibrator())
								vibrator.vibrate(1000);
						}
					}
				}, time);
			}

		}, time);	
	}

	private void startClockTimer()
	{
		clockTimer = new Timer();

		int time = 5000; 
		clockTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				// Runs on the timer thread, not the main thread.
				synchronized (SosApplication.this)
				{
					counter = 0;
				}
			}
		}, time);
	}

	public void setTargetActivity(MainActivity activity)
	{
		this.activity = activity;
	}
}
