package com.melbelia.doubletap.lock.unlock;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin component for MainActivity's requests and DoubleTapLockService's lockNow; its
 * policy (force-lock) is in res/xml/device_admin.xml.
 */
public class MyAdminReceiver extends DeviceAdminReceiver {
}
