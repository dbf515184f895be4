/*
 * Runs a suspending transaction on the connector's Mifare object, then reports through
 * connector.mainScopeLaunch: a result of 0 becomes Success, and any other code becomes an Error
 * built by MifareException.fromCode.
 */
package rede.smartrede.iconnector.mifare

import br.com.mibeza.api.mifare.Mifare
import rede.smartrede.commons.exception.MifareException
import rede.smartrede.commons.mifare.MifareResult

internal class TransactionRunner(private val transaction: suspend Mifare.() -> Int, private val connector: L400ConnectorMifare, private val callback: (MifareResult) -> Unit) {
  suspend fun run() {
    // The transaction finishes in the calling coroutine before the callback is dispatched.
    val transactionResult = connector.mifare.transaction()
    connector.mainScopeLaunch {
      callback(
        if (transactionResult == 0) MifareResult.Success()
        else MifareResult.Error(MifareException.fromCode(transactionResult))
      )
    }
  }
}
