/*
 * Shows the instructions layout, finishing on a click to return to the activity that started it,
 * and reports its start and stop to the tracker.
 */
package com.ma1001.magic8ball.fortune.teller;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;
import com.ma1001.magic8ball.fortune.teller.ru.R;

/**
 * Shows how to play; the play button closes it and returns to the game.
 */
public class InstructionsActivity extends Activity implements
		View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instructions);
		findViewById(R.id.play).setOnClickListener(this);
	}

	/**
	 * Only the play view has this listener, so any click closes the screen.
	 */
	public void onClick(View v) {
		finish();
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
