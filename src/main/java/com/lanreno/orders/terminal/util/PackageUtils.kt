/*
 * Looks up installed packages and intent handlers through the shared package manager, so callers
 * can check for the companion app and for email, map or browser handlers, and can read the
 * companion app's version code. Every package lookup goes through getPackageInfoForName, which
 * turns a missing package into null. touchPoVersion and isTouchPoInstalled choose the test or
 * production name list from Preferences.useTestEnvironment.
 */
package com.lanreno.orders.terminal.util

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build

import com.bugsnag.android.Bugsnag
import com.lanreno.orders.terminal.Preferences

const val LANRENO_ACTION_DELIVERY = "com.touchpo.android.action.DELIVERY"
const val LANRENO_ACTION_DELIVERY_SETTINGS = "com.touchpo.android.action.DELIVERY_SETTINGS"
const val VERSION_LANRENO_ONLINE_PAYMENT_SUPPORT_VERSION = 102350000

private val TOUCHPO_TEST_PACKAGE_NAMES = listOf("com.touchpo.android.test.debug", "com.touchpo.android.test")
private val TOUCHPO_PACKAGE_NAMES = listOf("com.touchpo.android.debug", "com.touchpo.android")

val deliveryIntent get() = Intent(LANRENO_ACTION_DELIVERY)

fun getDeliverySettingsIntent() = Intent(LANRENO_ACTION_DELIVERY_SETTINGS)

/**
 * A missing package quietly yields null; any other failure is reported to Bugsnag and also yields
 * null, so callers never see an exception.
 */
fun getPackageInfoForName(packageName: String): PackageInfo? = try {
    packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
} catch (e: PackageManager.NameNotFoundException) {
    null
} catch (e: Exception) {
    Bugsnag.notify(e)
    null
}

val touchPoVersion: Long get() {
    val packageNames = if (Preferences.useTestEnvironment) TOUCHPO_TEST_PACKAGE_NAMES else TOUCHPO_PACKAGE_NAMES

    // Every name in the list is looked up, and the first installed one in list order wins, so the
    // debug build is preferred over the release build; if none is installed, the result is 0.
    val versionCode = packageNames.mapNotNull { getPackageInfoForName(it) }.firstOrNull()
        ?.let { packageInfo ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                packageInfo.longVersionCode
            else
                packageInfo.versionCode.toLong()
        }

    return versionCode ?: 0L
}

fun isAppInstalled(packageName: String) = getPackageInfoForName(packageName) != null

fun isEmailAppInstalled(): Boolean {
    val intent = Intent(Intent.ACTION_VIEW).setData(Uri.parse("mailto:"))
    return packageManager.resolveActivity(intent, 0) != null
}

fun isMapAppInstalled(): Boolean {
    val intent = Intent(Intent.ACTION_VIEW).setData(Uri.parse("geo:"))
    return packageManager.resolveActivity(intent, 0) != null
}

fun isPackageForActionInstalled(action: String): Boolean {
    val intent = Intent(action)
    return intent.resolveActivity(packageManager) != null
}

fun isTouchPoInstalled() = when {
    Preferences.useTestEnvironment -> TOUCHPO_TEST_PACKAGE_NAMES.any { isAppInstalled(it) }
    else -> TOUCHPO_PACKAGE_NAMES.any { isAppInstalled(it) }
}

fun isWebBrowserInstalled(): Boolean {
    val intent = Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://www.vendor.example"))
    return packageManager.resolveActivity(intent, 0) != null
}
