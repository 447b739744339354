/*
 * Robolectric tests of MainActivity's switches, rows, back-press counter and banner. Permissions
 * are set through shadows: the device admin, and the usage-stats app op that StatsUtils reads. The
 * tests then check the SharedPrefsClass flags, the switch states, and the activities, dialogs and
 * service starts or stops that the shadows record. Each start() runs a fresh activity against the
 * flags left by earlier steps, so the order within a test matters.
 */
package com.melbelia.doubletap.lock.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.Switch;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Expected data of the view intent that the rate row, the share text and the rating prompt all
	 * use.
	 */
	private static final String STORE = "https://play.google.com/store/apps/details?id=com.melbelia.doubletap.lock.unlock&hl=en";
	private final Application app = RuntimeEnvironment.getApplication();
	private final ComponentName admin = new ComponentName(app, MyAdminReceiver.class);

	/**
	 * Activation goes through the shadow, while removal uses the real call, so isAdminActive
	 * reflects both.
	 */
	private void setAdmin(boolean active) {
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		if (active) {
			shadowOf(dpm).setActiveAdmin(admin);
		} else {
			dpm.removeActiveAdmin(admin);
		}
	}
	/**
	 * MODE_ALLOWED makes IsUsageStatsRequired false. Any other mode makes it true.
	 */
	private void setUsageAccess(int mode) {
		shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
				.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
	}
	/**
	 * setup() runs create, start, resume and makes the window visible, so the switch-restoring
	 * code has already run.
	 */
	private MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}
	private Switch lockSwitch(Activity activity) {
		return activity.findViewById(R.id.screen_off_switch);
	}
	private Switch unlockSwitch(Activity activity) {
		return activity.findViewById(R.id.screen_on_switch);
	}
	/**
	 * Takes the next queued service start. It is true only when that start targets
	 * DoubleTapLockService, so each call uses up one start.
	 */
	private boolean startedService() {
		Intent started = shadowOf(app).getNextStartedService();
		return started != null && started.getComponent().getClassName().equals(DoubleTapLockService.class.getName());
	}

	/**
	 * With both flags set and the admin active, the switches come back on and the service starts.
	 * Once the admin is gone, a new activity clears the flags and switches and stops the service.
	 */
	@Test
	public void startRestoresSwitchesOnlyWhilePermissionsHold() {
		SharedPrefsClass.setTapServiceLockStatus(app, true);
		SharedPrefsClass.setTapServiceUnLockStatus(app, true);
		setAdmin(true);
		MainActivity activity = start();
		assertTrue(lockSwitch(activity).isChecked());
		assertTrue(unlockSwitch(activity).isChecked());
		assertTrue(startedService());

		setAdmin(false);
		activity = start();
		assertFalse(lockSwitch(activity).isChecked());
		assertFalse(unlockSwitch(activity).isChecked());
		assertFalse(SharedPrefsClass.getTapServiceLockStatus(app));
		assertFalse(SharedPrefsClass.getTapServiceUnLockStatus(app));
		assertEquals(DoubleTapLockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	/**
	 * Turning the lock switch on only requests admin, with code 111, and saves nothing yet. The
	 * admin is made active before RESULT_OK arrives, and only then is the lock flag saved and the
	 * service started. The unlock flag stays off throughout.
	 */
	@Test
	public void lockSwitchAsksForAdminThenSavesFlagAndStartsService() {
		MainActivity activity = start();
		lockSwitch(activity).setChecked(true);
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(111, request.requestCode);
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
		assertFalse(SharedPrefsClass.getTapServiceLockStatus(app));

		setAdmin(true);
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertTrue(SharedPrefsClass.getTapServiceLockStatus(app));
		assertFalse(SharedPrefsClass.getTapServiceUnLockStatus(app));
		assertTrue(lockSwitch(activity).isChecked());
		assertTrue(startedService());

		lockSwitch(activity).setChecked(false);
		assertFalse(SharedPrefsClass.getTapServiceLockStatus(app));
	}

	/**
	 * Usage access is denied while the admin is active, so opening the activity already clears the
	 * unlock flag. Turning lock on then requests the usage-access screen with code 222.
	 */
	@Test
	public void missingUsageAccessOpensItsScreenAndOnlyADeclineClearsBothFlags() {
		setAdmin(true);
		setUsageAccess(AppOpsManager.MODE_IGNORED);
		SharedPrefsClass.setTapServiceUnLockStatus(app, true);
		MainActivity activity = start();
		assertFalse(SharedPrefsClass.getTapServiceUnLockStatus(app));
		lockSwitch(activity).setChecked(true);
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(222, request.requestCode);
		assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, request.intent.getAction());

		// The unlock flag is set again, so the check below shows that the decline itself clears
		// it.
		SharedPrefsClass.setTapServiceUnLockStatus(app, true);
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertFalse(SharedPrefsClass.getTapServiceLockStatus(app));
		assertFalse(SharedPrefsClass.getTapServiceUnLockStatus(app));
		assertFalse(lockSwitch(activity).isChecked());
		assertFalse(unlockSwitch(activity).isChecked());

		// The usage-access screen never returns OK, so a grant there shows only in the mode.
		lockSwitch(activity).setChecked(true);
		request = shadowOf(activity).getNextStartedActivityForResult();
		// The mode is granted before the result arrives. A canceled result then saves the lock
		// flag, because the mode is what decides.
		setUsageAccess(AppOpsManager.MODE_ALLOWED);
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertTrue(SharedPrefsClass.getTapServiceLockStatus(app));
		assertTrue(lockSwitch(activity).isChecked());
	}

	/**
	 * The unlock switch touches only its own flag and starts no service.
	 */
	@Test
	public void unlockSwitchSavesAndClearsOnlyTheUnlockFlag() {
		setAdmin(true);
		MainActivity activity = start();
		unlockSwitch(activity).setChecked(true);
		assertTrue(SharedPrefsClass.getTapServiceUnLockStatus(app));
		assertFalse(SharedPrefsClass.getTapServiceLockStatus(app));
		assertFalse(startedService());

		unlockSwitch(activity).setChecked(false);
		assertFalse(SharedPrefsClass.getTapServiceUnLockStatus(app));
	}

	/**
	 * The rate row opens the store page and marks the app rated. The feedback and share rows each
	 * wrap their intent in a chooser, so the real intent is read from EXTRA_INTENT.
	 */
	@Test
	public void rateFeedbackAndShareRowsOpenTheirScreens() {
		MainActivity activity = start();
		activity.findViewById(R.id.rel_rate).performClick();
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(STORE, rate.getDataString());
		assertTrue(SharedPrefsClass.getAppRateStatus(activity));

		activity.findViewById(R.id.rel_feedback).performClick();
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// The subject is URI-encoded and joins the OS release, the build codename, the SDK level
		// and the app version.
		assertEquals("mailto:support%40example.com?subject="
				+ Uri.encode("android : " + Build.VERSION.RELEASE + " , VANILLA_ICE_CREAM , sdk=35 ; App Version : 1.0"),
				mail.getDataString());

		activity.findViewById(R.id.rel_share).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Checkout " + activity.getString(R.string.app_name) + " app:" + STORE, share.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * The uninstall dialog reuses the rate prompt's button ids. Cancel closes it and changes
	 * nothing. Confirm removes the admin, clears the lock flag and switch, stops the service and
	 * shows the disable-admin toast.
	 */
	@Test
	public void uninstallRowRemovesAdminOnConfirmAndNothingOnCancel() {
		setAdmin(true);
		SharedPrefsClass.setTapServiceLockStatus(app, true);
		MainActivity activity = start();
		activity.findViewById(R.id.rel_uninstall).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(SharedPrefsClass.getTapServiceLockStatus(app));

		activity.findViewById(R.id.rel_uninstall).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_upgrade).performClick();
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		assertFalse(dpm.isAdminActive(admin));
		assertFalse(SharedPrefsClass.getTapServiceLockStatus(app));
		assertFalse(lockSwitch(activity).isChecked());
		assertEquals(DoubleTapLockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(activity.getString(R.string.disableadmin), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Each back press adds one to the count and finishes the activity. At a stored count of 5, the
	 * sixth press shows the prompt instead. Cancel finishes and resets the count to 0. Confirm
	 * opens the store, marks the app rated and stays open. Once rated, back finishes with no
	 * prompt and starts nothing.
	 */
	@Test
	public void backPressCountsAndPromptsAtTheSixthUntilRated() {
		MainActivity activity = start();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(1, SharedPrefsClass.getAppRateCount(activity));

		SharedPrefsClass.setAppRateCount(app, 5);
		activity = start();
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(0, SharedPrefsClass.getAppRateCount(activity));

		SharedPrefsClass.setAppRateCount(app, 5);
		activity = start();
		activity.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_upgrade).performClick();
		assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(SharedPrefsClass.getAppRateStatus(activity));
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * adsLayout must hold exactly one child, the banner AdView.
	 */
	@Test
	public void bannerIsShownInAdsLayout() {
		ViewGroup ads = start().findViewById(R.id.adsLayout);
		assertEquals(1, ads.getChildCount());
		assertTrue(ads.getChildAt(0) instanceof AdView);
	}
}
