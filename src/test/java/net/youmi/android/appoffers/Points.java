/*
 * Sets the static points field of YoumiPointsManager, which the tests read back through
 * queryPoints.
 */
package net.youmi.android.appoffers;

/** 测试设置积分（积分替身只能由测试改） */
public final class Points {
	public static void set(int points) {
		YoumiPointsManager.points = points;
	}
}
