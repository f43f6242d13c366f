// Stand-in for the YouMi offer wall (ad service, not rebuilt): showOffers only logs that the wall was asked for.
package net.youmi.android.appoffers;

import android.content.Context;
import android.util.Log;

public final class YoumiOffersManager {
	public static void init(Context context, String appId, String appSecret) {
	}

	public static void showOffers(Context context, int type) {
		Log.i("YoumiOffersManager", "showOffers " + type);
	}
}
