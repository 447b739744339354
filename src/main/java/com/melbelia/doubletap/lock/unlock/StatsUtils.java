package com.melbelia.doubletap.lock.unlock;

import android.app.AppOpsManager;
import android.content.Context;

public class StatsUtils {
	/**
	 * True while this app has no usage access, so the usage-access screen must be opened; false
	 * once it is granted.
	 */
	public static boolean IsUsageStatsRequired(Context context) {
		AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
				context.getApplicationInfo().uid, context.getPackageName());
		return mode != AppOpsManager.MODE_ALLOWED;
	}
}
