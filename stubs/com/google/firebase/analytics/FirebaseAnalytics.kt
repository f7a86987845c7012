// Stand-in for the analytics service's client (com.google.firebase.analytics.FirebaseAnalytics):
// the served measurement library can't be on the class path (see README), so this keeps whether
// collection is enabled and writes each event to the Android log, nothing else.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {

    @Volatile
    private var collectionEnabled = true

    fun setAnalyticsCollectionEnabled(enabled: Boolean) {
        collectionEnabled = enabled
    }

    @Suppress("DEPRECATION")
    fun logEvent(name: String, params: Bundle?) {
        if (!collectionEnabled) return
        val values = params?.keySet()?.sorted()?.joinToString { "$it=${params.get(it)}" }.orEmpty()
        Log.i(TAG, "$name {$values}")
    }

    companion object {
        private const val TAG = "FirebaseAnalytics"

        @Volatile
        private var instance: FirebaseAnalytics? = null

        /** One instance per process, whatever context hands it out. */
        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics =
            instance ?: synchronized(this) {
                instance ?: FirebaseAnalytics().also { instance = it }
            }
    }
}
