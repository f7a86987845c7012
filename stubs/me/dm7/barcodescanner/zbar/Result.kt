// Stand-in for the camera barcode scanner library's decoded result (me.dm7.barcodescanner.zbar.Result):
// the decoded text and its format.
package me.dm7.barcodescanner.zbar

class Result(
    val contents: String?,
    val barcodeFormat: BarcodeFormat?
)
