/*
 * Groups of int codes for Mifare card handling, each group in its own nested class. No value is
 * used in more than one group.
 */
package br.com.mibeza.lib.mifare.card;

public class MifareConstants {

    /**
     * Single-bit values, so card types can be combined and tested with bitwise masks.
     */
    public static final class CardType {
        public static final int NONE                = 0x00;
        public static final int MIFARE_ULTRALIGHT   = 0x01;
        public static final int MIFARE_CLASSIC      = 0x02;
        public static final int MIFARE_PLUS         = 0x04;
        public static final int MIFARE_DESFIRE      = 0x08;
    }

    /**
     * Unlike CardType, these values are consecutive, not single bits, so they are compared for
     * equality rather than combined with masks. For example, 0x62 | 0x63 is 0x63, which cannot be
     * told from ISO14443.
     */
    public static final class CardTechnology {
        public static final int MIFARE      = 0x62;
        public static final int ISO14443    = 0x63;
        public static final int COMBO       = 0x64;
    }

    public static final class CardReaderDetectMode {
        public static final int M        = 0x4D;
        public static final int N        = 0x4E;
        public static final int X        = 0x58;
    }

    /**
     * Plain codes, not bit flags; the same holds for the detect modes above and the block
     * operations below.
     */
    public static final class AuthType {
        public static final int CLASSIC_A                         = 0x41;
        public static final int CLASSIC_B                         = 0x42;
        public static final int AES                               = 0x53;
        public static final int T_DES                             = 0x54;
    }

    public static final class OperateBlockType {
        public static final int ADD                            = 0x2B;
        public static final int SUBSTRACT                      = 0x2D;
        public static final int TRANSFER                       = 0x3E;
    }
}
