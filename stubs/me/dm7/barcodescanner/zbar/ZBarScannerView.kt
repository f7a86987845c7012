// Stand-in for the camera barcode scanner view (me.dm7.barcodescanner.zbar.ZBarScannerView): the
// camera is a device and the decoder a native library, neither of which loads here, so this is a
// plain view. Its "camera" is a started/stopped state; a decoded result is handed in by a caller
// through deliverResult, and goes to the registered ResultHandler as a decoded frame would.
package me.dm7.barcodescanner.zbar

import android.content.Context
import android.widget.FrameLayout

class ZBarScannerView(context: Context) : FrameLayout(context) {

    interface ResultHandler {
        fun handleResult(rawResult: Result?)
    }

    private var resultHandler: ResultHandler? = null

    /** Formats to report; null reports every format. */
    private var formats: List<BarcodeFormat>? = null

    var isCameraStarted = false
        private set

    fun setResultHandler(resultHandler: ResultHandler?) {
        this.resultHandler = resultHandler
    }

    fun setFormats(formats: List<BarcodeFormat>) {
        this.formats = formats.toList()
    }

    fun startCamera() {
        isCameraStarted = true
    }

    fun stopCamera() {
        isCameraStarted = false
    }

    /**
     * A decoded result, as the decoder would deliver it: only while the camera runs, only for the
     * formats asked for, and only to a registered handler. Returns whether it was delivered.
     */
    fun deliverResult(result: Result): Boolean {
        val handler = resultHandler ?: return false
        if (!isCameraStarted) return false
        val wanted = formats
        if (wanted != null && result.barcodeFormat !in wanted) return false
        handler.handleResult(result)
        return true
    }
}
