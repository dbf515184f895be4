// Stand-in for the terminal's device: one in-memory instance of each device service, registered with Robolectric's bindService.
package stubs;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import br.com.mibeza.posservice.ContactChipStandIn;
import br.com.mibeza.posservice.MifareCardStandIn;
import br.com.mibeza.systemservice.SystemServiceStandIn;
import com.xcheng.printerservice.PrinterStandIn;

import static org.robolectric.Shadows.shadowOf;

public final class DeviceServices {
    public static final SystemServiceStandIn SYSTEM = new SystemServiceStandIn("PSN-0000-4711",
            new String[]{"356938035643809", "356938035643817"}, new String[]{"8955170110000012345"});
    public static final MifareCardStandIn MIFARE = new MifareCardStandIn();
    public static final ContactChipStandIn CHIP = new ContactChipStandIn();
    public static final PrinterStandIn PRINTER = new PrinterStandIn();

    private static final String SYSTEM_PACKAGE = "br.com.mibeza.systemservice";

    private DeviceServices() {
    }

    /** Serves the device services to the app's binds (the actions and packages the device library binds to). */
    public static void register(Application app) {
        SYSTEM.attach(app);
        serve(app, SYSTEM_PACKAGE, "br.com.mibeza.systemservice.BIND", SYSTEM);
        serve(app, SYSTEM_PACKAGE, "br.com.mibeza.posservice.BIND", MIFARE);
        serve(app, SYSTEM_PACKAGE, "br.com.mibeza.posservice.BINDCIPURSE", CHIP);
        serve(app, "com.xcheng.printerservice", "com.xcheng.printerservice.IPrinterService", PRINTER);
    }

    private static void serve(Application app, String pkg, String action, IBinder service) {
        Intent intent = new Intent(action).setPackage(pkg);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(pkg, action), service);
    }

    /**
     * Runs the main looper until the app holds at least count bound connections, as the binds come from worker threads.
     * A bind is counted before its connection is posted, so the looper runs once more after a short wait.
     */
    public static void awaitBindings(Application app, int count) {
        long end = System.currentTimeMillis() + 5000;
        boolean counted = false;
        while (!counted) {
            counted = shadowOf(app).getBoundServiceConnections().size() >= count || System.currentTimeMillis() >= end;
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
