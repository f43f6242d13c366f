// Stand-in for the YouMi ad SDK (not available here): takes the app id and secret and does nothing else.
package net.youmi.android;

import android.content.Context;

public final class a {
	public static void a(Context context, String appId, String appSecret) {
	}
}
