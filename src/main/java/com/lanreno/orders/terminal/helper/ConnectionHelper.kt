/*
 * Answers connectivity questions from the active network that ConnectivityManager reports. Every
 * check fetches the current NetworkInfo afresh and treats null, meaning no active network, as not
 * connected, while a network that is still connecting counts as connected. The type checks then
 * narrow by transport, and isConnectedFast adds a speed judgement through isConnectionFast, which
 * can also be called directly with a type and subtype.
 */
package com.lanreno.orders.terminal.helper

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager

object ConnectionHelper {
    fun getNetworkInfo(context: Context): NetworkInfo? {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo
    }

    fun isConnected(context: Context): Boolean {
        val networkInfo = getNetworkInfo(context)
        return networkInfo != null && networkInfo.isConnectedOrConnecting
    }

    fun isConnectedWifi(context: Context): Boolean {
        val networkInfo = getNetworkInfo(context)
        return networkInfo != null && networkInfo.isConnectedOrConnecting && networkInfo.type == ConnectivityManager.TYPE_WIFI
    }

    /**
     * Wi-Fi and Ethernet count as unpaid and mobile data does not, so a connected mobile network
     * returns false here.
     */
    fun isConnectedUnpaid(context: Context): Boolean {
        val networkInfo = getNetworkInfo(context)
        return (networkInfo != null && networkInfo.isConnectedOrConnecting
                && (networkInfo.type == ConnectivityManager.TYPE_WIFI || networkInfo.type == ConnectivityManager.TYPE_ETHERNET))
    }

    fun isConnectedMobile(context: Context): Boolean {
        val networkInfo = getNetworkInfo(context)
        return (networkInfo != null && networkInfo.isConnectedOrConnecting
                && networkInfo.type == ConnectivityManager.TYPE_MOBILE)
    }

    fun isConnectedFast(context: Context): Boolean {
        val networkInfo = getNetworkInfo(context)
        return (networkInfo != null && networkInfo.isConnectedOrConnecting
                && isConnectionFast(networkInfo.type, networkInfo.subtype))
    }

    /**
     * Wi-Fi and Ethernet are always fast; for mobile the subtype decides, so TYPE_MOBILE with
     * NETWORK_TYPE_LTE gives true and TYPE_MOBILE with NETWORK_TYPE_EDGE gives false.
     */
    fun isConnectionFast(type: Int, subType: Int): Boolean {
        when (type) {
            ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_ETHERNET -> return true
            ConnectivityManager.TYPE_MOBILE -> {
                return when (subType) {
                    TelephonyManager.NETWORK_TYPE_1xRTT -> false
                    TelephonyManager.NETWORK_TYPE_CDMA -> false
                    TelephonyManager.NETWORK_TYPE_EDGE -> false
                    TelephonyManager.NETWORK_TYPE_EVDO_0 -> true
                    TelephonyManager.NETWORK_TYPE_EVDO_A -> true
                    TelephonyManager.NETWORK_TYPE_GPRS -> false
                    TelephonyManager.NETWORK_TYPE_EVDO_B -> true
                    TelephonyManager.NETWORK_TYPE_HSPA -> true
                    TelephonyManager.NETWORK_TYPE_HSPAP -> true
                    TelephonyManager.NETWORK_TYPE_HSDPA -> true
                    TelephonyManager.NETWORK_TYPE_HSUPA -> true
                    TelephonyManager.NETWORK_TYPE_UMTS -> true
                    TelephonyManager.NETWORK_TYPE_EHRPD -> true
                    TelephonyManager.NETWORK_TYPE_IDEN -> false
                    TelephonyManager.NETWORK_TYPE_LTE -> true
                    TelephonyManager.NETWORK_TYPE_TD_SCDMA -> false
                    // Unknown and unlisted subtypes are treated as slow.
                    TelephonyManager.NETWORK_TYPE_UNKNOWN -> false
                    else -> false
                }
            }
        }
        // Any transport other than Wi-Fi, Ethernet or mobile ends up here and counts as slow.
        return false
    }
}
