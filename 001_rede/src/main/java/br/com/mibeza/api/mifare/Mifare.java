package br.com.mibeza.api.mifare;

import org.jetbrains.annotations.NotNull;

/**
 * Contactless card contract. Sector and block arguments are relative to the sector, and int
 * results use 0 for success.
 */
public abstract class Mifare {

    /** Sends a card activation command to mifare card **/
    public abstract int activateCard();

    /** Performs a sector authentication **/
    public abstract int authenticateSector(MifareTypes mifareTypes, @NotNull byte[] data, byte sector);

    /** Do the backup operation of the block **/
    public abstract int backupBlock(byte sector, byte srcBlk, byte dstBlk);

    /** Function to cancel some in proccess detectCard() **/
    public abstract void cancelDetection();

    /** Do the decrement operation to value **/
    public abstract int decrementValue(byte sector, byte srcBlk, byte dstBlk);

    /**
     * Detects a mifare card.
     * @param callback Callback to receive the result of operation
     */
    public abstract void detectCards(@NotNull MifareCardCallback callback);

    /** Do the increment operation to value **/
    public abstract int incrementValue(byte sector, byte srcBlk, byte dstBlk);

    /** Powers off the card **/
    public abstract void powerOff();

    /** Reads the data on block **/
    public abstract int readBlock(byte sector, byte block, @NotNull byte[] data);

    /** Do the restore operation to value **/
    public abstract int restoreBlock(byte sector, byte srcBlk, byte dstBlk);

    /** Write the data on block **/
    public abstract int writeBlock(byte sector, byte block, @NotNull byte[] data);

    /**
     * Probes for a card for up to timeout seconds and returns a code that classifies the card
     * type.
     */
    public abstract int detectInfo(int timeout);

}
