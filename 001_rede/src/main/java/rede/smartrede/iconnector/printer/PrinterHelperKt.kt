/*
 * Retry timing, the attempt limit, and the process-wide attempt counter used by PrinterHelper.
 */
@file:JvmName("PrinterHelperKt")

package rede.smartrede.iconnector.printer

import androidx.annotation.VisibleForTesting

@VisibleForTesting
const val DELAY_TO_PRINTER_IS_READY = 1000L

const val MAX_ATTEMPTS_TO_PRINT = 3

var attemptsToPrint: Int = 0
