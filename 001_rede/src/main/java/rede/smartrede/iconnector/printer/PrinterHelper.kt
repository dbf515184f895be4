/*
 * Runs a print call only once the printer reports ready, polling it through a Handler. Each
 * not-ready check increments the shared attemptsToPrint counter and reposts itself after
 * DELAY_TO_PRINTER_IS_READY. When the limit is reached, or when the call runs, the handler's queue
 * is cleared and the counter is reset. Errors come out as PrinterException: they are thrown to the
 * first caller, or passed to the callback when they happen during a delayed retry.
 */
package rede.smartrede.iconnector.printer

import android.os.Handler
import android.util.Log
import androidx.annotation.VisibleForTesting
import br.com.mibeza.printermodule.Printer
import rede.smartrede.commons.callback.IPrinterCallback
import rede.smartrede.commons.exception.PrinterError
import rede.smartrede.commons.exception.PrinterException

object PrinterHelper {

    private val tag = this.javaClass.simpleName

    @Throws(PrinterException::class)
    fun wrapPrinterCall(printer: Printer, call: () -> Unit, handler: Handler, printerCallback: IPrinterCallback?) {
        try {
            // A missing callback fails at once, before any retry is posted, because delayed
            // retries can only report through it.
            printerCallback ?: throw PrinterException(PrinterError.PRINTER_CALLBACK_NOT_SET.message)

            // While the printer is not ready, retry later until the attempts run out
            if (attemptsToPrint < MAX_ATTEMPTS_TO_PRINT && !printer.isReady) {
                // With a limit of 3 and a 1000 ms delay, a printer that never gets ready is
                // checked at 0, 1, 2 and 3 s. The fourth check finds the counter at 3 and fails.
                attemptsToPrint++
                runWrapPrinterCallDelayed(handler, printer, call, printerCallback)
            } else if (attemptsToPrint == MAX_ATTEMPTS_TO_PRINT) {
                // Passing null removes every pending callback and message on this handler, not
                // only print retries.
                removeAllCallbacksFromHandler(handler)
                // The counter is global, so it is reset here to give the next print a full set of
                // attempts.
                attemptsToPrint = 0
                throw PrinterException(PrinterError.PRINTER_NOT_READY.message)
            } else {
                removeAllCallbacksFromHandler(handler)
                attemptsToPrint = 0
                call()
            }
        } catch (throwable: Throwable) {

            Log.e(tag, throwable.message ?: "", throwable)

            // Any Throwable, including the call's own errors and the PrinterExceptions above, is
            // rethrown as a new PrinterException that keeps only the message.
            throw PrinterException(throwable.message ?: "")
        }
    }

    @VisibleForTesting
    internal fun removeAllCallbacksFromHandler(handler: Handler) {
        handler.removeCallbacksAndMessages(null)
    }

    @VisibleForTesting
    internal fun runWrapPrinterCallDelayed(handler: Handler, printer: Printer, call: () -> Unit, printerCallback: IPrinterCallback) {
        // A delayed retry runs on the handler's thread, where no caller can catch a
        // PrinterException, so it goes to the callback.
        handler.postDelayed({
            try {
                wrapPrinterCall(printer, call, handler, printerCallback)
            } catch (exception: PrinterException) {
                printerCallback.onError(exception.message ?: "")
            }
        }, DELAY_TO_PRINTER_IS_READY)
    }
}
