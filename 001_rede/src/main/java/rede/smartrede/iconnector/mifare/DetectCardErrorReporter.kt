/*
 * Wraps a stored error code as a MifareException inside an Error result and passes it to the
 * callback.
 */
package rede.smartrede.iconnector.mifare

import rede.smartrede.commons.exception.MifareException
import rede.smartrede.commons.mifare.MifareResult

internal class DetectCardErrorReporter(private val callback: (MifareResult) -> Unit, private val errorCode: Int) {
  fun report() {
    callback(MifareResult.Error(exception = MifareException.fromCode(errorCode)))
  }
}
