/*
 * Maps the SDK's Mifare key type A or B to the matching MifareTypes constant.
 */
package rede.smartrede.iconnector.mifare

import br.com.mibeza.api.mifare.MifareTypes

import rede.smartrede.commons.mifare.MifareKeyType

internal fun MifareKeyType.toMifareObject() = when(this) {
    MifareKeyType.A -> MifareTypes.TypeA
    MifareKeyType.B -> MifareTypes.TypeB
}
