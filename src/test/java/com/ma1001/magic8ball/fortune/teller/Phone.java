/*
 * Runs the app inside a Robolectric test and turns each line of standard input into one action on
 * it: a shake, a menu item, a button click, a preference value, a clock advance, a back press or a
 * fresh launch. A stack of activity controllers plays the part of the back stack: start pushes new
 * activities, and settle follows started intents and finished activities after each command. show
 * then prints the top activity's visible texts and images, any showing dialog, new toasts and
 * vibration. main runs the single test with JUnit and makes its result the exit code.
 */
package com.ma1001.magic8ball.fortune.teller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.TwoStatePreference;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

/**
 * The start, not a test: runs the app on Robolectric's phone and does for it what a person types
 * on standard input (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The top controller holds the activity on screen; those below are paused and stopped.
	 */
	private final ArrayDeque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	/**
	 * Toasts already printed, so show reports each toast once.
	 */
	private int toasts;

	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		System.exit(JUnitCore.runClasses(Phone.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(accelerometer);
		launch();
		settle();
		show();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			// Splits at the first space only: for "pref a b 7" the command is "pref" and rest is
			// "a b 7"; a bare word leaves rest empty.
			String[] words = line.trim().split(" ", 2);
			String rest = words.length > 1 ? words[1] : "";
			Activity top = stack.peek().get();
			System.out.println("> " + line);
			if (words[0].equals("shake")) {
				// Ten readings alternating x between 40 and -40 m/s², with gravity on z, make one
				// shake.
				for (int i = 0; i < 10; i++) {
					float x = i % 2 == 0 ? 40 : -40;
					shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
							.setSensor(accelerometer).setValues(new float[] { x, 0, 9.8f }).build());
				}
			} else if (words[0].equals("menu")) {
				Menu menu = new RoboMenu(top);
				top.onCreateOptionsMenu(menu);
				top.onPrepareOptionsMenu(menu);
				for (int i = 0; i < menu.size(); i++) {
					MenuItem item = menu.getItem(i);
					// Only enabled items with exactly that title are selected, so a disabled item
					// is passed over without a message.
					if (item.getTitle().toString().equals(rest) && item.isEnabled()) {
						top.onOptionsItemSelected(item);
					}
				}
			} else if (words[0].equals("click")) {
				// Searches the showing dialog, else the top activity, and clicks only the first
				// visible button whose text equals rest.
				for (View v : views(front())) {
					if (v instanceof Button && v.isShown() && ((Button) v).getText().toString().equals(rest)) {
						v.performClick();
						break;
					}
				}
			} else if (words[0].equals("pref") && top instanceof PreferenceActivity) {
				// The last word is the value and everything before it the title: "a b 7" gives
				// title "a b" and value "7"; with no space the title is empty.
				int space = rest.lastIndexOf(' ');
				String value = rest.substring(space + 1);
				for (Preference p : preferences(((PreferenceActivity) top).getPreferenceScreen())) {
					if (p.getTitle().toString().equals(rest.substring(0, Math.max(space, 0)))) {
						// Two-state preferences get true only for "on", false for any other word;
						// the rest get the string.
						Object v = p instanceof TwoStatePreference ? (Object) value.equals("on") : value;
						Preference.OnPreferenceChangeListener check = p.getOnPreferenceChangeListener();
						// As the preference screen does, a value the listener refuses is not
						// stored.
						if (check != null && !check.onPreferenceChange(p, v)) {
							continue;
						}
						// Titles matched here must belong to two-state, edit-text or list
						// preferences.
						if (p instanceof TwoStatePreference) {
							((TwoStatePreference) p).setChecked((Boolean) v);
						} else if (p instanceof EditTextPreference) {
							((EditTextPreference) p).setText(value);
						} else {
							((ListPreference) p).setValue(value);
						}
					}
				}
			} else if (words[0].equals("wait")) {
				// Moves the clock by whole seconds, running delayed work that falls due; a
				// non-number throws, ending the run with exit code 1.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(rest)));
			} else if (words[0].equals("back")) {
				top.onBackPressed();
			} else if (words[0].equals("launch")) {
				// Tears down every activity, top first, so the launch starts on an empty stack.
				while (!stack.isEmpty()) {
					stack.pop().pause().stop().destroy();
				}
				launch();
			} else {
				System.out.println("commands: shake, menu, click, pref, wait, back, launch");
			}
			settle();
			show();
		}
	}

	private void launch() throws Exception {
		start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app,
				MainActivity.class));
	}

	private void start(Intent intent) throws Exception {
		// The intent must name a component whose class is an Activity; it is loaded by name.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		if (!stack.isEmpty()) {
			// The current top is paused and stopped, as when another activity covers it, before
			// the new one is set up.
			stack.peek().pause().stop();
		}
		stack.push(Robolectric.buildActivity(type, intent).setup());
	}

	// follows finished and started activities, as the phone would
	private void settle() throws Exception {
		// Runs posted work first so any intents and finish calls it causes are in place.
		shadowOf(Looper.getMainLooper()).idle();
		// Drains every started intent: those for this package join the stack, others, such as the
		// store page, are only printed.
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity()) != null;) {
			if (intent.getComponent() != null
					&& intent.getComponent().getPackageName().equals(app.getPackageName())) {
				start(intent);
			} else {
				System.out.println("started outside the app: " + intent.toUri(0));
			}
		}
		// Finished activities come off the top and the one beneath is restarted and resumed; the
		// bottom activity stays even when finishing.
		while (stack.size() > 1 && stack.peek().get().isFinishing()) {
			stack.pop().pause().stop().destroy();
			stack.peek().restart().resume();
		}
		// Runs work posted by the lifecycle changes just made.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View front() {
		// The latest dialog wins while it shows; a dismissed one falls back to the top activity's
		// window.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return (dialog != null && dialog.isShowing() ? dialog.getWindow() : stack.peek().get()
				.getWindow()).getDecorView();
	}

	private void show() {
		Activity top = stack.peek().get();
		System.out.println("[" + top.getClass().getSimpleName() + "]");
		if (top instanceof PreferenceActivity) {
			for (Preference p : preferences(((PreferenceActivity) top).getPreferenceScreen())) {
				if (!(p instanceof PreferenceGroup)) {
					System.out.println("  " + p.getTitle() + ": "
							+ p.getSharedPreferences().getAll().get(p.getKey()));
				}
			}
		}
		List<String> images = new ArrayList<>();
		// Preference screens were printed from their stored values above, so their views are
		// skipped.
		for (View v : top instanceof PreferenceActivity ? new ArrayList<View>() : views(top
				.getWindow().getDecorView())) {
			if (v instanceof TextView && v.isShown() && ((TextView) v).length() > 0) {
				System.out.println("  " + ours(v.getId(), ": ") + ((TextView) v).getText());
			} else if (v instanceof ImageView && v.isShown() && ((ImageView) v).getDrawable() != null) {
				// Only drawables created from this app's resources are named; others add an empty
				// string.
				images.add(ours(shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId(), " "));
			}
		}
		if (!String.join("", images).isEmpty()) {
			System.out.println("  images: " + String.join("", images));
		}
		// front differs from the activity's decor view exactly when a dialog is showing.
		if (front() != top.getWindow().getDecorView()) {
			System.out.println("  dialog:");
			for (View v : views(front())) {
				if (v instanceof TextView && v.isShown() && ((TextView) v).length() > 0) {
					System.out.println("    " + (v instanceof Button ? "button " : "")
							+ ((TextView) v).getText());
				}
			}
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
		ShadowVibrator vibrator = shadowOf((android.os.Vibrator) app
				.getSystemService(Context.VIBRATOR_SERVICE));
		// Reset after printing so the next show reports only a vibration caused by the next
		// command.
		if (vibrator.getMilliseconds() > 0) {
			System.out.println("  vibrates " + vibrator.getMilliseconds() + " ms");
			ShadowVibrator.reset();
		}
	}

	// the name of one of the app's resources, followed by the suffix; nothing for others
	private String ours(int id, String suffix) {
		// Ids of 0 or less, such as a view with no id, and resources of other packages, like the
		// platform's, give an empty string.
		return id > 0 && app.getResources().getResourcePackageName(id).equals(app.getPackageName())
				? app.getResources().getResourceEntryName(id) + suffix : "";
	}

	/**
	 * Breadth-first walk: the list doubles as the queue, growing while the index moves through it,
	 * so the root comes first and each group's children follow.
	 */
	private static List<View> views(View root) {
		List<View> all = new ArrayList<>();
		all.add(root);
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i) instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) all.get(i);
				for (int j = 0; j < group.getChildCount(); j++) {
					all.add(group.getChildAt(j));
				}
			}
		}
		return all;
	}

	/**
	 * Depth-first: each group is listed before its nested preferences.
	 */
	private static List<Preference> preferences(PreferenceGroup group) {
		List<Preference> all = new ArrayList<>();
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference p = group.getPreference(i);
			all.add(p);
			if (p instanceof PreferenceGroup) {
				all.addAll(preferences((PreferenceGroup) p));
			}
		}
		return all;
	}
}
