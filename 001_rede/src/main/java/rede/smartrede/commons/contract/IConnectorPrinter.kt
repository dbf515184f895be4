/*
 * Declares the printing contract for bitmaps, blank lines, attributed text, bar codes and QR
 * codes. Each print method may throw PrinterException or InvalidSdkStateException, and none takes
 * a callback; a single IPrinterCallback is registered separately through setPrinterCallback.
 */
package rede.smartrede.commons.contract

import android.graphics.Bitmap
import rede.smartrede.commons.callback.IPrinterCallback
import rede.smartrede.commons.exception.InvalidSdkStateException
import rede.smartrede.commons.exception.PrinterException

interface IConnectorPrinter {
    fun setPrinterCallback(callback: IPrinterCallback)
    @Throws(PrinterException::class, InvalidSdkStateException::class)
    fun printBitmap(bitmap: Bitmap)
    @Throws(PrinterException::class, InvalidSdkStateException::class)
    fun printBlankLines(numberLines: Int)
    @Throws(PrinterException::class, InvalidSdkStateException::class)
    fun printArrayTextWithAttributes(printContent: List<Pair<Array<String>, List<Map<String, Int>>>>)
    @Throws(PrinterException::class, InvalidSdkStateException::class)
    fun printBitmapWithAttributes(bitmap: Bitmap, attributes: Map<String, Int>)
    @Throws(PrinterException::class, InvalidSdkStateException::class)
    fun printBarCode(content: String, align: Int, width: Int, height: Int, showContent: Boolean)
    @Throws(PrinterException::class, InvalidSdkStateException::class)
    fun printQRCode(content: String, align: Int, size: Int)
}
