/*
 * Integer error codes for contactless card work, grouped by source. There are general RF errors,
 * RF detection errors, RF command errors and Philips Mifare errors, all as hex values, and small
 * negative Mifare-level codes. The class holds only constants; callers compare the ints they get
 * back with these fields.
 */
package br.com.mibeza.lib.mifare;

public class MifareError {
    /* Err code */

    /* RF common Err code */
    public static final int RET_RF_ERR_PARAM              = 0xF447;


    public static final int RET_RF_ERR_NO_OPEN            = 0xF446;
    /**
     * The general RF codes count down from 0xF447 to 0xF433. As ints these hex values are
     * positive, for example 0xF447 is 62535, so they never clash with the negative codes at the
     * end.
     */
    public static final int RET_RF_ERR_NOT_ACT            = 0xF445;
    public static final int RET_RF_ERR_MULTI_CARD         = 0xF444;
    public static final int RET_RF_ERR_TIMEOUT            = 0xF443;
    public static final int RET_RF_ERR_PROTOCOL           = 0xF442;
    public static final int RET_RF_ERR_TRANSMIT           = 0xF441;
    public static final int RET_RF_ERR_AUTH               = 0xF440;
    public static final int RET_RF_ERR_NO_AUTH            = 0xF43F;
    public static final int RET_RF_ERR_VAL                = 0xF43E;
    public static final int RET_RF_ERR_STATUS             = 0xF43C;
    public static final int RET_RF_ERR_OVERFLOW           = 0xF43B;
    public static final int RET_RF_ERR_FAILED             = 0xF43A;
    public static final int RET_RF_ERR_COLLERR            = 0xF439;
    public static final int RET_RF_ERR_FIFO               = 0xF438;
    public static final int RET_RF_ERR_CRC                = 0xF437;
    public static final int RET_RF_ERR_FRAMING            = 0xF436;
    public static final int RET_RF_ERR_PARITY             = 0xF435;
    public static final int RET_RF_ERR_DES_VAL            = 0xF434;
    public static final int RET_RF_ERR_NOT_ALLOWED        = 0xF433;
    /**
     * This code lies well below the 0xF433 to 0xF447 run, so a range test over that run would not
     * match it.
     */
    public static final int RET_RF_ERR_CHIP_ABNORMAL      = 0xF3E4;

    /* RF detect Err code*/
    public static final int RET_RF_DET_ERR_INVALID_PARAM  = 0xF37F;
    /**
     * The detection codes run down by one from 0xF37F to 0xF37A.
     */
    public static final int RET_RF_DET_ERR_NO_POWER       = 0xF37E;
    public static final int RET_RF_DET_ERR_NO_CARD        = 0xF37D;
    public static final int RET_RF_DET_ERR_MULTIPLE_CARDS = 0xF37C;
    public static final int RET_RF_DET_ERR_ACT            = 0xF37B;
    public static final int RET_RF_DET_ERR_PROTOCOL       = 0xF37A;

    /* RF del Err code */
    public static final int RET_RF_CMD_ERR_INVALID_PARAM  = 0xF31B;
    /**
     * The command codes run down by one from 0xF31B to 0xF317.
     */
    public static final int RET_RF_CMD_ERR_NO_POWER       = 0xF31A;
    public static final int RET_RF_CMD_ERR_NO_CARD        = 0xF319;
    public static final int RET_RF_CMD_ERR_TX             = 0xF318;
    public static final int RET_RF_CMD_ERR_PROTOCOL       = 0xF317;


    /* Philips  Err code */
    public static final int PHILIPS_MIFARE_ERR_REJECT = 0xFF34;
    /**
     * The Philips codes run upward by one from 0xFF34 to 0xFF38 and sit above all the RF codes.
     */
    public static final int PHILIPS_MIFARE_ERR_CRC    = 0xFF35;
    public static final int PHILIPS_MIFARE_ERR_AUTHEN = 0xFF36; /* SW error */
    public static final int PHILIPS_MIFARE_ERR_COMM   = 0xFF37; /* express Rf's TimeOut, 
                                                                    too */
    public static final int PHILIPS_MIFARE_ERR_NACK   = 0xFF38;

    /**
     * Negative codes from -60 down to -67, one apart. Being negative, they are told apart from
     * every hex code above by sign alone.
     */
    public static final int MIFARE_DETECT_TIMEOUT = -60;
    public static final int MIFARE_WRONG_CARD_TYPE = -61;
    public static final int MIFARE_INVALID_KEY = -62;
    public static final int MIFARE_NOT_AUTHENTICATED = -63;
    public static final int MIFARE_INVALID_SECTOR_NUMBER = -64;
    public static final int MIFARE_INVALID_BLOCK_NUMBER = -65;
    public static final int MIFARE_INVALID_BLOCK_FORMAT = -66;
    public static final int MIFARE_MULTI_CARD_DETECTED = -67;
}
