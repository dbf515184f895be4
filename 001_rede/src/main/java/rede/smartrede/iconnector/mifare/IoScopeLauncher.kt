/*
 * Stores a suspend block and runs it with the caller's CoroutineScope as its receiver.
 */
package rede.smartrede.iconnector.mifare

import kotlinx.coroutines.CoroutineScope

internal class IoScopeLauncher(private val block: suspend CoroutineScope.() -> Unit) {
  suspend fun CoroutineScope.run() {
    block.invoke(this)
  }
}
