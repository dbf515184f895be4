/*
 * Holds sector, block and value bytes and applies incrementValue to a receiving Mifare, returning
 * its Int result.
 */
package rede.smartrede.iconnector.mifare

import br.com.mibeza.api.mifare.Mifare

internal class IncrementValueAction(
  private val sector: Byte,
  private val block: Byte,
  private val value: Byte,
) {
  /**
   * Because run is a member extension, callers need this action in scope, e.g. with(action) {
   * mifare.run() }.
   */
  fun Mifare.run(): Int =
    incrementValue(sector, block, value)
}
