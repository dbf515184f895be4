/*
 * Declares access to device identifiers (SIM card serial number, IMEI and device serial number)
 * and to opening the camera, which reports through an ICameraCallback; each member may throw
 * InvalidSdkStateException.
 */
package rede.smartrede.commons.contract

import androidx.appcompat.app.AppCompatActivity
import rede.smartrede.commons.callback.ICameraCallback
import rede.smartrede.commons.exception.InvalidSdkStateException

interface IConnectorSystem {
    @get:Throws(InvalidSdkStateException::class)
    val simCardSerialNumber: String
    @get:Throws(InvalidSdkStateException::class)
    val iMEI: String
    @get:Throws(InvalidSdkStateException::class)
    val serialNumber: String
    @Throws(InvalidSdkStateException::class)
    fun openCamera(appCompatActivity: AppCompatActivity, cameraCallback: ICameraCallback)
}
