/*
 * Left-pads a string with zeros to six characters, so "42" becomes "000042"; longer strings are
 * unchanged.
 */
package rede.smartrede.sdk

object StringUtils {
    @JvmStatic
    fun String.padStart(): String = padStart(6, '0')
}
