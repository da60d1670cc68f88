/*
 * Robolectric tests that drive MainActivity through its views and compare what it shows and saves
 * with the preferences file named by Constants.PREFERENCES. They cover stored values shown at
 * start, saving on each edit, the SMS toggle, the contact picker round trip and the two menu
 * dialogs. Picking a contact works by registering PickedContact under the "contacts" authority and
 * giving it a one-row cursor before each pick. The activity's lookup of the picked URI then reads
 * that row.
 */
package eu.dorlevan.soscall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/** The contacts app's part: answers the picker's row. */
	public static class PickedContact extends ContentProvider
	{
		/**
		 * The field is static because Robolectric creates the provider instance itself. pick sets
		 * it before each click so the next query returns that row.
		 */
		static MatrixCursor row;

		public boolean onCreate() { return true; }
		/**
		 * URI, projection and selection are ignored, so every query gets the same row whatever it
		 * asks for. A row whose column is not "number" is how a test makes the lookup find no
		 * number.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return row; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/**
	 * Opens the same file the app writes, so the assertions see exactly what the activity saved.
	 */
	private static SharedPreferences prefs()
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE);
	}

	private static MainActivity start()
	{
		// setup() takes the activity through create, start and resume, so stored values are loaded
		// and listeners attached before a test touches the views.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void startsAsTheHostStartsItShowingStoredPreferences()
	{
		// Checks that the manifest's application class is the one running, as it would be on a
		// device.
		assertTrue(RuntimeEnvironment.getApplication() instanceof SosApplication);
		// commit writes synchronously, so the values are stored before start() makes the activity
		// read them.
		prefs().edit().putString(Constants.PHONE_NUMBER, "112").putBoolean(Constants.SEND_SMS, true)
				.putString(Constants.SMS_TEXT, "help").commit();

		MainActivity activity = start();

		assertEquals("112", ((EditText) activity.findViewById(R.id.phone_number)).getText().toString());
		assertTrue(((ToggleButton) activity.findViewById(R.id.btn_sms)).isChecked());
		assertTrue(activity.findViewById(R.id.smsText).isEnabled());
		assertEquals("help", ((EditText) activity.findViewById(R.id.smsText)).getText().toString());
	}

	@Test
	public void everyEditOfNumberAndSmsTextIsSaved()
	{
		MainActivity activity = start();
		EditText number = activity.findViewById(R.id.phone_number);

		number.setText("112");
		assertEquals("112", prefs().getString(Constants.PHONE_NUMBER, null));
		// The null default tells an empty string apart from a missing key. Clearing the field is
		// expected to store "" rather than remove the entry.
		number.setText("");
		assertEquals("", prefs().getString(Constants.PHONE_NUMBER, null));

		((EditText) activity.findViewById(R.id.smsText)).setText("help me");
		assertEquals("help me", prefs().getString(Constants.SMS_TEXT, null));
	}

	@Test
	public void smsToggleFlipsModeSavesItAndEnablesSmsText()
	{
		MainActivity activity = start();
		ToggleButton toggle = activity.findViewById(R.id.btn_sms);
		View smsText = activity.findViewById(R.id.smsText);
		// The expected starting state is SMS mode off with its text field disabled.
		assertFalse(toggle.isChecked());
		assertFalse(smsText.isEnabled());

		toggle.performClick();
		assertTrue(toggle.isChecked());
		assertTrue(prefs().getBoolean(Constants.SEND_SMS, false));
		assertTrue(smsText.isEnabled());

		toggle.performClick();
		assertFalse(toggle.isChecked());
		// The default here is true, so a false result proves a stored false rather than a missing
		// key.
		assertFalse(prefs().getBoolean(Constants.SEND_SMS, true));
		assertFalse(smsText.isEnabled());
	}

	/** Clicks the contacts button, checks the picker it starts and hands it the given result. */
	private static String pick(MainActivity activity, String column, String value, int resultCode)
	{
		// One column and one row. The column name decides whether the activity finds a number in
		// it.
		MatrixCursor row = new MatrixCursor(new String[] {column});
		row.addRow(new Object[] {value});
		PickedContact.row = row;
		ArrayList<View> buttons = new ArrayList<>();
		// The button is found by its label from R.string.contacts, and get(0) takes the first view
		// showing that text.
		activity.getWindow().getDecorView().findViewsWithText(buttons, activity.getString(R.string.contacts), View.FIND_VIEWS_WITH_TEXT);
		buttons.get(0).performClick();

		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
		assertEquals(Uri.parse("content://contacts/phones"), picker.intent.getData());
		assertEquals(MainActivity.PICK_CONTACT, picker.requestCode);
		// receiveResult delivers the result to the activity with the picker's own request code.
		// The data URI can be fixed because the provider ignores it.
		shadowOf(activity).receiveResult(picker.intent, resultCode, new Intent().setData(Uri.parse("content://contacts/phones/1")));
		return ((EditText) activity.findViewById(R.id.phone_number)).getText().toString();
	}

	@Test
	public void pickedContactNumberGetsPrefixWithoutSpacesAndIsSaved()
	{
		Robolectric.setupContentProvider(PickedContact.class, "contacts");
		MainActivity activity = start();

		// "333 1234" loses its space and becomes "3331234". It has no leading plus, so "+39" is
		// put in front, giving "+393331234".
		assertEquals("+393331234", pick(activity, "number", "333 1234", Activity.RESULT_OK));
		assertEquals("+393331234", prefs().getString(Constants.PHONE_NUMBER, null));
		// A number that already starts with "+39" only loses its spaces and is not prefixed twice.
		assertEquals("+39055123", pick(activity, "number", "+39 055 123", Activity.RESULT_OK));
		// A row with no "number" column leaves the previously picked number in place.
		assertEquals("+39055123", pick(activity, "name", "Anna", Activity.RESULT_OK));
		// A cancelled result is ignored even though the row holds a number.
		assertEquals("+39055123", pick(activity, "number", "999", Activity.RESULT_CANCELED));
	}

	@Test
	public void menuItemsShowHowToAndCredits()
	{
		MainActivity activity = start();
		// RoboMenu gives onCreateOptionsMenu a menu to inflate into, so findItem can return the
		// real items.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);

		activity.onOptionsItemSelected(menu.findItem(R.id.id_action_howto));
		// getLatestAlertDialog returns the dialog shown most recently, so each check reads the one
		// its item just opened.
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(activity.getString(R.string.action_howto), dialog.getTitle());
		assertEquals(activity.getString(R.string.disclaimer), dialog.getMessage());

		activity.onOptionsItemSelected(menu.findItem(R.id.id_action_credits));
		dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(activity.getString(R.string.action_credits), dialog.getTitle());
		assertEquals(activity.getString(R.string.credits), dialog.getMessage());
	}
}
