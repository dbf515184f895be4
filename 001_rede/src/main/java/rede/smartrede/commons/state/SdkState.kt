/*
 * Lists the two values that RedeSdkState moves between.
 */
package rede.smartrede.commons.state

enum class SdkState { BUSY, IDLE }
