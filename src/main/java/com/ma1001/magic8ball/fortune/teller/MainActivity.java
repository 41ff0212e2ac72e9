/*
 * Answers questions when the phone is shaken or the shake menu item is picked: a random response
 * is drawn, faded in above or below the triangle, and the phone vibrates. After a real answer,
 * sendMessage queues handler message 1 after the configured delay and preventShake(true)
 * unregisters the sensor and starts the gem animation. When that message arrives, handleMessage
 * restores the shake caption and re-enables shaking. onResume unblocks shaking, while onPause
 * cancels the pending message, the animation and the listener. Preferences are reread on each use,
 * so changes apply without a restart.
 */
package com.ma1001.magic8ball.fortune.teller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.ma1001.magic8ball.fortune.teller.ru.R;

import java.util.Arrays;
import java.util.Random;

public class MainActivity extends Activity implements SensorEventListener,
		View.OnClickListener, Handler.Callback {

	private Random randomizer = new Random();
	private SensorManager sensorManager;
	private Vibrator vibrator;
	/**
	 * Previous accelerometer reading; isShakeEnough measures the change from it and zeroes it
	 * after a detected shake.
	 */
	private float lastX;
	private float lastY;
	private float lastZ;
	private Sensor sensor;
	private SharedPreferences preferences;
	// number of times the last threshold was exceeded
	private int shakeCount = 0;
	// number of responses stored in resources
	private int stepCount;
	// when buttons clicked, whether to prevent shake
	private boolean preventShake = false;
	// print what step we are curently at
	private Button step;
	/**
	 * Created in initialization with this activity as callback, so delayed messages reach
	 * handleMessage; it also runs waitAnimation.
	 */
	Handler handler;
	/**
	 * Milliseconds between gem animation steps.
	 */
	final int WAIT_DELAY = 1000;
	// whether to show ads
	private boolean adEnabled = true;
	// whether to load ads in test mode
	private boolean adTestMode = false;
	// what current step is
	private int currentStep = 0;
	// whether to show the button that displays step number
	private boolean showStepButton = false;
	/**
	 * Gem currently highlighted by waitAnimation; null before its first step.
	 */
	ImageView gem;

	// gets an index of the response to display, skipping disabled categories
	private int getAnswer() {
		// The order must match the category values in R.array.responseCategory (0 positive, 1
		// evasive, 2 negative, 3 funny). With every category disabled, all of them are drawn from.
		boolean[] enables = { preferences.getBoolean("positive", true),
				preferences.getBoolean("evasive", true),
				preferences.getBoolean("negative", true),
				preferences.getBoolean("funny", true) };
		if (!(enables[0] || enables[1] || enables[2] || enables[3])) {
			Arrays.fill(enables, true);
		}
		int result = 0;
		// The bound comes from the responses array, so responseCategory needs at least as many
		// entries. Example: with only negative enabled, any drawn index whose category is not 2 is
		// redrawn.
		do {
			result = randomizer.nextInt(stepCount);
		} while (enables[getResources().getIntArray(R.array.responseCategory)[result]] == false);
		return result;
	}

	private String getMessage(int i) {
		return getResources().getStringArray(R.array.responses)[i];
	}

	private int getTriangleOrientation(int i) {
		// showMessage puts the text in the upper view only for Defaults.TRIANGLE_UP; any other
		// value uses the lower one.
		return getResources().getIntArray(R.array.responseOrientation)[i];

	}

	// used to turn back the launch of accelerometer
	private void registerSensorListener() {
		sensorManager.registerListener(this, sensor,
				SensorManager.SENSOR_DELAY_UI);
	}

	// turn off accelerometer listening
	private void unregisterSensorListener() {
		sensorManager.unregisterListener(this);
	}

	/**
	 * Must run after setContentView, since it looks up views, and before onResume, which needs
	 * handler.
	 */
	private void initialization() {
		// Get a new SharedPreferences instance from context
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Obtain an instance of vibrator
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// Obtain an instance of sensormanager
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		initAppRater();

		stepCount = getResources().getStringArray(R.array.responses).length;
		step = findViewById(R.id.step);
		// showStepButton starts false, so the debug button stays hidden unless that field changes.
		if ((step != null) && showStepButton) {
			step.setOnClickListener(this);
			step.setVisibility(View.VISIBLE);
		}
		handler = new Handler(this);
		// cycles the highlighted gem while shaking is blocked
		waitAnimation = new Runnable() {
			public void run() {
				if (gem != null) {
					gem.setImageResource(R.drawable.green);
				}
				gem = getNextGem();
				gem.setImageResource(R.drawable.snow);
				handler.postDelayed(waitAnimation, WAIT_DELAY);
			}

			private ImageView getNextGem() {
				int result = 0;
				// Starts at progress1, then cycles 1, 2, 3, 4, 5 and back to 1.
				if (gem == null) {
					result = R.id.progress1;
				} else {
					switch (gem.getId()) {
					case R.id.progress1:
						result = R.id.progress2;
						break;
					case R.id.progress2:
						result = R.id.progress3;
						break;
					case R.id.progress3:
						result = R.id.progress4;
						break;
					case R.id.progress4:
						result = R.id.progress5;
						break;
					case R.id.progress5:
						result = R.id.progress1;
						break;
					default:
						// do nothing;
					}
				}
				return findViewById(result);
			}
		};
	}

	// AppRater
	private void initAppRater() {
		// The dialog texts are set before app_launched so AppRater has them in the app's language.
		AppRater.APP_TITLE = getResources().getString(R.string.app_name);
		AppRater.ENJOY_RATE_APP = getResources().getString(
				R.string.apprater_enjoy_rate_app);
		AppRater.RATE_APP = getResources().getString(
				R.string.apprater_rate_app);
		AppRater.REMIND_LATER = getResources().getString(
				R.string.apprater_remind_later);
		AppRater.NO_THANKS = getResources().getString(
				R.string.apprater_no_thanks);
		AppRater.app_launched(this);
	}

	// end AppRater

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		initialization();

		String startString = preferences.getString("start", "");
		// show the instructions on first launch
		if (startString == "") {
			// Marks the first launch so the instructions open only once.
			preferences.edit().putString("start", "1").commit();
			Intent i = new Intent(this, InstructionsActivity.class);
			startActivity(i);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Use the menu.xml file to populate the menu
		inflater.inflate(R.menu.menu, menu);
		return (super.onCreateOptionsMenu(menu));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int i;
		switch (item.getItemId()) {
		case R.id.shake: {
			// While blocked, the menu shake does nothing, matching the disabled sensor.
			if (!isPreventShake()) {
				i = getAnswer();
				showMessage(getMessage(i), getTriangleOrientation(i));
			}
			break;
		}
		case R.id.preferences: {
			startActivity(new Intent(this, PreferencesActivity.class));
			break;
		}
		case R.id.simple_preferences: {
			startActivity(new Intent(this, InstructionsActivity.class));
			break;
		}
		default:
			result = false;

		}
		return result;

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Treats the first menu item as the shake item and greys it out while shaking is blocked.
		MenuItem myitem = menu.getItem(0);
		myitem.setEnabled(!isPreventShake());

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		// turn the launcher back on
		super.onResume();
		// Registers the listener and hides the gems, so shaking is live whenever the activity is
		// in front.
		preventShake(false);
		LeadBolt.initBanner(this, findViewById(R.id.adLayout));
		// The caption does not schedule a block, because showMessage skips sendMessage for this
		// text.
		showMessage(getString(R.string.answer_shake_caption), getResources()
				.getInteger(R.integer.answer_shake_orientation));
	}

	@Override
	public void onPause() {
		// turn the launcher off; onResume unblocks shaking
		removeMessage();
		// Without removing message 1, handleMessage could fire after pause and register the sensor
		// again.
		handler.removeCallbacks(waitAnimation);
		unregisterSensorListener();
		super.onPause();
	}

	private void showMessage(String text, int triangleOrientation) {
		// cancel any pending delayed message
		removeMessage();
		TextView tv1 = findViewById(R.id.MessageTextViewUp);
		TextView tv2 = findViewById(R.id.MessageTextViewDown);
		tv1.setVisibility(View.GONE);
		tv2.setVisibility(View.GONE);
		TextView currentTextView = (triangleOrientation == Defaults.TRIANGLE_UP) ? tv1
				: tv2;
		currentTextView.setVisibility(View.INVISIBLE);
		currentTextView.setText(text);
		AlphaAnimation fadeInAnimation = new AlphaAnimation(0, 1);
		// The text starts appearing after 1000 ms and is fully shown at 2500 ms.
		fadeInAnimation.setStartOffset(Defaults.START_OFFSET);
		currentTextView.setVisibility(View.VISIBLE);
		fadeInAnimation.setDuration(Defaults.FADE_DURATION);
		currentTextView.startAnimation(fadeInAnimation);
		int vibrateTime = 0;
		try {
			vibrateTime = Integer.parseInt(preferences.getString(
					getString(R.string.vibrate_time_id), Defaults.VIBRATE_TIME));
			// A non-numeric or non-positive setting falls back to the 250 ms default through the
			// catch.
			if (vibrateTime <= 0) {
				throw new Exception("Zero");
			}
		} catch (Exception e) {
			vibrateTime = Integer.parseInt(Defaults.VIBRATE_TIME);
		}
		vibrator.vibrate(vibrateTime);
		// Only real answers block shaking; the caption is recognised by comparing its text.
		if (!text.equals(getString(R.string.answer_shake_caption))) {
			sendMessage();
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			if (isShakeEnough(event.values[0], event.values[1], event.values[2])) {
				int i = getAnswer();
				showMessage(getMessage(i), getTriangleOrientation(i));
				// no need to postdelay here as showmessage will do this
			}
		}
	}

	/**
	 * Intensity is the length of the reading change in units of gravity. Example: x rising by 29.4
	 * with y and z unchanged gives 3.0, above the 2.75 default. With the default count of 4, the
	 * fifth reading over threshold triggers, because shakeCount must exceed it. Calm readings
	 * never reset the count, so separate jolts add up.
	 */
	private boolean isShakeEnough(float x, float y, float z) {
		boolean result = false;
		double shakeIntensity = 0;
		// 0 1 2 ~ x,y,z braces without braces would cause y=y-lastY/...
		shakeIntensity += Math.pow(((x - lastX) / SensorManager.GRAVITY_EARTH),
				2);
		shakeIntensity += Math.pow(((y - lastY) / SensorManager.GRAVITY_EARTH),
				2);
		shakeIntensity += Math.pow(((z - lastZ) / SensorManager.GRAVITY_EARTH),
				2);
		shakeIntensity = Math.sqrt(shakeIntensity);
		lastX = x;
		lastY = y;
		lastZ = z;
		// Shake conditions
		float threshold = 0;
		int shakeCountCondition = 0;
		// Both conditions are reread on every sensor event, so preference edits apply at once.
		try {
			threshold = Float.parseFloat(preferences.getString(
					getString(R.string.threshold_id), Defaults.THRESHOLD));
			if (threshold <= 0) {
				throw new Exception("Zero");
			}
		} catch (Exception e) {
			threshold = Float.parseFloat(Defaults.THRESHOLD);
		}
		try {
			shakeCountCondition = Integer.parseInt(preferences.getString(
					this.getString(R.string.shake_count_id),
					Defaults.SHAKE_COUNT));
			if (shakeCountCondition <= 0) {
				throw new Exception("Zero");
			}
		} catch (Exception e) {
			shakeCountCondition = Integer.parseInt(Defaults.SHAKE_COUNT);
		}
		if (shakeIntensity > threshold) {
			shakeCount++;
			if (shakeCount > shakeCountCondition) {
				shakeCount = 0;
				// Zeroing the last reading makes the next difference the full acceleration,
				// gravity included.
				lastX = 0;
				lastY = 0;
				lastZ = 0;
				result = true;
			}
		}
		return result;
	}

	/**
	 * Steps through every response in order and wraps at stepCount; the button then shows the
	 * 1-based number of the answer shown.
	 */
	public void onClick(View v) {
		// this onclicked button is for debugging
		if (currentStep >= stepCount) {
			currentStep = 0;
		}
		showMessage(getMessage(currentStep), getTriangleOrientation(currentStep));
		currentStep++;
		step.setText(currentStep + "");
	}

	/**
	 * Runs when message 1 arrives after the delay; showing the caption does not block again, and
	 * preventShake(false) hides the gems.
	 */
	public boolean handleMessage(Message msg) {
		showMessage(getString(R.string.answer_shake_caption), getResources()
				.getInteger(R.integer.answer_shake_orientation));
		preventShake(false);
		registerSensorListener();
		return false;
	}

	private void sendMessage() {
		// restore the shake caption after the configured delay in seconds
		handler.sendEmptyMessageDelayed(1,
				Integer.parseInt(preferences.getString("delay", Defaults.DELAY)) * 1000);
		preventShake(true);
	}

	private void removeMessage() {
		// Message 1 is the only message this activity sends.
		handler.removeMessages(1);
	}

	/**
	 * true stops sensor input, starts the gem animation one WAIT_DELAY later and shows the gems;
	 * false undoes all three.
	 */
	private void preventShake(boolean b) {
		preventShake = b;
		if (b) {
			unregisterSensorListener();
			handler.postDelayed(waitAnimation, WAIT_DELAY);
			findViewById(R.id.gemsLayout).setVisibility(View.VISIBLE);
		} else {
			registerSensorListener();
			handler.removeCallbacks(waitAnimation);
			findViewById(R.id.gemsLayout).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Assigned in initialization, so it is null until onCreate runs.
	 */
	private Runnable waitAnimation;

	private boolean isPreventShake() {
		return preventShake;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Analytics start and stop are paired with onStart and onStop so each visible period is
		// tracked.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
}
