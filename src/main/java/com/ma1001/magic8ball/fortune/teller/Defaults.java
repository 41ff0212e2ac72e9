/*
 * Fallback settings for shake detection, vibration and answer delay, kept as strings so they parse
 * like stored preference strings, plus category and triangle codes and fade timing in
 * milliseconds.
 */
package com.ma1001.magic8ball.fortune.teller;

public final class Defaults {
	public final static String SHAKE_COUNT = "4";
	public final static String DELAY = "20";
	public final static String THRESHOLD = "2.75";
	public final static String VIBRATE_TIME = "250";
	public final static int POSITIVE = 0;
	public final static int EVASIVE = 1;
	public final static int NEGATIVE = 2;
	public final static int TRIANGLE_UP = 0;
	public final static int TRIANGLE_DOWN = 1;
	public final static int START_OFFSET = 1000;
	public final static int FADE_DURATION = 1500;
}
