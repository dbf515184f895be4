/*
 * Starts card detection, handing the reader a detect callback that the connector builds from the
 * given callback.
 */
package rede.smartrede.iconnector.mifare

import rede.smartrede.commons.mifare.MifareResult

internal class DetectCardsRunner(private val connector: L400ConnectorMifare, private val callback: (MifareResult) -> Unit) {
  fun run() {
    connector.mifare.detectCards(connector.getMifareDetectCardCallback(callback))
  }
}
