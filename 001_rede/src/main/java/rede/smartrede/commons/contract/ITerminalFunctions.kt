/*
 * Gathers the terminal's features into one contract: it exposes the Mifare and printer connectors
 * as properties, repeats the identifier and camera members also declared by IConnectorSystem, and
 * adds startBroadCastService, which takes a Context and reports through an IMerchantDataCallback.
 */
package rede.smartrede.commons.contract

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import rede.smartrede.commons.callback.ICameraCallback
import rede.smartrede.commons.callback.IMerchantDataCallback
import rede.smartrede.commons.exception.EmptyInfoException
import rede.smartrede.commons.exception.InvalidSdkStateException

interface ITerminalFunctions {
    val connectorMifare: IConnectorMifare
    val connectorPrinter: IConnectorPrinter
    @get:Throws(InvalidSdkStateException::class)
    val simCardSerialNumber: String
    @get:Throws(InvalidSdkStateException::class)
    val iMEI: String
    @get:Throws(InvalidSdkStateException::class)
    val serialNumber: String
    @Throws(InvalidSdkStateException::class)
    fun openCamera(appCompatActivity: AppCompatActivity, cameraCallback: ICameraCallback)
    /**
     * Declares EmptyInfoException rather than InvalidSdkStateException.
     */
    @Throws(EmptyInfoException::class)
    fun startBroadCastService(context: Context, callback: IMerchantDataCallback)
}
