/*
 * Robolectric tests that drive one process-wide SDK against the DeviceServices stubs: the printer,
 * the Mifare reader, the system service for terminal ids, the barcode scanner activity and the
 * merchant-data broadcast. setUp registers the stubs with each test's application and creates the
 * SDK only on the first run, then waits for its service bindings. restoreDevice puts back the
 * card, detection error and paper state that tests change. Several tests reach the RedeSdkState
 * that the connectors share, through reflection, to check the busy gate. Mifare calls go through
 * await, which pumps the main looper until the callback fires and checks that it fired on the main
 * thread.
 */
package rede.smartrede;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import rede.smartrede.commons.MerchantData;
import rede.smartrede.commons.callback.IMerchantDataCallback;
import rede.smartrede.commons.callback.IPrinterCallback;
import rede.smartrede.commons.contract.IConnectorMifare;
import rede.smartrede.commons.contract.IConnectorPrinter;
import rede.smartrede.commons.contract.ITerminalFunctions;
import rede.smartrede.commons.exception.EmptyInfoException;
import rede.smartrede.commons.exception.InvalidSdkStateException;
import rede.smartrede.commons.exception.MifareException;
import rede.smartrede.commons.exception.PrinterException;
import rede.smartrede.commons.mifare.MifareKeyType;
import rede.smartrede.commons.mifare.MifareResult;
import rede.smartrede.commons.state.RedeSdkState;
import rede.smartrede.iconnector.printer.L400ConnectorPrinter;
import rede.smartrede.l400connector.L400TerminalFunctionsImpl;
import rede.smartrede.sdk.api.IRedeSdk;
import rede.smartrede.sdk.api.RedeSdk;

import br.com.mibeza.printermodule.Printer;

import stubs.DeviceServices;

import static br.com.mibeza.posservice.MifareCardStandIn.valueBlock;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RedeSdkTest {
    /** One SDK a process, as IRedeSdk allows. */
    private static IRedeSdk sdk;
    /**
     * Key passed to authenticateSector in the round trip; mifareErrorsAreMappedFromDeviceCodes
     * shows that a different type B key on sector 1 is refused.
     */
    private static final byte[] KEY = {-1, -1, -1, -1, -1, -1};
    private Application app;
    /**
     * Records each printer callback in order, "completed" or the error text; JUnit makes a new
     * test instance per test, so each test starts with an empty list.
     */
    private final List<String> printerEvents = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Stubs are registered for every test, and the printed log is cleared so lines() holds
        // only this test's output.
        DeviceServices.register(app);
        DeviceServices.PRINTER.printed.clear();
        // The SDK is built once and kept in the static field, because a second newInstance throws
        // IllegalStateException (asserted in newInstanceIsWiredByTheInjector).
        if (sdk == null) {
            sdk = IRedeSdk.newInstance(app);
            // the printer, the Mifare reader's three services and the system connector's two sets of three
            DeviceServices.awaitBindings(app, 10);
        }
    }

    @After
    public void restoreDevice() {
        // Undoes the changes that tests make to the stubs: a type 2 card present, no forced
        // detection error, and paper loaded.
        DeviceServices.MIFARE.present(2);
        DeviceServices.MIFARE.detectError = null;
        DeviceServices.PRINTER.paper = true;
    }

    private ITerminalFunctions terminal() {
        return sdk.getTerminalFunctions();
    }

    private IPrinterCallback printerCallback() {
        return new IPrinterCallback() {
            @Override public void onCompleted() { printerEvents.add("completed"); }
            @Override public void onError(String errorMessage) { printerEvents.add(errorMessage); }
        };
    }

    /**
     * Runs one Mifare call with a callback that stores the result and whether it ran on the main
     * looper. Results are posted to the main looper, so the loop idles it, and yields to worker
     * threads, until a result arrives or 5 s pass. It then fails on a missing result or on
     * delivery from another thread.
     */
    private static MifareResult await(java.util.function.Consumer<Function1<MifareResult, Unit>> call) {
        AtomicReference<MifareResult> result = new AtomicReference<>();
        AtomicReference<Boolean> onMain = new AtomicReference<>();
        call.accept(r -> {
            onMain.set(Looper.myLooper() == Looper.getMainLooper());
            result.set(r);
            return Unit.INSTANCE;
        });
        long end = System.currentTimeMillis() + 5000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertNotNull("no result", result.get());
        assertTrue("result on the main thread", onMain.get());
        return result.get();
    }

    private static void assertSuccess(MifareResult result) {
        // The failure message is the result's class name, so a failed call reports its result
        // type, such as Error.
        assertTrue(result.getClass().getSimpleName(), result instanceof MifareResult.Success);
    }

    @Test
    public void newInstanceIsWiredByTheInjector() throws Exception {
        assertTrue(sdk instanceof RedeSdk);
        assertTrue(terminal() instanceof L400TerminalFunctionsImpl);
        assertNotNull(sdk.getRedePayments(app));
        assertNotNull(sdk.getRedeAuthentication(app));
        assertThrows(IllegalStateException.class, () -> IRedeSdk.newInstance(app));
        // The printer and Mifare connectors hold the very same state object, so a busy printer
        // also shuts out the reader, and the reverse.
        RedeSdkState printerState = state(terminal().getConnectorPrinter());
        assertSame(printerState, state(terminal().getConnectorMifare()));
    }

    private static RedeSdkState state(Object connector) throws Exception {
        // Reads the connector's private field sdkState by reflection; if that field is renamed,
        // every test using state() fails here.
        Field field = connector.getClass().getDeclaredField("sdkState");
        field.setAccessible(true);
        return (RedeSdkState) field.get(connector);
    }

    @Test
    public void busyGateRefusesASecondCaller() throws Exception {
        RedeSdkState shared = state(terminal().getConnectorPrinter());
        // The finally block returns the shared state to idle, because later tests reuse the static
        // SDK and would otherwise all be refused.
        try {
            shared.setBusy();
            assertThrows(InvalidSdkStateException.class, () -> terminal().getConnectorPrinter().printBlankLines(1));
            shared.setBusy();
            assertThrows(InvalidSdkStateException.class, () -> terminal().getSerialNumber());
        } finally {
            shared.setIdle();
        }
        RedeSdkState state = new RedeSdkState();
        // A successful tryIdleToBusy returns the supplier's value and leaves the state busy, so
        // the second call is refused until setIdle.
        assertEquals("first", state.tryIdleToBusy(() -> "first"));
        assertThrows(InvalidSdkStateException.class, () -> state.tryIdleToBusy(() -> "second"));
        state.setIdle();
        // An exception thrown by the body propagates unchanged, and mustBeIdle afterwards shows
        // that the state was released.
        assertThrows(IllegalArgumentException.class, () -> state.tryIdleToBusy(() -> { throw new IllegalArgumentException(); }));
        state.mustBeIdle();
        // a command that runs into the busy gate itself releases the SDK it took
        assertThrows(InvalidSdkStateException.class, () -> state.tryIdleToBusy(() -> state.tryIdleToBusy(() -> "nested")));
        state.mustBeIdle();
    }

    @Test
    public void aRefusedCommandLeavesARunningPrintHoldingTheSdk() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        IConnectorPrinter printer = terminal().getConnectorPrinter();
        printer.setPrinterCallback(printerCallback());
        // The print runs on its own thread. While this thread holds the printer stub's monitor,
        // the print stalls inside the stub with the SDK busy; the loop waits up to 1000 × 5 ms for
        // that thread to show BLOCKED.
        FutureTask<Object> print = new FutureTask<>(() -> { printer.printBlankLines(1); return null; });
        Thread printing = new Thread(print);
        synchronized (DeviceServices.PRINTER) {
            printing.start();
            for (int i = 0; i < 1000 && printing.getState() != Thread.State.BLOCKED; i++) Thread.sleep(5);
            // Both refused calls throw without clearing the busy state that the running print
            // holds.
            assertThrows(InvalidSdkStateException.class, () -> terminal().openCamera(activity, code -> { }));
            assertThrows(InvalidSdkStateException.class, () -> terminal().getSerialNumber());
        }
        // Once the monitor is released the print finishes, and get rethrows any failure; the
        // serial number can then be read again.
        print.get(5, TimeUnit.SECONDS);
        assertEquals("PSN-0000-4711", terminal().getSerialNumber());
    }

    @Test
    public void aPrinterThatNeverGetsReadyIsReportedToTheCallback() throws Exception {
        // bindService always fails, so this Printer never connects to its service.
        Context unbound = new ContextWrapper(app) {
            @Override
            public boolean bindService(Intent service, ServiceConnection connection, int flags) {
                return false;
            }
        };
        // Gets its own RedeSdkState so that a print which never completes cannot leave the shared
        // SDK busy.
        L400ConnectorPrinter neverReady = new L400ConnectorPrinter(new Printer(unbound), new RedeSdkState());
        neverReady.setPrinterCallback(printerCallback());
        neverReady.printBlankLines(1);
        // Moves the main looper clock 5 s ahead, past the SDK's wait for readiness, so the error
        // reaches the callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Printer not ready", printerEvents.get(printerEvents.size() - 1));
    }

    @Test
    public void printsThroughTheTerminalPrinter() throws Exception {
        IConnectorPrinter printer = terminal().getConnectorPrinter();
        printer.setPrinterCallback(printerCallback());
        // Each call leaves device lines in the stub: the two column rows give two COLUMNS lines;
        // printBitmap without attributes adds a FEED 4 after its BITMAP; printBlankLines(2) gives
        // FEED 2. That is eight lines in all.
        printer.printArrayTextWithAttributes(List.of(
                new Pair<>(new String[]{"CAFE", "1 UN", "5,50"}, List.of(Map.of("weight", 2), Map.of("weight", 1), Map.of("align", 2))),
                new Pair<>(new String[]{"TOTAL", "5,50"}, List.of(Map.of("weight", 1), Map.of("align", 2)))));
        printer.printQRCode("https://nfce.test/qr?p=1", 1, 6);
        printer.printBarCode("7891234567895", 1, 300, 80, true);
        printer.printBitmap(Bitmap.createBitmap(384, 100, Bitmap.Config.ARGB_8888));
        printer.printBitmapWithAttributes(Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888), Map.of("align", 1));
        printer.printBlankLines(2);
        assertEquals(List.of(
                "COLUMNS [CAFE, 1 UN, 5,50] [{weight=2}, {weight=1}, {align=2}]",
                "COLUMNS [TOTAL, 5,50] [{weight=1}, {align=2}]",
                "QRCODE https://nfce.test/qr?p=1 align=1 size=6",
                "BARCODE 7891234567895 align=1 300x80 text",
                "BITMAP 384x100",
                "FEED 4",
                "BITMAP 200x50 {align=1}",
                "FEED 2"), DeviceServices.PRINTER.lines());
        // The stub reports speed 6 even though no call here passes a speed, so the SDK sets it on
        // its own.
        assertEquals(6, DeviceServices.PRINTER.speed);
        // The callback gets as many events as there are recorded lines, eight, and every one is a
        // completion.
        assertEquals(8, printerEvents.size());
        assertTrue(printerEvents.stream().allMatch("completed"::equals));
    }

    @Test
    public void printerErrorsReachTheCallbackOrThrow() throws Exception {
        IConnectorPrinter printer = terminal().getConnectorPrinter();
        printer.setPrinterCallback(printerCallback());
        // Without paper, the QR code print reports the stub's error to the callback and prints
        // nothing.
        DeviceServices.PRINTER.paper = false;
        printer.printQRCode("x", 1, 4);
        assertEquals(List.of("Printer out of paper"), printerEvents);
        assertTrue(DeviceServices.PRINTER.lines().isEmpty());

        // A second Printer binds again. Waiting for as many bindings as the app now holds lets its
        // service connect before the print. It then throws because no callback was set.
        L400ConnectorPrinter withoutCallback = new L400ConnectorPrinter(new Printer(app), new RedeSdkState());
        DeviceServices.PRINTER.paper = true;
        DeviceServices.awaitBindings(app, shadowOf(app).getBoundServiceConnections().size());
        PrinterException e = assertThrows(PrinterException.class, () -> withoutCallback.printBlankLines(1));
        assertEquals("First must be set PrinterCallback", e.getMessage());
    }

    @Test
    public void mifareThroughTheConnector() {
        IConnectorMifare mifare = terminal().getConnectorMifare();
        // Full card round trip on sector 5: detect a type 2 card, activate it, authenticate with
        // KEY, then write block 1 and read the same 16 bytes back.
        MifareResult detected = await(mifare::detectCards);
        assertSuccess(detected);
        assertEquals(2, ((MifareResult.Success) detected).getCardInfo().getCardType());
        assertSuccess(await(mifare::activateCard));
        assertSuccess(await(cb -> mifare.authenticateSector(MifareKeyType.A, KEY, (byte) 5, cb)));
        byte[] data = "block of sector5".getBytes();
        assertSuccess(await(cb -> mifare.writeBlock((byte) 5, (byte) 1, data, cb)));
        MifareResult read = await(cb -> mifare.readBlock((byte) 5, (byte) 1, cb));
        assertArrayEquals(data, ((MifareResult.Success) read).getData());

        // Worked value: block 2 starts at 10, +7 gives 17, −2 gives 15. Backup copies block 2 to
        // block 0, and restore copies block 0 to block 1, so block 1 then reads valueBlock(15,
        // 22).
        assertSuccess(await(cb -> mifare.writeBlock((byte) 5, (byte) 2, valueBlock(10, 22), cb)));
        assertSuccess(await(cb -> mifare.incrementValue((byte) 5, (byte) 2, (byte) 7, cb)));
        assertSuccess(await(cb -> mifare.decrementValue((byte) 5, (byte) 2, (byte) 2, cb)));
        assertSuccess(await(cb -> mifare.backupBlock((byte) 5, (byte) 2, (byte) 0, cb)));
        assertSuccess(await(cb -> mifare.restoreBlock((byte) 5, (byte) 0, (byte) 1, cb)));
        MifareResult value = await(cb -> mifare.readBlock((byte) 5, (byte) 1, cb));
        assertArrayEquals(valueBlock(15, 22), ((MifareResult.Success) value).getData());

        // After powerOff the card must be activated again; reading now yields NOT_ACTIVATED.
        assertSuccess(await(mifare::powerOff));
        MifareResult afterPowerOff = await(cb -> mifare.readBlock((byte) 5, (byte) 1, cb));
        assertEquals(MifareException.NOT_ACTIVATED, ((MifareResult.Error) afterPowerOff).getException());
    }

    @Test
    public void aReaderOperationHoldsTheSdkUntilItEnds() {
        IConnectorMifare mifare = terminal().getConnectorMifare();
        assertSuccess(await(mifare::detectCards));
        AtomicReference<MifareResult> first = new AtomicReference<>();
        // Holding the reader stub's monitor keeps the first activateCard running with the SDK
        // busy, so a second call throws at once. After release, the loop idles up to 5 s for the
        // first result, and the SDK then takes a new call.
        synchronized (DeviceServices.MIFARE) {
            mifare.activateCard(r -> { first.set(r); return Unit.INSTANCE; });
            assertThrows(InvalidSdkStateException.class, () -> mifare.activateCard(r -> Unit.INSTANCE));
        }
        long end = System.currentTimeMillis() + 5000;
        while (first.get() == null && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle();
        assertSuccess(first.get());
        assertSuccess(await(mifare::activateCard));
    }

    @Test
    public void mifareErrorsAreMappedFromDeviceCodes() {
        IConnectorMifare mifare = terminal().getConnectorMifare();
        // A forced device code on detection comes back as a mapped MifareException, not as a raw
        // number; clearing it lets detection succeed again.
        DeviceServices.MIFARE.detectError = 62534;
        assertEquals(MifareException.DETECT_TIME_OUT, ((MifareResult.Error) await(mifare::detectCards)).getException());
        DeviceServices.MIFARE.detectError = null;
        assertSuccess(await(mifare::detectCards));
        MifareResult wrongKey = await(cb -> mifare.authenticateSector(MifareKeyType.B, new byte[]{1, 2, 3, 4, 5, 6}, (byte) 1, cb));
        assertEquals(MifareException.AUTHENTICATION, ((MifareResult.Error) wrongKey).getException());
        // fromCode maps a known code to its constant and any unlisted code, such as 12345, to
        // UNKNOWN; messageWithCode puts the code, a colon and the text together.
        assertEquals(MifareException.OVERFLOW, MifareException.Companion.fromCode(0xf43b));
        assertEquals(MifareException.UNKNOWN, MifareException.Companion.fromCode(12345));
        assertEquals("-1: Fail to execute operation Exception",
                MifareException.Companion.messageWithCode(MifareException.OPERATION_FAIL));
    }

    @Test
    public void cancelledDetectionReportsNothing() throws Exception {
        IConnectorMifare mifare = terminal().getConnectorMifare();
        // With the card removed, detection keeps waiting. The 200 ms sleep lets it start before
        // cancelDetection, and about 400 ms of idling then shows that no result is ever delivered.
        DeviceServices.MIFARE.remove();
        AtomicReference<MifareResult> result = new AtomicReference<>();
        mifare.detectCards(r -> { result.set(r); return Unit.INSTANCE; });
        Thread.sleep(200);
        mifare.cancelDetection();
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNull(result.get());
        // With the card back, a fresh detection succeeds, so cancelling left the reader and the
        // SDK usable.
        DeviceServices.MIFARE.present(2);
        assertSuccess(await(mifare::detectCards));
    }

    @Test
    public void terminalIdsComeFromTheSystemService() {
        // Each id is the fixed value served by the stubbed system service.
        assertEquals("8955170110000012345", terminal().getSimCardSerialNumber());
        assertEquals("356938035643817", terminal().getIMEI());
        assertEquals("PSN-0000-4711", terminal().getSerialNumber());
    }

    @Test
    public void openCameraReturnsTheScannedCode() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity activity = controller.get();
        List<String> scanned = new ArrayList<>();
        terminal().openCamera(activity, scanned::add);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity shadow = shadowOf(activity);
        Intent scanner = shadow.getNextStartedActivityForResult().intent;
        // openCamera starts the scanner activity by explicit component, for a result.
        assertEquals(new ComponentName("br.com.mibeza.barcode", "br.com.mibeza.barcode.MainActivity"), scanner.getComponent());
        // With RESULT_OK the scanned code is not delivered, while result code 1 below does deliver
        // SCAN_RESULT to the callback.
        shadow.receiveResult(scanner, AppCompatActivity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "ignored"));
        assertTrue(scanned.isEmpty());

        terminal().openCamera(activity, scanned::add);
        shadowOf(Looper.getMainLooper()).idle();
        scanner = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(scanner, 1, new Intent().putExtra("SCAN_RESULT", "7891234567895"));
        assertEquals(List.of("7891234567895"), scanned);

        // the framework makes the fragment anew when the screen is recreated
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreation the fragment manager still holds a fragment, so openCamera's fragment
        // survives the new activity.
        assertFalse(controller.get().getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void merchantDataComesBackByBroadcast() throws Exception {
        List<Object> received = new ArrayList<>();
        IMerchantDataCallback callback = new IMerchantDataCallback() {
            @Override
            public void onMerchantDataReceived(MerchantData data, String sdkVersion, String rfalVersion, String androidVersion) {
                received.add(data);
                received.add(sdkVersion + "/" + rfalVersion + "/" + androidVersion);
            }

            @Override
            public void onMerchantDataError(String errorMessage) {
                received.add(errorMessage);
            }
        };
        // Clearing the started services makes getNextStartedService return the one the SDK starts,
        // so its action and package can be checked.
        shadowOf(app).clearStartedServices();
        terminal().startBroadCastService(app, callback);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("br.com.mobilerede.MerchantData", started.getAction());
        assertEquals("br.com.userede.redeflex.l400", started.getPackage());

        MerchantData merchant = new MerchantData("12345678", "L4000001", "Padaria Teste", "11222333000181", "Sao Paulo", "Rua A, 1");
        // The SDK's receiver reads these extras and passes the MerchantData and the three version
        // strings to the callback, which stores them as two entries.
        app.sendBroadcast(new Intent("br.com.mobilerede.GetMerchantData")
                .putExtra("MERCHANT_DATA", merchant).putExtra("SDK_VERSION", "4.1.1")
                .putExtra("RFAL_VERSION", "2.0").putExtra("ANDROID_VERSION", "10"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(merchant, "4.1.1/2.0/10"), received);

        // an app that targets Android 14 registers with an export flag or is refused
        int target = app.getApplicationInfo().targetSdkVersion;
        // The target is raised only for this registration and put back in finally, because the
        // application is shared with later steps.
        app.getApplicationInfo().targetSdkVersion = 34;
        try {
            terminal().startBroadCastService(app, new IMerchantDataCallback() {
                @Override
                public void onMerchantDataReceived(MerchantData data, String sdkVersion, String rfalVersion, String androidVersion) {
                    throw new IllegalStateException();
                }

                @Override
                public void onMerchantDataError(String errorMessage) {
                    received.add(errorMessage);
                }
            });
        } finally {
            app.getApplicationInfo().targetSdkVersion = target;
        }
        // One broadcast adds exactly one entry, taking the list from two to three, and a repeat
        // adds none.
        Intent again = new Intent("br.com.mobilerede.GetMerchantData").putExtra("MERCHANT_DATA", merchant);
        app.sendBroadcast(again);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, received.size());
        app.sendBroadcast(again);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the receiver is gone after one delivery", 3, received.size());

        // A context whose startForegroundService throws makes startBroadCastService raise
        // EmptyInfoException with the same message.
        Context refusing = new ContextWrapper(app) {
            @Override
            public ComponentName startForegroundService(Intent service) {
                throw new IllegalStateException("Not allowed to start service");
            }
        };
        EmptyInfoException e = assertThrows(EmptyInfoException.class, () -> terminal().startBroadCastService(refusing, callback));
        assertEquals("Not allowed to start service", e.getMessage());
    }
}
