package com.lanreno.orders.terminal.util

import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

import kotlin.reflect.KProperty

class PermissionDelegate(vararg permissions: String) {
    private val permissions = permissions
    /**
     * Checked again on every read. True only when every listed permission is granted, and also
     * true when none are listed.
     */
    operator fun getValue(thisRef: Any, property: KProperty<*>): Boolean = permissions.all {
        val permission = ContextCompat.checkSelfPermission(appContext, it)
        permission == PackageManager.PERMISSION_GRANTED
    }
}
