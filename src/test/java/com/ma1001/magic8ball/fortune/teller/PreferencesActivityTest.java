/*
 * Robolectric tests of PreferencesActivity's number checks and of a saved vibration time reaching
 * MainActivity. The enter helper goes through an edit-text preference's change listener as a
 * dialog entry would, storing the text only when the listener accepts it, so the tests see both
 * the verdict and the value kept.
 */
package com.ma1001.magic8ball.fortune.teller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Vibrator;
import android.preference.EditTextPreference;
import android.preference.Preference;

import com.ma1001.magic8ball.fortune.teller.ru.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {
	private final Application context = RuntimeEnvironment.getApplication();

	// what typing the value into the preference's dialog does: kept only if the check allows it
	private boolean enter(PreferencesActivity screen, String key, String value) {
		EditTextPreference preference = (EditTextPreference) screen.getPreferenceScreen()
				.findPreference(key);
		Preference.OnPreferenceChangeListener check = preference.getOnPreferenceChangeListener();
		// Each tested key must have a change listener set.
		if (check.onPreferenceChange(preference, value)) {
			preference.setText(value);
			return true;
		}
		return false;
	}

	@Test
	public void menuPreferencesKeepsAGoodVibrateTimeForTheNextAnswer() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		shadowOf(main).clickMenuItem(R.id.preferences);
		PreferencesActivity screen = Robolectric.buildActivity(PreferencesActivity.class,
				shadowOf(context).getNextStartedActivity()).setup().get();
		assertTrue(enter(screen, "vibrateTime", "500"));
		// The next answer vibrates for the newly stored 500 ms instead of the 250 ms default.
		shadowOf(main).clickMenuItem(R.id.shake);
		assertEquals(500, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE))
				.getMilliseconds());
	}

	@Test
	public void shakeCountAndVibrateTimeRefuseWhatIsNotAPositiveWholeNumber() {
		PreferencesActivity screen = Robolectric.setupActivity(PreferencesActivity.class);
		for (String key : new String[] { "shakeCount", "vibrateTime" }) {
			// Empty, negative, fractional, non-numeric and zero are each refused with a toast
			// quoting the value, and the stored text stays at its default: 4 for shakeCount, 250
			// for vibrateTime.
			for (String value : new String[] { "", "-3", "1.5", "abc", "0" }) {
				assertFalse(enter(screen, key, value));
				assertEquals("'" + value + "' " + context.getString(R.string.is_an_invalid_number),
						ShadowToast.getTextOfLatestToast());
				assertEquals(key.equals("shakeCount") ? "4" : "250",
						((EditTextPreference) screen.findPreference(key)).getText());
			}
		}
	}
}
