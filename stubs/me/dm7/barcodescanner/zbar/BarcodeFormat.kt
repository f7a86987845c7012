// Stand-in for the camera barcode scanner library's format list (me.dm7.barcodescanner.zbar.BarcodeFormat):
// only the format the app asks for.
package me.dm7.barcodescanner.zbar

enum class BarcodeFormat {
    QRCODE
}
