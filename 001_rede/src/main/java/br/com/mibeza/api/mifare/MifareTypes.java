/*
 * Selects which of the two sector keys, A or B, authentication uses.
 */
package br.com.mibeza.api.mifare;

public enum MifareTypes {
    TypeA, TypeB
}
