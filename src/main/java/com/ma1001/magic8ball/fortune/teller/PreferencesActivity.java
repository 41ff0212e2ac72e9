package com.ma1001.magic8ball.fortune.teller;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.ma1001.magic8ball.fortune.teller.ru.R;

/**
 * Covers the deprecated PreferenceActivity calls addPreferencesFromResource and findPreference.
 */
@SuppressWarnings("deprecation")
public class PreferencesActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning false rejects the value, so it is not saved.
		return numberCheck(newValue);
	}

	// check if the given number is >0 or display a toast.
	private boolean numberCheck(Object newValue) {
		boolean result = true;
		// Because "\\d{0,9}" also matches an empty string, the empty check comes first. Minus
		// signs, decimal points and numbers over nine digits are rejected, and short-circuiting
		// keeps them away from parseInt.
		if ((newValue.toString().equals(""))
				|| !(newValue.toString().matches("\\d{0,9}"))
				|| (Integer.parseInt(newValue.toString()) <= 0)) {
			Toast.makeText(
					PreferencesActivity.this,
					"'" + newValue + "' "
							+ getResources().getString(R.string.is_an_invalid_number),
					Toast.LENGTH_SHORT).show();
			result = false;
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before any content is set, so it runs before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Load the default preferences values
		
		PreferenceManager.setDefaultValues(getBaseContext(),
				R.xml.preferences, false);

		
		// Load the preferences xmlfrom resources
		addPreferencesFromResource(R.xml.preferences);
		
		Preference shakeEditText = getPreferenceScreen().findPreference(
				"shakeCount");
		// Only shakeCount and vibrateTime get the positive-integer check.
		shakeEditText.setOnPreferenceChangeListener(this);
		Preference vibrateTimeEditText = getPreferenceScreen().findPreference(
				"vibrateTime");
		vibrateTimeEditText.setOnPreferenceChangeListener(this);
		
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

}
