/*
 * Names the two key kinds, A and B, with no attached data.
 */
package rede.smartrede.commons.mifare

enum class MifareKeyType {
    A,
    B
}
