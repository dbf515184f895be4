/*
 * Forwards a sector's restoreBlock from sourceBlock to destinationBlock to the device API,
 * returning its integer result unchanged.
 */
package rede.smartrede.iconnector.mifare

import br.com.mibeza.api.mifare.Mifare

internal suspend fun Mifare.restoreBlockTransaction(
    sector: Byte,
    sourceBlock: Byte,
    destinationBlock: Byte
): Int {
    return restoreBlock(sector, sourceBlock, destinationBlock)
}
