/*
 * Builds card details from the reader info through the connector and passes them to the callback
 * as a Success result.
 */
package rede.smartrede.iconnector.mifare

import br.com.mibeza.api.mifare.CardReaderInfo
import rede.smartrede.commons.mifare.MifareResult

internal class DetectCardSuccessReporter(private val callback: (MifareResult) -> Unit, private val connector: L400ConnectorMifare, private val cardReaderInfo: CardReaderInfo) {
  fun report() {
    callback(MifareResult.Success(connector.getMifareCardInfo(cardReaderInfo)))
  }
}
