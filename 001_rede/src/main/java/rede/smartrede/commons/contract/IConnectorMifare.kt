/*
 * Declares what a MIFARE card connector must offer: detecting, activating and powering off cards,
 * authenticating a sector with a key, and reading, writing, incrementing, decrementing, backing up
 * and restoring blocks. Each operation except cancelDetection reports its outcome through a
 * MifareResult callback.
 */
package rede.smartrede.commons.contract

import rede.smartrede.commons.mifare.MifareKeyType
import rede.smartrede.commons.mifare.MifareResult

interface IConnectorMifare {
    fun activateCard(callback: (MifareResult) -> Unit)
    fun powerOff(callback: (MifareResult) -> Unit)
    fun authenticateSector(type: MifareKeyType, data: ByteArray, sector: Byte, callback: (MifareResult) -> Unit)
    fun detectCards(callback: (MifareResult) -> Unit)
    /**
     * Takes no callback, so cancelling yields no MifareResult.
     */
    fun cancelDetection()
    fun incrementValue(sector: Byte, block: Byte, value: Byte, callback: (MifareResult) -> Unit)
    fun decrementValue(sector: Byte, block: Byte, value: Byte, callback: (MifareResult) -> Unit)
    fun readBlock(sector: Byte, block: Byte, callback: (MifareResult) -> Unit)
    fun writeBlock(sector: Byte, block: Byte, data: ByteArray, callback: (MifareResult) -> Unit)
    fun backupBlock(sector: Byte, sourceBlock: Byte, destinationBlock: Byte, callback: (MifareResult) -> Unit)
    fun restoreBlock(sector: Byte, sourceBlock: Byte, destinationBlock: Byte, callback: (MifareResult) -> Unit)
}
