/*
 * A delegated Boolean property that is true only while every listed permission is granted; it is
 * rechecked on each read and is true when no permissions are listed.
 */
package com.lanreno.orders.terminal.util

import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

import kotlin.reflect.KProperty

class PermissionDelegate(private vararg val permissions: String) {
    operator fun getValue(thisRef: Any, property: KProperty<*>): Boolean = permissions.all {
        ContextCompat.checkSelfPermission(appContext, it) == PackageManager.PERMISSION_GRANTED
    }
}
