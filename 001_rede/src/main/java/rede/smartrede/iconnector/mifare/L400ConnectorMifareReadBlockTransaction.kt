package rede.smartrede.iconnector.mifare

import br.com.mibeza.api.mifare.Mifare

/**
 * Passes straight through to the device API and returns its integer result unchanged; data is
 * handed on as is.
 */
internal suspend fun Mifare.readBlockTransaction(
    sector: Byte,
    block: Byte,
    data: ByteArray
): Int {
    return readBlock(sector, block, data)
}
