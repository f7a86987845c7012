/*
 * Keeps the terminal's settings in a private SharedPreferences file named after the app package
 * plus "_preferences", and exposes each setting as a typed property on one singleton. Every
 * property getter reads through the generic get and every setter writes through put; both choose
 * the SharedPreferences accessor from the reified type. Setting authCode or sqsEnabled first calls
 * SqsService.invalidatePollingSettings and then stores the value. The file is opened lazily on
 * first property access, so appContext must be usable by then.
 */
package com.lanreno.orders.terminal

import android.content.Context
import android.content.SharedPreferences
import com.lanreno.orders.terminal.sqs.SqsService
import com.lanreno.orders.terminal.util.appContext

object Preferences {
    private const val PREF_RESTAURANT_ID = "restaurant_id"
    private const val PREF_CONFIRMATION_MESSAGE = "confirmation_message"
    private const val PREF_ATTACH_CONFIRMATION_MESSAGE = "attach_confirmation_message"
    private const val PREF_AUTH_TOKEN = "auth_token"
    private const val PREF_REFERRAL_CODE = "referral_code"
    private const val PREF_USE_TEST_ENVIRONMENT = "use_test_environment"
    private const val PREF_SHOW_DEBUG_MESSAGES = "show_debug_messages"
    private const val PREF_SHOW_NOTIFICATION = "show_notification"
    private const val PREF_SHOW_ITEM_PRICES = "show_item_prices"
    private const val PREF_SQS_ENABLED = "sqs_enabled"
    private const val PREF_LANRENO_CONNECTED = "lanreno_connected"
    private const val PREF_LAST_KEEP_ALIVE_SENT_MILLIS = "last_keep_alive_sent_millis"

    /**
     * Being inline and reified, the branch follows the declared type at each call site, so
     * get(key, 0L) takes the Long branch and calls getLong. The default's type must match T; any
     * type not listed throws UnsupportedOperationException.
     */
    private inline fun <reified T> get(key: String, defaultValue: T): T {
        return with(preferences) {
            when (T::class) {
                Boolean::class -> {
                    getBoolean(key, defaultValue as Boolean)
                }

                Int::class -> {
                    getInt(key, defaultValue as Int)
                }

                Long::class -> {
                    getLong(key, defaultValue as Long)
                }

                Float::class -> {
                    getFloat(key, defaultValue as Float)
                }

                // Doubles are kept as floats
                Double::class -> {
                    getFloat(key, (defaultValue as Double).toFloat())
                }

                String::class -> {
                    getString(key, defaultValue as String)
                }

                else -> throw UnsupportedOperationException("Cannot retrieve a value of type ${T::class} from Preferences.")
            } as T
        }
    }

    /**
     * Opens a new editor for every call, so each property write is saved on its own rather than
     * batched with others.
     */
    private inline fun <reified T> put(key: String, value: T) {
        val editor = preferences.edit()
        when (T::class) {
            Boolean::class -> editor.putBoolean(key, value as Boolean)
            Int::class -> editor.putInt(key, value as Int)
            Long::class -> editor.putLong(key, value as Long)
            Float::class -> editor.putFloat(key, value as Float)
            // Doubles are kept as floats
            Double::class -> editor.putFloat(key, (value as Double).toFloat())
            String::class -> editor.putString(key, value as String)
            else -> throw UnsupportedOperationException("Cannot put value of type ${T::class} to Preferences.")
        }
        // apply updates the in-memory map at once and writes to disk in the background, so a get
        // right after put already sees the new value.
        editor.apply()
    }

    var restaurantId: String
        get() = get(PREF_RESTAURANT_ID, "")
        set(value) {
            put(PREF_RESTAURANT_ID, value)
        }

    var confirmationMessage: String
        get() = get(PREF_CONFIRMATION_MESSAGE, "")
        set(value) {
            put(PREF_CONFIRMATION_MESSAGE, value)
        }

    var attachConfirmationMessage: Boolean
        get() = get(PREF_ATTACH_CONFIRMATION_MESSAGE, false)
        set(value) {
            put(PREF_ATTACH_CONFIRMATION_MESSAGE, value)
        }

    /**
     * Stored under the auth token key even though the property is named authCode.
     */
    var authCode: String
        get() = get(PREF_AUTH_TOKEN, "")
        set(value) {
            // The invalidation runs while the old token is still stored, because put only happens
            // on the next line.
            SqsService.invalidatePollingSettings()
            put(PREF_AUTH_TOKEN, value)
        }

    var referralCode: String
        get() = get(PREF_REFERRAL_CODE, "")
        set(value) {
            put(PREF_REFERRAL_CODE, value)
        }

    var useTestEnvironment: Boolean
        get() = get(PREF_USE_TEST_ENVIRONMENT, false)
        set(value) {
            put(PREF_USE_TEST_ENVIRONMENT, value)
        }

    /**
     * Returns the path segment "test" or "prod"; because useTestEnvironment defaults to false, a
     * fresh install gets "prod".
     */
    val environmentUrlPath: String
        get() = if (useTestEnvironment) "test" else "prod"

    var showDebugMessages: Boolean
        get() = get(PREF_SHOW_DEBUG_MESSAGES, false)
        set(value) {
            put(PREF_SHOW_DEBUG_MESSAGES, value)
        }

    /**
     * Of all the boolean settings, only this one defaults to true, so notifications show until
     * they are turned off.
     */
    var showNotification: Boolean
        get() = get(PREF_SHOW_NOTIFICATION, true)
        set(value) {
            put(PREF_SHOW_NOTIFICATION, value)
        }

    var displayItemsPrice: Boolean
        get() = get(PREF_SHOW_ITEM_PRICES, false)
        set(value) {
            put(PREF_SHOW_ITEM_PRICES, value)
        }

    var sqsEnabled: Boolean
        get() = get(PREF_SQS_ENABLED, false)
        set(value) {
            SqsService.invalidatePollingSettings()
            put(PREF_SQS_ENABLED, value)
        }

    var lanrenoConnected: Boolean
        get() = get(PREF_LANRENO_CONNECTED, false)
        set(value) {
            put(PREF_LANRENO_CONNECTED, value)
        }

    /**
     * Reads 0 until a keep-alive time has been stored.
     */
    var lastKeepAliveSentMillis: Long
        get() = get(PREF_LAST_KEEP_ALIVE_SENT_MILLIS, 0L)
        set(value) {
            put(PREF_LAST_KEEP_ALIVE_SENT_MILLIS, value)
        }

    /**
     * The lazy delegate opens the file once, on first use, and reuses the same handle for every
     * later get and put.
     */
    private val preferences: SharedPreferences by lazy {
        appContext.getSharedPreferences(appContext.packageName + "_preferences", Context.MODE_PRIVATE)
    }
}
