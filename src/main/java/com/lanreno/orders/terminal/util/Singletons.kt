/*
 * Holds process-wide singletons, each built lazily on first access from the App instance: the
 * package manager, the Room database, the DAOs and order repository drawn from it, the JSON
 * settings and the HTTP client. Because each is lazy, declaration order does not matter, but
 * App.instance must be set before any of them is first read.
 */
package com.lanreno.orders.terminal.util

import android.content.pm.PackageManager

import androidx.room.Room

import com.bugsnag.android.okhttp.BugsnagOkHttpPlugin
import com.lanreno.orders.terminal.App
import com.lanreno.orders.terminal.data.AppDatabase
import com.lanreno.orders.terminal.data.dao.MessageDao
import com.lanreno.orders.terminal.data.dao.OrderDao
import com.lanreno.orders.terminal.data.migrations
import com.lanreno.orders.terminal.data.repository.OrderRepository

import java.util.concurrent.TimeUnit

import kotlinx.serialization.json.Json

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

val appContext: App
    get() = App.instance

val packageManager: PackageManager by lazy { appContext.packageManager }

/**
 * Registering the migrations lets an existing database file be upgraded when the schema changes.
 */
val db: AppDatabase by lazy {
    Room.databaseBuilder(appContext, AppDatabase::class.java, "delivery.db")
        .addMigrations(*migrations)
        .build()
}

val json: Json by lazy {
    // encodeDefaults keeps what the old stable configuration wrote: default values are sent.
    Json {
        encodeDefaults = true
        // Unknown fields in incoming JSON are skipped instead of failing decoding.
        ignoreUnknownKeys = true
    }
}

val messageDao: MessageDao by lazy { db.messageDao() }

val okHttpClient: OkHttpClient by lazy {
    val loggingInterceptor = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.BODY
    }
    // Full request and response bodies are logged, reads time out after 40 seconds, and the
    // Bugsnag plugin receives the call events.
    val builder = OkHttpClient.Builder()
        .apply { interceptors().add(loggingInterceptor) }
        .readTimeout(40L, TimeUnit.SECONDS)
        .eventListener(bugsnagOkHttpPlugin)

    builder.build()
}

val orderDao: OrderDao by lazy { db.orderDao() }

val orderRepository: OrderRepository by lazy { OrderRepository(orderDao) }

val bugsnagOkHttpPlugin: BugsnagOkHttpPlugin by lazy { BugsnagOkHttpPlugin() }
