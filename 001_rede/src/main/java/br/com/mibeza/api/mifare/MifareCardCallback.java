package br.com.mibeza.api.mifare;

/**
 * Detection result sink; it is called from the detection worker thread, not from the caller's
 * thread.
 */
public interface MifareCardCallback {

    /**
     * Returns CardReaderInfo data when a card will identified on terminal.
     * @param cardReaderInfo - block of data card
     * @see CardReaderInfo
     */
    void onSuccess(CardReaderInfo cardReaderInfo);

    /**
     * Returns an onError when occurs any error to detect the mifare card
     * @param error error code of the transaction
     */
    void onError(int error);
}
