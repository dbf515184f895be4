/*
 * Receives outcomes of one printer request: errors, printed-length progress, and completion.
 */
package br.com.mibeza.printermodule;

public interface PrinterCallback {

    void onError(final int errorCode, final String msg);

    void onRealLength(double cur, double total);

    void onComplete();
}
