// Stand-in for the YouMi points account (billing service, not rebuilt): points start at 0 and only a test sets them.
package net.youmi.android.appoffers;

import android.content.Context;

public final class YoumiPointsManager {
	static int points = 0;

	public static int queryPoints(Context context) {
		return points;
	}

	public static boolean spendPoints(Context context, int amount) {
		if (amount > points)
			return false;
		points -= amount;
		return true;
	}
}
