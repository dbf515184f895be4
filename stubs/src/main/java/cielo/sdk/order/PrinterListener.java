// Stand-in for the Cielo LIO SDK's printer listener.
package cielo.sdk.order;

public interface PrinterListener {
    void onPrintSuccess();
    void onError(Throwable throwable);
    void onWithoutPaper();
}
