/*
 * Constants L400ConnectorPrinter uses for the paper feed after bitmaps, print speed and fallback
 * error text.
 */
@file:JvmName("L400ConnectorPrinterKt")

package rede.smartrede.iconnector.printer

import androidx.annotation.VisibleForTesting

@VisibleForTesting
const val SPACE_AFTER_PRINT = 4
@VisibleForTesting
const val PRINTER_SPEED = 6
@VisibleForTesting
const val DEFAULT_ERROR_MSG = "Error during print"
