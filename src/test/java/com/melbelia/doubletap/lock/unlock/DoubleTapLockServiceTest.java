/*
 * Robolectric tests of DoubleTapLockService. Setup turns the lock flag on, makes the admin active,
 * registers one home activity, puts it in front through a usage event, creates the service and
 * keeps the overlay it added. Each tap is sent to that overlay as an outside touch with a time the
 * test controls. The keyguard state shows whether lockNow ran.
 */
package com.melbelia.doubletap.lock.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DoubleTapLockServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
	private ServiceController<DoubleTapLockService> service;
	private View overlay;
	/**
	 * Tap clock. Each tap moves it forward, and the service compares these event times against the
	 * double-tap timeout.
	 */
	private long time = SystemClock.uptimeMillis();
	/**
	 * Starts a minute back, so the one-second steps of bringToFront stay before the service's
	 * query end for up to 59 calls.
	 */
	private long eventTime = System.currentTimeMillis() - 60000;

	@Before
	public void startService() {
		SharedPrefsClass.setTapServiceLockStatus(app, true);
		shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
				.setActiveAdmin(new ComponentName(app, MyAdminReceiver.class));
		ComponentName home = new ComponentName("com.example.home", "com.example.home.Launcher");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_HOME);
		// DEFAULT is required because the service resolves HOME with MATCH_DEFAULT_ONLY; without
		// it the launcher would not resolve and no lock would happen.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, filter);
		bringToFront(home.getPackageName());
		service = Robolectric.buildService(DoubleTapLockService.class).create();
		// onCreate adds exactly one view, the one-pixel overlay.
		overlay = overlays().get(0);
	}
	private List<View> overlays() {
		return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}
	private void bringToFront(String packageName) {
		// Each event gets a later time than the one before, and one already past when the service
		// asks, as on a device; the query leaves out events stamped at its end.
		eventTime += 1000;
		shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addEvent(packageName,
				eventTime, UsageEvents.Event.MOVE_TO_FOREGROUND);
	}
	private void tap(long after) {
		time += after;
		// ACTION_OUTSIDE is one of the two actions the listener passes to onTap.
		overlay.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
	}

	@Test
	public void doubleTapOnHomeScreenLocksAndDestroyRemovesOverlay() {
		tap(0);
		tap(100);
		assertTrue(keyguard.isKeyguardLocked());

		// onDestroy removes the overlay, so the window manager holds no views afterward.
		service.destroy();
		assertEquals(0, overlays().size());
	}

	@Test
	public void noLockForOneTapASlowTapAnotherAppOrTheFlagOff() {
		tap(0);
		assertFalse(keyguard.isKeyguardLocked());
		// A gap of one millisecond past the timeout does not complete a pair. This tap becomes a
		// new first tap instead.
		tap(ViewConfiguration.getDoubleTapTimeout() + 1);
		assertFalse(keyguard.isKeyguardLocked());

		bringToFront("com.example.other");
		// A 1000 ms gap is past the timeout, so this starts a fresh pair. The 100 ms tap that
		// follows completes it, but the other app in front blocks the lock.
		tap(1000);
		tap(100);
		assertFalse(keyguard.isKeyguardLocked());

		bringToFront("com.example.home");
		// With the home screen back in front and the admin still active, only the flag now blocks
		// the lock.
		SharedPrefsClass.setTapServiceLockStatus(app, false);
		tap(1000);
		tap(100);
		assertFalse(keyguard.isKeyguardLocked());
	}
}
