/*
 * An exception with a message and an optional underlying cause, which defaults to null.
 */
package rede.smartrede.commons.exception

class PrinterException(
    message: String,
    throwable: Throwable? = null
) : Exception(message, throwable)
