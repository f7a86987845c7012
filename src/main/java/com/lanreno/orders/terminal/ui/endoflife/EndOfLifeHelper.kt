/*
 * Reports whether the device clock is past a fixed cutoff instant, built once in the default time
 * zone.
 */
package com.lanreno.orders.terminal.ui.endoflife

import java.util.Calendar
import java.util.Date

object EndOfLifeHelper {

    val endOfLifeDate = Calendar.getInstance().apply {
        set(2023, Calendar.JUNE, 1, 0, 0, 0)
    }.time

    fun isEndOfLife(): Boolean {
        return Date().after(endOfLifeDate)
    }

}
