/*
 * Holds the details of a detected card as mutable fields and builds them from nullable reader
 * output. The factory replaces every missing value with 0 or an empty list, so the fields
 * themselves are never null.
 */
package rede.smartrede.commons.mifare

data class MifareCardInfo(
    var category: Int, // number of card respond
    var cardType: Int, // card type
    var cardChannel: Int, // logic channel
    var serialNumber: List<Byte>, //  card number
    var attribute: List<Byte> //card attribute bytes
) {

    companion object {
        /**
         * Each null number becomes 0 and each null array becomes an empty list. Each non-null
         * array is copied into a new List through toList, so later changes to the caller's array
         * do not reach this object.
         */
        fun fromCardReaderInfo(
            category: Int? = null,
            cardType: Int? = null,
            cardChannel: Int? = null,
            serialNumber: ByteArray? = null,
            attribute: ByteArray? = null,
        ) =
            MifareCardInfo(
                category = category ?: 0,
                cardType = cardType ?: 0,
                cardChannel = cardChannel ?: 0,
                serialNumber = serialNumber?.toList() ?: listOf(),
                attribute = attribute?.toList() ?: listOf(),
            )
    }

}
