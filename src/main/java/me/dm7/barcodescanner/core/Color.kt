package me.dm7.barcodescanner.core

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat

fun inferThemeIsLight(context: Context): Boolean {
    val attr: Int? = android.R.attr.textColorPrimary
    val textColor = if (attr != null) {
        val typedArray = context.theme.obtainStyledAttributes(intArrayOf(attr))
        try {
            typedArray.getColor(0, 0)
        } finally {
            typedArray.recycle()
        }
    } else {
        ContextCompat.getColor(context, 0)
    }

    // Zero is the default when the attribute doesn't resolve; such themes count as dark.
    if (textColor == 0) return false

    // Weighted 0..1 brightness; black text gives 0, so light.
    val luminance = (0.114 * Color.blue(textColor) + (0.587 * Color.green(textColor) + 0.299 * Color.red(textColor))) / 255
    // Dark primary text means the theme itself is light
    val isLight = 1 - luminance >= 0.5

    return isLight
}

/// Turns an array into an Iterator so it can be used in a for loop
fun <T> iterator(array: Array<T>): Iterator<T> = array.iterator()
