/*
 * Adapts a result callback: any Success is replaced by one carrying the stored data, and an Error
 * is re-wrapped with the same exception.
 */
package rede.smartrede.iconnector.mifare

import rede.smartrede.commons.mifare.MifareResult

@Suppress("ReturnCount")
internal class InternalCallback(
  private val callback: (MifareResult) -> Unit,
  private val data: ByteArray,
) : (MifareResult) -> Unit {
  override fun invoke(result: MifareResult) {
    if (result is MifareResult.Success) {
      // The incoming Success payload is discarded, so only the data given at construction reaches
      // the callback.
      return callback(MifareResult.Success(data = data))
    }

    if (result is MifareResult.Error) {
      return callback(MifareResult.Error(exception = result.exception))
    }
  }
}
