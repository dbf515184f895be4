/*
 * Listener told either that printing completed or that it failed, with an error message.
 */
package rede.smartrede.commons.callback

interface IPrinterCallback {

    fun onCompleted()

    /**
     *   Error on printer.
     */
    fun onError(errorMessage: String)
}
