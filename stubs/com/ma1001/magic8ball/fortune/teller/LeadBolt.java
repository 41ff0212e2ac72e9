// Stand-in for the LeadBolt ad banner, which can't be had here: it shows no ad.
package com.ma1001.magic8ball.fortune.teller;

import android.app.Activity;
import android.widget.LinearLayout;

public class LeadBolt {
	public static void initBanner(Activity activity, LinearLayout layout) {
	}
}
