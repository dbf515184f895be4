/*
 * The outcome of a card operation. Success can carry card info and raw bytes, and Error carries a
 * constant that defaults to UNKNOWN.
 */
package rede.smartrede.commons.mifare

import rede.smartrede.commons.exception.MifareException

sealed class MifareResult {

    class Success(
        val cardInfo: MifareCardInfo? = null,
        val data: ByteArray? = null
    ) : MifareResult()

    class Error(val exception: MifareException = MifareException.UNKNOWN) : MifareResult()

}
