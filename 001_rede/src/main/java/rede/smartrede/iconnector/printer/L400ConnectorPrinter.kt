/*
 * Adapts the device printer module to the SDK printer contract. Every public print method runs its
 * printer calls through doPrint. Inside sdkState.tryIdleToBusy, doPrint checks for paper, sets the
 * speed and hands the command to PrinterHelper with a main-looper Handler. This instance is the
 * PrinterCallback of each printer call, so onError and onComplete relay outcomes to the
 * IPrinterCallback given to setPrinterCallback. Failures go to that callback when one is set and
 * are thrown otherwise.
 */
package rede.smartrede.iconnector.printer

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.annotation.VisibleForTesting

import br.com.mibeza.printermodule.Printer
import br.com.mibeza.printermodule.PrinterCallback

import kotlinx.coroutines.runBlocking

import rede.smartrede.commons.callback.IPrinterCallback
import rede.smartrede.commons.contract.IConnectorPrinter
import rede.smartrede.commons.di.annotations.Inject
import rede.smartrede.commons.exception.InvalidSdkStateException
import rede.smartrede.commons.exception.PrinterError
import rede.smartrede.commons.exception.PrinterException
import rede.smartrede.commons.state.RedeSdkState

class L400ConnectorPrinter @Inject constructor(
    private val printer: Printer,
    private val sdkState: RedeSdkState
) : IConnectorPrinter, PrinterCallback {

    /**
     * Null until setPrinterCallback is called. While it is null, doPrint rethrows failures instead
     * of reporting them, and printer outcomes notify no one.
     */
    @VisibleForTesting
    internal var printerCallback: IPrinterCallback? = null
    private val tag: String = this::class.java.simpleName

    override fun setPrinterCallback(callback: IPrinterCallback) {
        printerCallback = callback
    }

    /**
     * The bitmap and the SPACE_AFTER_PRINT (4) line feed run as one command, so they share a
     * single paper check and state transition.
     */
    override fun printBitmap(bitmap: Bitmap) {
        doPrint {
            printer.printBitmap(bitmap, this)
            printer.printWrapPaper(SPACE_AFTER_PRINT, this)
        }
    }

    @Throws(PrinterException::class)
    override fun printBlankLines(numberLines: Int) {
        doPrint {
            printer.printWrapPaper(numberLines, this)
        }
    }

    /**
     * Each row gets its own doPrint, so paper and state are checked per row. An empty list prints
     * nothing and leaves the state untouched.
     */
    override fun printArrayTextWithAttributes(printContent: List<Pair<Array<String>, List<Map<String, Int>>>>) {
        printContent.forEach {
            doPrint {
                printer.printColumnsTextWithAttributes(
                    it.first,
                    it.second,
                    this
                )
            }
        }
    }

    override fun printBitmapWithAttributes(bitmap: Bitmap, attributes: Map<String, Int>) {
        doPrint { printer.printBitmapWithAttributes(bitmap, attributes, this) }
    }

    override fun printBarCode(
        content: String,
        align: Int,
        width: Int,
        height: Int,
        showContent: Boolean
    ) = doPrint {
        printer.printBarCode(content, align, width, height, showContent, this)
    }

    override fun printQRCode(content: String, align: Int, size: Int) =
        doPrint {
            printer.printQRCode(content, align, size, this)
        }

    @VisibleForTesting
    @Throws(PrinterException::class, InvalidSdkStateException::class)
    internal fun doPrint(command: () -> Unit) {
        // runBlocking holds the calling thread until the state block finishes.
        runBlocking {
            sdkState.tryIdleToBusy {
                try {
                    checkPrinterHasPaperAndSetSpeed()
                    PrinterHelper.wrapPrinterCall(printer, command, initPrinterHandler(), printerCallback)
                } catch (throwable: Throwable) {
                    sdkState.setIdle()
                    // With a callback set, the error is reported and swallowed. Without one, it
                    // propagates past the setIdle after runBlocking, which the setIdle just above
                    // already covers.
                    printerCallback?.onError(takeErrorMessage(throwable.message))
                        ?: throw throwable
                }
            }
        }
        // Reached on success and after reported errors, so a reported error sets the state idle
        // twice.
        sdkState.setIdle()
    }

    @VisibleForTesting
    @Throws(PrinterException::class)
    internal fun checkPrinterHasPaperAndSetSpeed() {
        // A ready printer without paper stops the print, and doPrint reports it. A printer still
        // binding also answers no paper: with a callback set, execution continues to
        // setPrinterSpeed and to PrinterHelper, which waits for it.
        if (!printer.hasPaper(this@L400ConnectorPrinter)) {
            val message = PrinterError.PRINTER_OUT_OF_PAPER.message
            Log.e(tag, message)
            sdkState.setIdle()
            if (printer.isReady) throw PrinterException(message)
            printerCallback?.onError(message) ?: throw PrinterException(message)
        }
        printer.setPrinterSpeed(PRINTER_SPEED, this)
    }

    @VisibleForTesting
    internal fun initPrinterHandler(): Handler {
        return Handler(Looper.getMainLooper())
    }

    /**
     * A missing message becomes DEFAULT_ERROR_MSG, and the state goes idle even when no callback
     * is set.
     */
    override fun onError(err: Int, msg: String?) {
        val message = takeErrorMessage(msg)
        Log.e(tag, message)
        sdkState.setIdle()
        printerCallback?.onError(message)
    }

    override fun onRealLength(cur: Double, total: Double) {
        //not in use
    }

    /**
     * Only forwards completion; the SDK state is not changed here.
     */
    override fun onComplete() {
        Log.d(tag, "Command print completed")
        printerCallback?.onCompleted()
    }

    private fun takeErrorMessage(message: String?): String {
        // Null and empty messages both fall back to DEFAULT_ERROR_MSG.
        return if (message.isNullOrEmpty()) DEFAULT_ERROR_MSG else message
    }

}
