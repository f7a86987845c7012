/*
 * Formats dates for display: day headers say today or tomorrow, or fall back to the locale date,
 * and note timestamps drop the date when it is today. The formats are built lazily, once, and then
 * shared. Day checks compare against a fresh current calendar.
 */
package com.lanreno.orders.terminal.extensions

import com.lanreno.orders.terminal.R
import com.lanreno.orders.terminal.util.appContext
import android.text.format.DateFormat as AndroidDateFormat
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

val displayTimeFormat: SimpleDateFormat by lazy { SimpleDateFormat("H:mm", Locale.US) }
val dateOnlyFormat: DateFormat by lazy { AndroidDateFormat.getDateFormat(appContext) }
val displayDateTimeFormat: SimpleDateFormat by lazy { SimpleDateFormat("d.M. H:mm", Locale.US) }

/**
 * This is a getter, so every read gives a new Calendar set to the current moment, and callers may
 * change it.
 */
val now: Calendar get() = Calendar.getInstance()

fun Date.format(format: SimpleDateFormat): String = format.format(this)

fun Date.formatDisplayDateTime(): String = displayDateTimeFormat.format(this)

fun Calendar.formatDisplayTime(): String = displayTimeFormat.format(this.time)

/**
 * Same year and day of year, so the last day of a year is followed by the first of the next.
 */
private fun Calendar.isSameDay(other: Calendar) =
    get(Calendar.YEAR) == other[Calendar.YEAR] && get(Calendar.DAY_OF_YEAR) == other[Calendar.DAY_OF_YEAR]

fun Calendar.formatReadableDay(): String {
    return when {
        isSameDay(now) -> appContext.getString(R.string.order_list_title_pickup_today)
        // The day is added to a fresh copy, so this checks tomorrow; 31 December moves to 1
        // January of the next year, and the year check still matches.
        isSameDay(now.apply { add(Calendar.DAY_OF_YEAR, 1) }) -> appContext.getString(R.string.order_list_title_pickup_tomorrow)
        else -> dateOnlyFormat.format(this.time)
    }
}

fun Calendar.formatReadableDayAndTimeForLanrenoNote(): String {
    // Today gives only the time, such as 9:05; other days get 3.4. 9:05.
    return if (isSameDay(now))
        displayTimeFormat.format(this.time)
    else
        displayDateTimeFormat.format(this.time)
}

fun Calendar.format(format: SimpleDateFormat): String {
    return format.format(this.time)
}
