package br.com.mibeza.api.cipurse;

/**
 * Vendor-neutral contact-chip interface; the typical sequence is enableReaderForDirectChip, then
 * transmitApdu as often as needed, then powerOff.
 */
public abstract class Cipurse {

    /**
     * Its necessary to power up the cipurse chip and verify if the card exists on the terminal.
     * @param timeout if card not found
     * @return Result code = 0 if the card has been detect successfully
     *                      or -1 if no card has been found in the specified timeout
     */
    public abstract int enableReaderForDirectChip(int timeout);

    /**
     * APDU commands allows to read, write, signature operation, and much more.
     * Also must check the result of operation.
     *
     * @param apduCommand apdu commands to send to cipurse
     * @return Result should be contains blocks read and result of operation
     */
    public abstract String transmitApdu(String apduCommand);

    /**
     * Must close the connection with card
     */
    public abstract void powerOff();

}
