/*
 * Formats prices as Czech koruna in the device locale, with at most two decimals rounded half up,
 * so 12.345 shows as 12.35.
 */
package com.lanreno.orders.terminal.util

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.NumberFormat
import java.util.Currency

object PriceHelper {
    private val priceFormat: NumberFormat by lazy {
        NumberFormat.getCurrencyInstance().apply {
            currency = Currency.getInstance("CZK")
            maximumFractionDigits = 2
            roundingMode = RoundingMode.HALF_UP
        }
    }

    fun formatPrice(price: BigDecimal): String {
        return priceFormat.format(price)
    }
}
