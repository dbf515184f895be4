/*
 * Fixed printer failure reasons, each holding a readable message text.
 */
package rede.smartrede.commons.exception

enum class PrinterError(
    val message: String
) {
    PRINTER_CALLBACK_NOT_SET("First must be set PrinterCallback"),
    PRINTER_NOT_READY("Printer not ready"),
    PRINTER_OUT_OF_PAPER("Printer out of paper")
}
