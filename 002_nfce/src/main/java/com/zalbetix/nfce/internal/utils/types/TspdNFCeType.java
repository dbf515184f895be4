package com.zalbetix.nfce.internal.utils.types;

/**
 * The configuration values TspdNFCe takes. Each enum's name is what the library receives.
 */
public interface TspdNFCeType {

    /** The 27 federative units, by their letter codes. */
    enum UF {
        AC, AL, AP, AM, BA, CE, DF, ES, GO, MA, MT, MS, MG, PA, PB, PR, PE, PI, RJ, RN, RS, RO, RR, SC, SP, SE, TO
    }

    enum Ambiente {
        PRODUCAO, HOMOLOGACAO
    }

    /**
     * Constants are saved in the config by name and read back by name, so renaming one breaks
     * configs saved earlier.
     */
    enum ModeloImpressora {
        REDE_L400, CIELO_LIO, EPSON_TM_P80, QUIOSQUE_K2
    }

    /** The NFC-e layout version the library emits. */
    enum VersaoManual {
        V4_00
    }
}
