/*
 * Robolectric tests that drive MainActivity through a shadowed accelerometer, main looper,
 * vibrator, menu and dialogs, then check what the screen shows. Each test starts from launch(),
 * which adds the fake accelerometer and builds the activity. Helpers send alternating x readings,
 * move the looper clock to fire delayed work, and read back the visible message, the lit gem,
 * vibration time, started intents and the latest dialog. The rate-dialog tests build extra
 * MainActivity instances, each one more launch for the rater.
 */
package com.ma1001.magic8ball.fortune.teller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ma1001.magic8ball.fortune.teller.ru.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final Resources res = context.getResources();
	private final List<String> responses = Arrays.asList(res.getStringArray(R.array.responses));
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	private final SensorManager sensors = (SensorManager) context
			.getSystemService(Context.SENSOR_SERVICE);
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	/**
	 * Three days in milliseconds, the rater's wait before it prompts.
	 */
	private static final long DAYS = 3 * 24 * 60 * 60 * 1000L;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	/**
	 * Last x value sent, kept across calls so successive shake calls keep alternating sign.
	 */
	private float x;

	@Before
	public void launch() {
		// The sensor is added before setup so it already exists while the activity is created.
		shadowOf(sensors).addSensor(accelerometer);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	// readings of ±size m/s² on x
	private void shake(int readings, float size) {
		for (int i = 0; i < readings; i++) {
			// Flipping the sign each reading makes every change between readings 2·size; with size
			// 40 that is 80 m/s².
			x = (x > 0) ? -size : size;
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(new float[] { x, 0, 0 }).build());
		}
	}

	private void idleMillis(long millis) {
		// Advances the main looper's clock, running delayed work that falls due within the span,
		// so the activity's timers fire without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private TextView text(int id) {
		return activity.findViewById(id);
	}

	// the visible message, checked against the triangle that its orientation names
	private String shown() {
		// If the up view is not visible, the down view is taken as the one shown.
		boolean up = text(R.id.MessageTextViewUp).getVisibility() == View.VISIBLE;
		TextView tv = text(up ? R.id.MessageTextViewUp : R.id.MessageTextViewDown);
		int i = responses.indexOf(tv.getText().toString());
		// Text outside the responses array, such as the caption, skips the orientation check.
		if (i >= 0) {
			assertEquals(up ? 0 : 1, res.getIntArray(R.array.responseOrientation)[i]);
		}
		return tv.getText().toString();
	}

	private String caption() {
		return activity.getString(R.string.answer_shake_caption);
	}

	private Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private MenuItem shakeItem() {
		Menu menu = new RoboMenu(activity);
		// Both callbacks run so items are enabled or disabled as the activity decides when
		// preparing the menu.
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu.findItem(R.id.shake);
	}

	// the dialog that one more launch shows, or null
	private AlertDialog launchAgain() {
		// Pending work runs first so a dialog posted by an earlier step is already the latest
		// before the comparison.
		idleMillis(0);
		Dialog before = ShadowDialog.getLatestDialog();
		Robolectric.setupActivity(MainActivity.class);
		Dialog after = ShadowDialog.getLatestDialog();
		// Compared by identity: a launch that shows no dialog leaves the latest dialog unchanged
		// and gives null.
		return after == before ? null : (AlertDialog) after;
	}

	// seven launches with no dialog, then three days and the launch after them
	private AlertDialog launchesAndDays() {
		// With the launch from setup counted, the count reaches seven before three days pass, so
		// the dialog waits on the days alone.
		for (int launch = 0; launch < 7; launch++) {
			assertNull(launchAgain());
		}
		// Only the clock moves; the stored first launch time stays, so the next launch meets both
		// limits.
		idleMillis(DAYS);
		return launchAgain();
	}

	private long vibrated() {
		// Length of the last vibration asked of the shadow vibrator.
		return shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE))
				.getMilliseconds();
	}

	// the index of the one highlighted gem, -1 if none
	private int litGem() {
		int lit = -1;
		int[] gems = { R.id.progress1, R.id.progress2, R.id.progress3, R.id.progress4,
				R.id.progress5 };
		for (int i = 0; i < gems.length; i++) {
			ImageView gem = activity.findViewById(gems[i]);
			// A gem counts as lit when its drawable came from the snow resource; a second lit gem
			// fails the test.
			if (shadowOf(gem.getDrawable()).getCreatedFromResId() == R.drawable.snow) {
				assertEquals(-1, lit);
				lit = i;
			}
		}
		return lit;
	}

	@Test
	public void launchShowsCaptionWhereOrientationSaysAndVibrates() {
		// An orientation of 0 means the up view, anything else the down view.
		TextView triangle = text(res.getInteger(R.integer.answer_shake_orientation) == 0
				? R.id.MessageTextViewUp : R.id.MessageTextViewDown);
		assertEquals(View.VISIBLE, triangle.getVisibility());
		assertEquals(caption(), triangle.getText().toString());
		assertEquals(250, vibrated());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.gemsLayout).getVisibility());
	}

	@Test
	public void shakeAnswersThenBlocksUntilTheDelayEnds() {
		shake(5, 40);
		String answer = shown();
		assertTrue(answer, responses.contains(answer));
		assertEquals(250, vibrated());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.gemsLayout).getVisibility());
		// After 3 s one gem is lit, and each further second moves the light one gem on, wrapping
		// from the fifth to the first: lit 4 becomes 0.
		idleMillis(3000);
		int lit = litGem();
		idleMillis(1000);
		assertEquals((lit + 1) % 5, litGem());
		// Shakes while the answer stands leave it unchanged.
		shake(10, 40);
		assertEquals(answer, shown());
		// At 3 + 1 + 16 = 20 s after the answer, the caption is back and the gems are hidden.
		idleMillis(16000);
		assertEquals(caption(), shown());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.gemsLayout).getVisibility());
		shake(5, 40);
		assertTrue(responses.contains(shown()));
	}

	@Test
	public void menuShakeAnswersAndIsDisabledUntilTheScreenResumes() {
		assertTrue(shadowOf(activity).clickMenuItem(R.id.shake));
		assertTrue(responses.contains(shown()));
		assertEquals(250, vibrated());
		assertFalse(shakeItem().isEnabled());
		// While paused, 25 s pass and the activity must no longer be a sensor listener.
		controller.pause();
		idleMillis(25000);
		assertFalse(shadowOf(sensors).hasListener(activity));
		controller.resume();
		assertEquals(caption(), shown());
		assertTrue(shakeItem().isEnabled());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.gemsLayout).getVisibility());
	}

	@Test
	public void badPreferencesFallBackAndWeakOrTooFewReadingsGiveNoAnswer() {
		// Unparsable, zero and negative strings, which the test expects to fall back to defaults,
		// such as 250 ms of vibration.
		prefs.edit().putString("threshold", "abc").putString("shakeCount", "0")
				.putString("vibrateTime", "-5").commit();
		shake(10, 10); // each change about 2 g, under 2.75
		shake(4, 40);
		assertEquals(caption(), shown());
		shake(1, 40);
		assertTrue(responses.contains(shown()));
		assertEquals(250, vibrated());
	}

	@Test
	public void switchedOffCategoriesAreNeverDrawnUnlessAllAre() {
		// With three categories off, all twenty draws must come from category 3; 20 s of idling
		// after each lets the activity return to its caption.
		prefs.edit().putBoolean("positive", false).putBoolean("evasive", false)
				.putBoolean("negative", false).commit();
		for (int i = 0; i < 20; i++) {
			shadowOf(activity).clickMenuItem(R.id.shake);
			assertEquals(3, res.getIntArray(R.array.responseCategory)[responses.indexOf(shown())]);
			idleMillis(20000);
		}
		// Once all four are off, a draw may again give any response.
		prefs.edit().putBoolean("funny", false).commit();
		shadowOf(activity).clickMenuItem(R.id.shake);
		assertTrue(responses.contains(shown()));
	}

	@Test
	public void instructionsOpenOnTheFirstLaunchOnly() {
		// The first launch in a fresh app starts InstructionsActivity; a second launch in the same
		// test starts nothing.
		assertEquals(InstructionsActivity.class.getName(), nextStarted().getComponent()
				.getClassName());
		Robolectric.setupActivity(MainActivity.class);
		assertNull(nextStarted());
	}

	@Test
	public void menuInstructionsOpensThemAndPlayReturns() {
		// Takes the instructions intent from the first launch so the next one read comes from the
		// menu.
		nextStarted();
		shadowOf(activity).clickMenuItem(R.id.simple_preferences);
		InstructionsActivity instructions = Robolectric.buildActivity(
				InstructionsActivity.class, nextStarted()).setup().get();
		instructions.findViewById(R.id.play).performClick();
		assertTrue(instructions.isFinishing());
	}

	@Test
	public void rateDialogComesOnceLaunchesAndDaysAreReachedAndNoThanksEndsIt() {
		// Here the days pass first, so launches 2 to 6 are silent and launch 7, the first to reach
		// seven, shows the dialog.
		idleMillis(DAYS);
		for (int launch = 2; launch < 7; launch++) {
			assertNull(launchAgain());
		}
		AlertDialog dialog = launchAgain();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// After no thanks, even seven launches and three days bring no dialog.
		assertNull(launchesAndDays());
	}

	@Test
	public void remindLaterAsksAgainLaterAndRateOpensTheStorePage() {
		launchesAndDays().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// Remind later cleared the stored values, so this launch counts as the first again and
		// shows nothing.
		assertNull(launchAgain());
		launchesAndDays().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the click's posted work run before the started intent is read.
		idleMillis(0);
		assertEquals(Uri.parse("market://details?id=" + context.getPackageName()), nextStarted()
				.getData());
		// Rating also sets the flag, so no later dialog comes.
		assertNull(launchesAndDays());
	}
}
