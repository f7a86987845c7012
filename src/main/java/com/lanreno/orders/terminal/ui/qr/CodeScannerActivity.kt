/*
 * Shows a full-screen camera view that decodes only QR codes, returns the first decoded text to
 * the calling activity under EXTRA_QR_CODE, and then closes. The camera runs only between onResume
 * and onPause. Each resume registers this activity as the result handler again before starting the
 * camera. The toolbar's up button goes through onBackPressed, so it leaves without setting a
 * result.
 */
package com.lanreno.orders.terminal.ui.qr

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.lanreno.orders.terminal.R
import me.dm7.barcodescanner.zbar.BarcodeFormat
import me.dm7.barcodescanner.zbar.Result
import me.dm7.barcodescanner.zbar.ZBarScannerView

class CodeScannerActivity : AppCompatActivity(), ZBarScannerView.ResultHandler {

    private lateinit var mScannerView: ZBarScannerView

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_close_white_24dp)
            title = null
        }

        // Limiting the formats to QR codes means other barcode types never reach handleResult.
        mScannerView = ZBarScannerView(this).also {
            it.setFormats(listOf(BarcodeFormat.QRCODE))
        }
        setContentView(mScannerView)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        mScannerView.stopCamera()
    }

    override fun onResume() {
        super.onResume()
        // The handler is set before startCamera so that a decode that happens right after the
        // camera starts still has a receiver.
        mScannerView.setResultHandler(this)
        mScannerView.startCamera()
    }

    override fun handleResult(rawResult: Result?) {
        // A null result finishes with RESULT_CANCELED and no extra, so callers must check the
        // result code before reading EXTRA_QR_CODE.
        if (rawResult == null) {
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }
        setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_QR_CODE, rawResult.contents))
        finish()
    }

    companion object {
        const val EXTRA_QR_CODE = "qr_code"
    }
}
