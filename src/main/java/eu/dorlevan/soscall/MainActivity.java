/*
 * Lets the user set an emergency number, typed or picked from contacts, choose between calling and
 * texting, and edit the SMS text. Each change is saved to shared preferences as soon as it
 * happens. onCreate loads the saved values into the views, registers this activity with the shared
 * application object, and registers a SosReceiver for screen on and off broadcasts. The
 * application object counts those screen events as presses and, once a sequence is confirmed,
 * calls sendSOS, which texts or calls the stored number.
 */
package eu.dorlevan.soscall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;

public class MainActivity extends Activity
{
	/**
	 * Request code given to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int PICK_CONTACT = 0;

	private EditText selected_number;
	private EditText sms_text;
	private ToggleButton toggle_button;
	private String phone; 		// Phone Number
	private boolean sms = false; 		// Send SMS ?
	private String sms_string; 	// Text of SMS

	private SharedPreferences prefs;
	/**
	 * One editor is reused by every save, and each commit writes to storage at once.
	 */
	private SharedPreferences.Editor edit;

	private SosReceiver broadcastSos;

	private MMAdView adViewFromXml;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);


		// Preferences initializations
		prefs = this.getSharedPreferences(Constants.PREFERENCES, MODE_PRIVATE);
		edit = prefs.edit();

		// Phone Number
		phone = prefs.getString(Constants.PHONE_NUMBER, "");

		// Send SMS ?
		sms = prefs.getBoolean(Constants.SEND_SMS, false);

		// SMS Text
		sms_string = prefs.getString(Constants.SMS_TEXT, "");

		// Layout initializations
		selected_number = (EditText) findViewById(R.id.phone_number);
		// The text is set before the watcher is added, so loading the saved number does not save
		// it again.
		selected_number.setText(phone);
		selected_number.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s)
			{
				// Runs after every keystroke, so each character typed triggers a commit.
				phone = s.toString();
				Log.d(Constants.LOGGER, phone);

				edit.putString(Constants.PHONE_NUMBER, phone);
				edit.commit();
				Log.d(Constants.LOGGER, "saved: " + phone);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
		});

		toggle_button = ((ToggleButton) findViewById(R.id.btn_sms));
		// toggleSms flips the field rather than reading the button, so both must start here from
		// the same saved value.
		toggle_button.setChecked(sms);

		sms_text = (EditText) findViewById(R.id.smsText);
		sms_text.setText(sms_string);
		// The SMS text can be edited only while SMS mode is on.
		sms_text.setEnabled(sms);
		sms_text.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s)
			{
				sms_string = s.toString();
				Log.d(Constants.LOGGER, sms_string);

				edit.putString(Constants.SMS_TEXT, sms_string);
				edit.commit();
				Log.d(Constants.LOGGER, "saved: " + sms_string);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
		});

		// Lets the application object reach sendSOS on this activity.
		Constants.getApplicationInstance().setTargetActivity(this);

		// SOS BroadCAST   ------------------       	
		// Creo un BroadCastListener in ascolto per le onde emesse con questo action
		broadcastSos = new SosReceiver();

		// Creo un IntentFilter (il filtro delle onde a cui voglio ascoltare)
		IntentFilter inf = new IntentFilter();
		// Each screen-off and each screen-on broadcast reaches the receiver as a separate event.
		// These broadcasts reach only receivers registered at runtime, which is why
		// registerReceiver is used.
		inf.addAction("android.intent.action.SCREEN_OFF");
		inf.addAction("android.intent.action.SCREEN_ON");

		registerReceiver(broadcastSos, inf);  	// Registro il Listner con il filtro appena creato

		// MMAdView
		MMSDK.initialize(this);

		adViewFromXml = (MMAdView) findViewById(R.id.adView);    

		// Create Request.
		MMRequest request = new MMRequest();

		// Set the Request
		adViewFromXml.setMMRequest(request);

		// Set the AdID
		adViewFromXml.setId(MMSDK.getDefaultAdId());
		// Get Ad
		adViewFromXml.getAd();
	}

	@Override
	protected void onDestroy()
	{
		// A recreated activity registers its own receiver, so this one must stop counting presses.
		unregisterReceiver(broadcastSos);
		super.onDestroy();
	}

	protected boolean canFit(int adWidth)
	{
		// A dp width becomes pixels by multiplying by the screen density; for example, 320 dp at
		// density 2.0 gives 640 px, which fits only if the screen is at least 640 px wide.
		int adWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adWidth, getResources().getDisplayMetrics());
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int screenWidthPx = metrics.widthPixels;   
		return screenWidthPx >= adWidthPx;
	} 

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result;
		
		switch (item.getItemId())
		{
			case R.id.id_action_howto:
				showHowTo();
				result = true;
				break;
				
			case R.id.id_action_credits:
				showCredits();
				result = true;
				break;
				
			default:
				result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}

	private void showHowTo()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.action_howto);
		builder.setMessage(R.string.disclaimer);
		builder.setNegativeButton("Close", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// cancel
			}
		});

		builder.create();
		builder.show();	
	}

	private void showCredits()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.action_credits);
		builder.setMessage(R.string.credits);
		builder.setNegativeButton("Close", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// cancel
			}
		});

		builder.create();
		builder.show();	
	}

	public void searchDialog(View v)
	{
		try
		{
			// The chosen row comes back through onActivityResult under PICK_CONTACT; exceptions
			// thrown while starting the picker are only printed.
			Intent intent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts/phones"));	
			startActivityForResult(intent, PICK_CONTACT);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * This method is called right after the contact picker has closed
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled pick or any other request code leaves the number unchanged.
		if (requestCode == PICK_CONTACT && resultCode == Activity.RESULT_OK)
		{
			Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null);


			// An empty cursor changes nothing, but the cursor is still closed below.
			if (cursor.moveToFirst())
			{
				try
				{
					// Throws if the row has no number column; the catch below then leaves phone as
					// it was.
					int phoneIdx = cursor.getColumnIndexOrThrow("number");

					phone = cursor.getString(phoneIdx);

					// 1° controllare prefisso
					String prefix = "+39";
					// Any number not containing +39 gets it as a prefix: "333 1234567" becomes
					// "+39333 1234567", then loses its spaces below to give "+393331234567".
					if (!phone.contains(prefix))
					{
						phone = prefix + phone;
					}

					// setText fires the watcher, which overwrites phone with this space-free text
					// and saves it.
					selected_number.setText(phone.replace(" ", ""));

				}
				catch (Exception e)
				{
					Log.d(Constants.LOGGER, "No Phone Number founded");
					e.printStackTrace();
				}
			}
			cursor.close();
		}
	} // onActivityResult()

	public void toggleSms(View v)
	{
		sms = !sms;

		// The new mode is saved at once, so sendSOS and later launches see it.
		edit.putBoolean(Constants.SEND_SMS, sms);
		edit.commit();
		sms_text.setEnabled(sms);

		Log.d(Constants.LOGGER, "saved: " + sms);
	}

	public void sosCall()
	{
		try
		{
			// ACTION_CALL places the call directly to the stored number instead of opening the
			// dialer.
			Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
			// The call is started from the application context rather than from an activity, which
			// is why the new-task flag is set.
			callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			getApplicationContext().startActivity(callIntent);
		}
		catch (ActivityNotFoundException activityException)
		{
			Log.e("dialing-example", "Call failed", activityException);
		}
	}

	public void sosMessage()
	{
		// check if sms empty, in this case insert a default content
		if (sms_string.length() == 0)
		{
			// The default text goes only into the field and is not saved to preferences.
			sms_string = getString(R.string.sms_default);
		}

		try
		{
			Log.d(Constants.LOGGER, sms_string);

			SmsManager sms = SmsManager.getDefault();
			// No sent or delivery intents are passed, so only exceptions thrown here reveal a
			// failure.
			sms.sendTextMessage(phone, null, sms_string, null, null);
		}
		catch (Exception activityException)
		{
			Log.e("dialing-example", "SMS failed", activityException);
		}
	}

	public void sendSOS()
	{
		// Called by the application object once a press sequence is confirmed. SMS mode sends a
		// text; otherwise a call is made.
		if (sms)
		{
			sosMessage();
		}
		else
		{
			sosCall();
		}
	}
}
