package rede.smartrede.iconnector.mifare

import br.com.mibeza.api.mifare.Mifare

/**
 * Passes straight through to writeBlock and returns its integer result unchanged.
 */
internal suspend fun Mifare.writeBlockTransaction(
    sector: Byte,
    block: Byte,
    data: ByteArray
): Int {
    return writeBlock(sector, block, data)
}
