package com.melbelia.doubletap.lock.unlock;

import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

/**
 * Keeps a one-pixel overlay that is told of every touch on the screen while touches still reach
 * the app below. Two taps within the double-tap timeout lock the device, but only while the lock
 * flag is on, device admin is active and the home screen is in front.
 */
public class DoubleTapLockService extends Service {
	private WindowManager mWindowManager;
	private View tapView;
	private long lastTapTime = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		tapView = new View(this);
		tapView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_DOWN) {
					onTap(event.getEventTime());
				}
				return false;
			}
		});
		int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(1, 1, type,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				PixelFormat.TRANSLUCENT);
		mWindowManager.addView(tapView, params);
	}
	private void onTap(long time) {
		if (lastTapTime > 0 && time - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
			// The pair is used up, so a third tap starts a new one.
			lastTapTime = 0;
			DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
			ComponentName adminComponent = new ComponentName(this, MyAdminReceiver.class);
			if (SharedPrefsClass.getTapServiceLockStatus(this) && devicePolicyManager.isAdminActive(adminComponent)
					&& (!SharedPrefsClass.getTapHomeFromScreen(this) || isHomeInFront())) {
				devicePolicyManager.lockNow();
			}
		} else {
			lastTapTime = time;
		}
	}
	/**
	 * The app of the newest move-to-foreground event of the last day is the one in front; it is
	 * the home screen when it is the app that resolves the HOME intent.
	 */
	private boolean isHomeInFront() {
		UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
		long now = System.currentTimeMillis();
		UsageEvents events = usageStatsManager.queryEvents(now - 24 * 60 * 60 * 1000L, now);
		UsageEvents.Event event = new UsageEvents.Event();
		String front = null;
		while (events.hasNextEvent()) {
			events.getNextEvent(event);
			if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
				front = event.getPackageName();
			}
		}
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		ResolveInfo launcher = getPackageManager().resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
		return launcher != null && launcher.activityInfo.packageName.equals(front);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		mWindowManager.removeView(tapView);
	}
}
