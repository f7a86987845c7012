/*
 * Wraps common Android view wiring in Kotlin extension functions: text access and change callbacks
 * for a TextInputLayout through its inner EditText, click, long-click and checked-change listeners
 * reduced to plain lambdas, layout inflation into a ViewGroup, and two click filters. onMultiClick
 * keeps its own counter for each view it is attached to, while setDebouncingClickListener defers
 * to the shared DoubleClickHelper, so views with the same id share one debounce timer.
 */
package com.lanreno.orders.terminal.extensions

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.view.isVisible
import com.lanreno.orders.terminal.helper.DoubleClickHelper
import com.google.android.material.textfield.TextInputLayout
import java.util.concurrent.atomic.AtomicInteger

/**
 * Only the final text is reported; a null Editable is skipped, and nothing is registered when the
 * layout has no EditText.
 */
fun TextInputLayout.afterTextChanged(callback: (CharSequence) -> Unit) {
    editText?.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            s?.let {
                callback(it.toString())
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })
}

fun TextInputLayout.getText(): CharSequence? = editText?.text?.toString()

fun TextInputLayout.isTextEmpty() = getText().isNullOrEmpty()

fun TextInputLayout.isTextBlank() = getText().isNullOrBlank()

fun TextInputLayout.setText(value: CharSequence?) {
    editText?.setText(value)
}

fun TextView.setTextOrHide(text: CharSequence?) {
    this.text = text
    // Text made only of spaces also hides the view, but the text is still assigned first.
    isVisible = !text.isNullOrBlank()
}

fun View.onClick(callback: () -> Unit) {
    setOnClickListener {
        callback()
    }
}

fun View.onLongClick(callback: () -> Boolean) {
    setOnLongClickListener {
        callback()
    }
}

// callback is triggered after n clicks, each following the previous one within delayMillis
fun View.onMultiClick(n: Int, delayMillis: Long, callback: () -> Unit) {
    // Each click cancels the pending reset and posts it again, so with n = 3 and delayMillis =
    // 500, clicks at 0, 400 and 800 ms fire the callback and reset the count to 0, while any gap
    // over 500 ms zeroes the count before the next click.
    val count = AtomicInteger()

    val clearCountCallback = Runnable { count.set(0) }

    val doCallback = {
        handler.removeCallbacks(clearCountCallback)
        callback()
        clearCountCallback.run()
    }

    onClick {
        handler.removeCallbacks(clearCountCallback)

        if (count.incrementAndGet() >= n) {
            doCallback()
            return@onClick
        }
        handler.postDelayed(clearCountCallback, delayMillis)
    }
}

/**
 * attachToRoot defaults to false, so the parent only supplies layout params and the caller adds
 * the returned view itself.
 */
fun ViewGroup.inflate(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View {
    return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
}

fun CompoundButton.onCheckedChanged(callback: (Boolean) -> Unit) {
    setOnCheckedChangeListener { buttonView, isChecked ->
        callback(isChecked)
    }
}

fun View.setDebouncingClickListener(callback: () -> Unit) {
    setOnClickListener { view ->
        if (DoubleClickHelper.checkClick(view)) {
            callback()
        }
    }
}
