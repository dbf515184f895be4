// Stand-in for the Cielo LIO SDK's printer manager: keeps and logs what it was asked to print, then reports success.
package cielo.sdk.printer;

import android.content.Context;
import android.util.Log;

import cielo.sdk.order.PrinterListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PrinterManager {
    private static final String TAG = "CieloPrinterStandIn";
    /** Everything printed in this process, one entry a job. */
    public static final List<String> PRINTED = new ArrayList<>();

    public PrinterManager(Context context) {
    }

    private static void print(String line, PrinterListener listener) {
        synchronized (PRINTED) {
            PRINTED.add(line);
        }
        Log.i(TAG, line);
        listener.onPrintSuccess();
    }

    public void printText(String text, Map<String, Integer> attributes, PrinterListener listener) {
        print("TEXT " + text + " align=" + attributes.get("key_attributes_align")
                + " typeface=" + attributes.get("key_attributes_typeface"), listener);
    }

    public void printQrCode(String content, int align, int size, PrinterListener listener) {
        print("QRCODE " + content + " align=" + align + " size=" + size, listener);
    }
}
