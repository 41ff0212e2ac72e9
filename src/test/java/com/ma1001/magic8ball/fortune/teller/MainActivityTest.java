package com.ma1001.magic8ball.fortune.teller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ma1001.magic8ball.fortune.teller.ru.R;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final Resources res = context.getResources();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	private final SensorManager sensors = (SensorManager) context
			.getSystemService(Context.SENSOR_SERVICE);
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private MainActivity activity;
	private float x;

	@Before
	public void launch() {
		shadowOf(sensors).addSensor(accelerometer);
		activity = Robolectric.setupActivity(MainActivity.class);
	}

	// readings of ±40 m/s² on x, each at least 4 g away from the one before
	private void shake(int readings) {
		for (int i = 0; i < readings; i++) {
			x = (x > 0) ? -40 : 40;
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(new float[] { x, 0, 0 }).build());
		}
	}

	private void idleMillis(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private TextView text(int id) {
		return (TextView) activity.findViewById(id);
	}

	// the visible message, checked against the triangle that its orientation names
	private String shown() {
		boolean up = text(R.id.MessageTextViewUp).getVisibility() == View.VISIBLE;
		TextView tv = text(up ? R.id.MessageTextViewUp : R.id.MessageTextViewDown);
		int i = Arrays.asList(res.getStringArray(R.array.responses)).indexOf(tv.getText()
				.toString());
		if (i >= 0) {
			assertEquals(up ? 0 : 1, res.getIntArray(R.array.responseOrientation)[i]);
		}
		return tv.getText().toString();
	}

	private boolean isAnswer(String s) {
		return Arrays.asList(res.getStringArray(R.array.responses)).contains(s);
	}

	private long vibrated() {
		return shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE))
				.getMilliseconds();
	}

	// the index of the one highlighted gem, -1 if none
	private int litGem() {
		int lit = -1;
		int[] gems = { R.id.progress1, R.id.progress2, R.id.progress3, R.id.progress4,
				R.id.progress5 };
		for (int i = 0; i < gems.length; i++) {
			ImageView gem = (ImageView) activity.findViewById(gems[i]);
			if (shadowOf(gem.getDrawable()).getCreatedFromResId() == R.drawable.snow) {
				assertEquals(-1, lit);
				lit = i;
			}
		}
		return lit;
	}

	@Test
	public void launchShowsCaptionWhereOrientationSaysAndVibrates() {
		int caption = res.getInteger(R.integer.answer_shake_orientation) == 0 ? R.id.MessageTextViewUp
				: R.id.MessageTextViewDown;
		assertEquals(View.VISIBLE, text(caption).getVisibility());
		assertEquals(activity.getString(R.string.answer_shake_caption), text(caption).getText()
				.toString());
		assertEquals(250, vibrated());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.gemsLayout).getVisibility());
	}

	@Test
	public void shakeAnswersThenBlocksUntilTheDelayEnds() {
		shake(5);
		String answer = shown();
		assertTrue(answer, isAnswer(answer));
		assertEquals(250, vibrated());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.gemsLayout).getVisibility());
		idleMillis(3000);
		int lit = litGem();
		idleMillis(1000);
		assertEquals((lit + 1) % 5, litGem());
		shake(10);
		assertEquals(answer, shown());
		idleMillis(16000);
		assertEquals(activity.getString(R.string.answer_shake_caption), shown());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.gemsLayout).getVisibility());
		shake(5);
		assertTrue(isAnswer(shown()));
	}
}
