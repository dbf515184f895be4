/*
 * Maps card-reader status codes to fixed constants, each with a readable message, and resolves raw
 * codes back to constants. Most codes are positive hex values and a smaller group is negative.
 * UNKNOWN has a null code and is the catch-all. The companion turns a raw code into a constant and
 * formats a constant as "code: message" for display.
 */
package rede.smartrede.commons.exception

enum class MifareException(
    val code: Int?,
    val message: String
) {
    PARAM(0xf447, "Parameter Exception"),
    NO_OPEN(0xf446, "Parameter Exception"),
    NOT_ACTIVATED(0xf445, "Card Not Activated Exception"),
    MULTI_CARD(0xf444, "Multiple Cards Exception"),
    TIMEOUT(0xf443, "Time Out Exception"),
    PROTOCOL(0xf442, "Protocol Exception"),
    TRANSMIT(0xf441, "Communication Transmission Exception"),
    AUTHENTICATION(0xf440, "M1 Card Authentication Exception"),
    NO_AUTHENTICATED(0xf43f, "Sector Not Authenticated Exception"),
    INVALID_VALUE(0xf43e, "Invalid Value Exception"),
    INVALID_STATUS(0xf43c, "Invalid Status Exception"),
    OVERFLOW(0xf43b, "Value or Parameter Overflow Exception"),
    FAILED(0xf43a, "DES Fire Card Should Answer Data Failed Exception"),
    COLL(0xf439, "COLL Exception"),
    FIFO(0xf43b, "FIFO Exception"),
    CRC(0xf438, "Cyclic Redundancy Check Exception"),
    FRAMING(0xf437, "Framing Exception"),
    PARITY(0xf436, "Parity Bit Exception"),
    DES_VAL(0xf435, "Inconsistent DES Fire Card Response or Data DES Operation Result Exception"),
    NOT_ALLOWED(
        0xf434,
        "The Operation is Not Allowed. Currently Selected File is Not a Record File or the read record cannot be executed.  Exception"
    ),
    CHIP_ABNORMAL(0xf433, "Operating Interface chip does Not Exist or Abnormal Exception"),
    DET_INVALID_PARAM(0xf3e4, "Invalid Parameter for Detection Exception"),
    DET_NO_POWER(0xf37e, "No Power in RF Exception"),
    DET_NO_CARD(0xf37d, "No Card Detected Exception"),
    DET_MULTIPLE_CARDS(0xf37c, "Multiple Cards Detected Exception"),
    DET_ACTIVATION(0xf37b, "Detection Activation Exception"),
    DET_PROTOCOL(0xf37a, "Detection Protocol Exception"),
    CMD_INVALID_PARAM(0xf31b, "Command Invalid Param Exception"),
    CMD_NO_POWER(0xf31a, "No Power to Execute Command Exception"),
    CMD_NO_CARD(0xf319, "No Card to Execute Command Exception"),
    CMD_TX(0xf318, "Transmit Command Exception"),
    CMD_PROTOCOL(0xf317, "Protocol in Command Exception"),
    PHILIPS_NACK(0xff38, "Negative Acknowledgement Exception"),
    PHILIPS_COMM(0xff37, "Authentication Exception"),
    PHILIPS_AUTHENTICATION(0xff36, "Authentication Exception"),
    PHILIPS_CRC(0xff35, "Cyclic Redundancy Check Exception"),
    PHILIPS_REJECT(0xff34, "Card Reject Exception"),
    /**
     * The codes from here down are negative, so their formatted text starts with a minus sign; for
     * example, -0x3c prints as -60.
     */
    DETECT_TIME_OUT(-0x3c, "Detect Card Time Out Exception"),
    WRONG_CARD_TYPE(-0x3d, "Wrong Card Type Exception"),
    INVALID_KEY(-0x3e, "Invalid Key Exception"),
    NOT_AUTHENTICATED(-0x3f, "Not Authenticated Exception"),
    INVALID_SECTOR_NUMBER(-0x40, "Invalid Sector Number Exception"),
    INVALID_BLOCK_NUMBER(-0x41, "Invalid Block Number Exception"),
    INVALID_BLOCK_FORMAT(-0x42, "Invalid Block Number Exception"),
    MULTI_CARD_DETECTED(-0x43, "Multi Card Detected Exception"),
    OPERATION_FAIL(-0x01, "Fail to execute operation Exception"),
    UNKNOWN(null, "Unknown Exception");

    companion object {
        /**
         * Scans the constants in declaration order and returns the first whose code equals the
         * argument, so two constants with the same code resolve to the earlier one. A code that no
         * constant has falls back to UNKNOWN. A null or omitted argument matches UNKNOWN itself,
         * since its code is null. For example, fromCode(-0x3c) gives DETECT_TIME_OUT.
         */
        fun fromCode(code: Int? = null) =
            values().find { it.code == code } ?: UNKNOWN

        /**
         * Prints the code in decimal, not hex. PARAM gives "62535: Parameter Exception", and
         * UNKNOWN has no code prefix, giving just "Unknown Exception". Because this is an
         * extension declared inside the companion, callers need the companion in scope, for
         * example through an import.
         */
        fun MifareException.messageWithCode() = "${code?.let { "$it: " } ?: ""}$message"
    }
}
