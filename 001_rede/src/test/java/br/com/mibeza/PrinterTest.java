package br.com.mibeza;

import android.app.Application;
import android.graphics.Bitmap;

import br.com.mibeza.printermodule.Printer;
import br.com.mibeza.printermodule.PrinterCallback;
import br.com.mibeza.printermodule.PrinterError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.DeviceServices;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PrinterTest {
    /**
     * Records "complete" or "error <code>" in arrival order. Progress reports from onRealLength
     * are ignored.
     */
    private final List<String> events = new ArrayList<>();
    private final PrinterCallback callback = new PrinterCallback() {
        @Override public void onError(int errorCode, String msg) { events.add("error " + errorCode); }
        @Override public void onRealLength(double cur, double total) { }
        @Override public void onComplete() { events.add("complete"); }
    };
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DeviceServices.register(app);
        DeviceServices.PRINTER.printed.clear();
        DeviceServices.PRINTER.paper = true;
    }

    private Printer connectedPrinter() {
        Printer printer = new Printer(app);
        // Waits for an absolute total of 1 binding, because the printer is the only service this
        // test class binds after register.
        DeviceServices.awaitBindings(app, 1);
        assertTrue(printer.isReady());
        return printer;
    }

    @Test
    public void printsEachKindOfContent() {
        Printer printer = connectedPrinter();
        printer.printText("Hello", callback);
        printer.printTextWithAttributes("Bold", Map.of("bold", 1), callback);
        printer.printColumnsTextWithAttributes(new String[]{"Item", "9,90"},
                List.of(Map.of("weight", 2), Map.of("align", 2)), callback);
        printer.printBitmapWithAttributes(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), Map.of("align", 1), callback);
        printer.printBarCode("7891234567895", 1, 300, 80, true, callback);
        printer.printQRCode("https://example.test/nfce", 1, 6, callback);
        printer.printWrapPaper(3, callback);
        printer.printStepWrapPaper(1, callback);
        assertEquals(List.of(
                "TEXT Hello",
                "TEXT Bold {bold=1}",
                "COLUMNS [Item, 9,90] [{weight=2}, {align=2}]",
                "BITMAP 40x20 {align=1}",
                "BARCODE 7891234567895 align=1 300x80 text",
                "QRCODE https://example.test/nfce align=1 size=6",
                "FEED 3",
                "STEP 1"), DeviceServices.PRINTER.lines());
        // Each of the eight print calls must end in its own onComplete.
        assertEquals(8, events.stream().filter("complete"::equals).count());
    }

    @Test
    public void reportsPrinterState() {
        Printer printer = connectedPrinter();
        printer.setPrinterSpeed(6, callback);
        assertEquals(6, DeviceServices.PRINTER.speed);
        assertEquals(38, printer.printerTemperature(callback));
        assertTrue(printer.hasPaper(callback));
        assertEquals("PRN-2.3.7", printer.getFirmwareVersion(callback));
    }

    @Test
    public void errorsReachTheCallback() {
        // Before the service connects, a print reports ERROR_INIT through the callback, and
        // printerTemperature returns -1 rather than a reading.
        Printer unbound = new Printer(app);
        unbound.printText("too early", callback);
        assertEquals(List.of("error " + PrinterError.ERROR_INIT), events);
        assertEquals(-1, unbound.printerTemperature(callback));

        Printer printer = connectedPrinter();
        DeviceServices.PRINTER.paper = false;
        events.clear();
        assertFalse(printer.hasPaper(callback));
        printer.printText("no paper", callback);
        assertEquals(List.of("error " + PrinterError.ERROR_PAPERENDED), events);
        assertTrue(DeviceServices.PRINTER.lines().isEmpty());
    }
}
