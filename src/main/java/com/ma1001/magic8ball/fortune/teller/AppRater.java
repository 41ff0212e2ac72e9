/*
 * Keeps a launch count and the first launch time in the "apprater" preferences and shows a rating
 * dialog once both pass fixed limits. The dialog's buttons write back to those same preferences:
 * rate or no thanks stop all later prompts, and remind later restarts the counting. The static
 * texts are read only when the dialog is built.
 */
package com.ma1001.magic8ball.fortune.teller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts launches and, once enough launches and days have passed since the first one, asks the
 * user to rate the app. The texts are set by the caller before app_launched.
 */
public class AppRater {
	public static String APP_TITLE;
	public static String ENJOY_RATE_APP;
	public static String RATE_APP;
	public static String REMIND_LATER;
	public static String NO_THANKS;

	private final static int DAYS_UNTIL_PROMPT = 3;
	private final static int LAUNCHES_UNTIL_PROMPT = 7;
	/**
	 * One day in milliseconds, 86,400,000; being long, it keeps DAYS_UNTIL_PROMPT * DAY in long
	 * arithmetic.
	 */
	private final static long DAY = 24 * 60 * 60 * 1000L;

	public static void app_launched(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("apprater", 0);
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}
		long launchCount = prefs.getLong("launch_count", 0) + 1;
		long now = System.currentTimeMillis();
		// No time is stored on the first call, so now becomes the first launch and is saved with
		// the count.
		long firstLaunch = prefs.getLong("date_firstlaunch", now);
		prefs.edit().putLong("launch_count", launchCount)
				.putLong("date_firstlaunch", firstLaunch).commit();
		// Both limits must hold: a seventh launch on day one shows nothing, but any later launch
		// three or more days after the first shows the dialog until a button is pressed.
		if (launchCount >= LAUNCHES_UNTIL_PROMPT
				&& now >= firstLaunch + DAYS_UNTIL_PROMPT * DAY) {
			showRateDialog(context, prefs);
		}
	}

	private static void showRateDialog(final Context context, final SharedPreferences prefs) {
		new AlertDialog.Builder(context).setTitle(APP_TITLE).setMessage(ENJOY_RATE_APP)
				.setPositiveButton(RATE_APP, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Rating and declining both set the flag that makes app_launched return at
						// once from then on.
						prefs.edit().putBoolean("dontshowagain", true).commit();
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://details?id=" + context.getPackageName())));
					}
				}).setNeutralButton(REMIND_LATER, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// start counting launches and days afresh
						prefs.edit().clear().commit();
					}
				}).setNegativeButton(NO_THANKS, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean("dontshowagain", true).commit();
					}
				}).show();
	}
}
