/*
 * Stores the app's settings as static helpers over one private SharedPreferences file. It holds
 * the rated flag, the back-press counter, the double-tap lock and unlock flags, and a long stored
 * under IS_ACTION_SHOWN. Every setter writes with commit(), which saves before it returns, and
 * does nothing when given a null context. Every getter returns false or 0 for a null context or a
 * missing key. The class also holds two ad unit ID constants.
 */
package com.melbelia.doubletap.lock.unlock;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsClass {
	/**
	 * Every key below lives in this one file, so the lock and unlock flags and the rating state
	 * are read and written in the same place.
	 */
	private static final String APP_PREFS = "DoubleTap_ScreenLock_Appz";
	private static final String IS_APP_RATED= "IS_APP_RATED";
	private static final String IS_APP_RATED_COUNT= "IS_APP_RATED_COUNT";
	private static final String IS_TAP_SERVICE_ENABLED= "IS_TAP_SERVICE_ENABLED";
	private static final String IS_UNLOCK_SERVICE_ENABLED= "IS_UNLOCK_SERVICE_ENABLED";
	private static final String  IS_ACTION_SHOWN="IS_ACTION_SHOWN";
	
	public final static String AD_Banner="YOUR_ALT_BANNER_AD_UNIT_ID";
	/**
	 * MainActivity uses this ID for its interstitial. The banner there sets its own ID instead.
	 */
	public final static String AD_Intestirial="YOUR_INTERSTITIAL_AD_UNIT_ID";
	public static void setAppRateStatus(Context context, boolean is_app_rated) {
		if (context != null) {
			SharedPreferences app = context.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = app.edit();
			editor.putBoolean(IS_APP_RATED, is_app_rated);
			editor.commit();
		}
	}
	/**
	 * Takes an Activity, not a Context. Any Activity can be passed, since getSharedPreferences
	 * comes from Context.
	 */
	public static boolean  getAppRateStatus(Activity activity) {
			boolean is_app_rated = false;
			if (activity != null) {
				SharedPreferences app = activity.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
				is_app_rated = app.getBoolean(IS_APP_RATED, false);
			}
			return is_app_rated;
		}
	public static void setAppRateCount(Context context, int count_rated) {
		if (context != null) {
			SharedPreferences app = context.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = app.edit();
			editor.putInt(IS_APP_RATED_COUNT, count_rated);
			editor.commit();
		}
	}
	/**
	 * A missing key gives 0, which starts the back-press cycle in MainActivity at its first step.
	 */
	public static int getAppRateCount(Activity activity) {
			int count_rated = 0;
			if (activity != null) {
				SharedPreferences app = activity.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
				count_rated = app.getInt(IS_APP_RATED_COUNT, 0);
			}
			return count_rated;
		}
	/**
	 * Lock flag. MainActivity starts DoubleTapLockService when this is true and both permissions
	 * hold.
	 */
	public static void setTapServiceLockStatus(Context context, boolean servce_status) {
		if (context != null) {
			SharedPreferences app = context.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = app.edit();
			editor.putBoolean(IS_TAP_SERVICE_ENABLED, servce_status);
			editor.commit();
		}
	}
	public static boolean getTapServiceLockStatus(Context context) {
			boolean servce_status = false;
			if (context != null) {
				SharedPreferences app = context.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
				servce_status = app.getBoolean(IS_TAP_SERVICE_ENABLED, false);
			}
			return servce_status;
		}
	/**
	 * Unlock flag. It is kept under its own key, so each switch is saved separately.
	 */
	public static void setTapServiceUnLockStatus(Context context, boolean servce_status) {
		if (context != null) {
			SharedPreferences app = context.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = app.edit();
			editor.putBoolean(IS_UNLOCK_SERVICE_ENABLED, servce_status);
			editor.commit();
		}
	}
	public static boolean getTapServiceUnLockStatus(Context context) {
			boolean servce_status = false;
			if (context != null) {
				SharedPreferences app = context.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
				servce_status = app.getBoolean(IS_UNLOCK_SERVICE_ENABLED, false);
			}
			return servce_status;
		}
	/**
	 * Returns true whatever context is passed. No preference is read.
	 */
	public static boolean getTapHomeFromScreen(Context context) {
		        return true;
	}
	/**
	 * Stores the given number as it is. getActionShowed returns 0 until this has been called.
	 */
	public static void setActionShowed(Context context, long action_millis)
	{
		  if (context != null) {
				SharedPreferences app = context.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = app.edit();
				editor.putLong(IS_ACTION_SHOWN, action_millis);
				editor.commit();
			}
		
		
	}
	public static long getActionShowed(Context context) {
		long action_milis = 0;
		if (context != null) {
			SharedPreferences app = context.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
			action_milis = app.getLong(IS_ACTION_SHOWN,0);
		}
		return action_milis;
	}
}
