package br.com.mibeza.lib.mifare.card;

public class MifareConstants {

    /**
     * Single-bit values, so card types can be combined and tested with bitwise masks. The byte
     * casts keep each value unchanged because all are below 0x80.
     */
    public static final class CardType {
        public static final int NONE                = (byte) (0x00);
        public static final int MIFARE_ULTRALIGHT   = (byte) (0x01);
        public static final int MIFARE_CLASSIC      = (byte) (0x02);
        public static final int MIFARE_PLUS         = (byte) (0x04);
        public static final int MIFARE_DESFIRE      = (byte) (0x08);
    }

    public static final class CardTechnology {
        /**
         * Values are the ASCII codes of 'b', 'c' and 'd'.
         */
        public static final int MIFARE      =   (byte) (0x62);
        public static final int ISO14443    =   (byte) (0x63);
        public static final int COMBO       =   (byte) (0x64);
    }

    public static final class CardReaderDetectMode {
        /**
         * Values are the ASCII codes of 'M', 'N' and 'X', matching the field names.
         */
        public static final int M        = (byte) (0x4D);
        public static final int N        = (byte) (0x4E);
        public static final int X        = (byte) (0x58);
    }

    public static final class AuthType {
        /**
         * 'A', 'B', 'S' and 'T' as ASCII codes.
         */
        public static final int CLASSIC_A                         = (byte) 0x41;
        public static final int CLASSIC_B                         = (byte) 0x42;
        public static final int AES                               = (byte) 0x53;
        public static final int T_DES                             = (byte) 0x54;
    }

    public static final class OperateBlockType {
        /**
         * '+', '-' and '>' as ASCII codes, one for each value-block operation.
         */
        public static final int ADD                            = (byte) 0x2B;
        public static final int SUBSTRACT                      = (byte) 0x2D;
        public static final int TRANSFER                       = (byte) 0x3E;
    }
}
