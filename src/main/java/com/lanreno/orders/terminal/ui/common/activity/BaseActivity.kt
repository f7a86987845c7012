/*
 * Base activity that, on creation and on each start, checks EndOfLifeHelper and, when it reports
 * end of life, opens EndOfLifeActivity, finishes itself and kills the process.
 */
package com.lanreno.orders.terminal.ui.common.activity

import android.os.Bundle
import android.os.Process
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import com.lanreno.orders.terminal.ui.endoflife.EndOfLifeActivity
import com.lanreno.orders.terminal.ui.endoflife.EndOfLifeHelper

abstract class BaseActivity(@LayoutRes contentLayout: Int = 0) : AppCompatActivity(contentLayout) {

  private fun handleEndOfLife() {
    if (EndOfLifeHelper.isEndOfLife()) {
      startActivity(EndOfLifeActivity.createIntent(this))
      finish()
      Process.killProcess(Process.myPid())
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    handleEndOfLife()
  }

  override fun onStart() {
    super.onStart()
    // Repeated here so an activity returning to the foreground is checked again, not only when it
    // is first created.
    handleEndOfLife()
  }
}
