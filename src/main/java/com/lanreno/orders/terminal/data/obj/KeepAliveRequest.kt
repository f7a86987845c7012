/*
 * Serializable keep-alive payload whose defaults read stored preferences, external cloud and
 * branch ids, the build version code and the clock at construction, so KeepAliveRequest() captures
 * the terminal's current state.
 */
package com.lanreno.orders.terminal.data.obj

import com.lanreno.orders.terminal.BuildConfig
import com.lanreno.orders.terminal.Preferences
import com.lanreno.orders.terminal.helper.ExternalPreferencesHelper
import kotlinx.serialization.Serializable

@Serializable
data class KeepAliveRequest(
    val id: String = Preferences.authCode,
    val restaurantId: String = Preferences.restaurantId,
    val currentTime: Long = System.currentTimeMillis(),
    val versionCode: Int = BuildConfig.VERSION_CODE,
    val cloudId: Long = ExternalPreferencesHelper.cloudId,
    val branchId: Long = ExternalPreferencesHelper.currentBranchId,
    val referralCode: String = Preferences.referralCode,
)
