/*
 * Converts between hex text and bytes for card keys and data.
 */
package rede.smartrede.commons.mifare

object MifareUtils {

    /**
     * Always returns 16 bytes. Unused trailing bytes stay 0. An odd final character is parsed
     * alone, so "A" gives 0x0A. A pair that is not valid hex, such as "1G", becomes -1 (0xFF).
     */
    fun String.parseToHex(): ByteArray {
        val bytes = ByteArray(16)

        // at most 32 hex characters fit into the 16 byte result
        val hexLength = minOf(length, 32)

        for (i in 0 until hexLength step 2) {
            bytes[i / 2] = substring(
                startIndex = i,
                endIndex = minOf(i + 2, hexLength)
            ).toIntOrNull(16)?.toByte() ?: (-1).toByte()
        }

        return bytes
    }

    /**
     * Each byte, negatives included, gives two uppercase hex digits; for example, byte -1 gives
     * "FF".
     */
    fun ByteArray.toHexString(): String {
        return this.joinToString(separator = "") { String.format("%02x", it) }.uppercase()
    }
}
