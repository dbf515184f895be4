/*
 * Integer error codes for PrinterCallback.onError; Printer itself raises only ERROR_INIT and
 * ERROR_REMOTE.
 */
package br.com.mibeza.printermodule;

public interface PrinterError {

    int ERROR_NONE = 0;

    int ERROR_INIT = 161;

    int ERROR_REMOTE = 162;

    //缺纸
    int ERROR_PAPERENDED = 240;
    //电压太低
    int ERROR_LOWVOL = 225;
    //过热
    int ERROR_OVERHEAT = 243;
    //繁忙
    int ERROR_BUSY = 247;

}
