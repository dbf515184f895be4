package br.com.mibeza;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.net.ProxyInfo;

import br.com.mibeza.api.cipurse.Cipurse;
import br.com.mibeza.api.installer.Installer;
import br.com.mibeza.api.mifare.CardReaderInfo;
import br.com.mibeza.api.mifare.Mifare;
import br.com.mibeza.api.mifare.MifareCardCallback;
import br.com.mibeza.api.mifare.MifareTypes;
import br.com.mibeza.api.network.ApnInfo;
import br.com.mibeza.api.network.Network;
import br.com.mibeza.api.settings.Settings;
import br.com.mibeza.lib.CipurseImpl;
import br.com.mibeza.lib.InstallerImpl;
import br.com.mibeza.lib.MifareImpl;
import br.com.mibeza.lib.NetworkImpl;
import br.com.mibeza.lib.SettingsImpl;
import br.com.mibeza.lib.provider.PositivoDeviceProvider;
import br.com.mibeza.lib.provider.ServiceDeviceProvider;
import br.com.mibeza.lib.service.remotes.HardwareRemote;
import br.com.mibeza.lib.utils.Util;
import br.com.mibeza.posservice.MifareCardStandIn;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.DeviceServices;

import static br.com.mibeza.posservice.MifareCardStandIn.valueBlock;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceLibraryTest {
    /**
     * Identity set of the feature instances whose bindings have already been awaited. It uses
     * identity rather than equals because the provider hands back the very same instance again
     * (see providerHandsOutEachFeatureOnce). A reused instance makes no new bindings, so awaiting
     * more connections for it would count bindings that never come.
     */
    private static final Set<Object> CONNECTED = Collections.newSetFromMap(new IdentityHashMap<>());
    private static final byte[] KEY = {-1, -1, -1, -1, -1, -1};
    private final PositivoDeviceProvider provider = new PositivoDeviceProvider();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DeviceServices.register(app);
    }

    @After
    public void restoreDevice() {
        DeviceServices.MIFARE.present(2);
        DeviceServices.MIFARE.detectError = null;
        DeviceServices.CHIP.insert();
        DeviceServices.PRINTER.paper = true;
    }

    /** The feature, once the services it binds on creation are connected. */
    private <T> T feature(Function<Context, T> get, int binds) {
        // The count is taken before the feature is created, because earlier calls leave their
        // connections bound. The wait target is therefore relative: for example, 6 already bound
        // plus 3 binds means waiting for 9.
        int before = shadowOf(app).getBoundServiceConnections().size();
        T feature = get.apply(app);
        // Set.add returns false for an instance already seen, so only the first request for a
        // given instance waits for its bindings.
        if (CONNECTED.add(feature)) DeviceServices.awaitBindings(app, before + binds);
        return feature;
    }

    /**
     * Detects the present card and asserts that onSuccess delivered reader info. Block operations
     * then run on a session that already has a detected card.
     */
    private Mifare detectedCard() {
        Mifare mifare = feature(provider::getMifare, 3);
        AtomicReference<CardReaderInfo> info = new AtomicReference<>();
        mifare.detectCards(callback(info, new AtomicInteger()));
        assertNotNull(info.get());
        return mifare;
    }

    /**
     * Routes the two callback paths into holders the test can inspect afterwards: reader info on
     * success, the code on error. Both holders keep their initial value (null or 0) when that path
     * is not taken.
     */
    private static MifareCardCallback callback(AtomicReference<CardReaderInfo> info, AtomicInteger error) {
        return new MifareCardCallback() {
            @Override public void onSuccess(CardReaderInfo cardReaderInfo) { info.set(cardReaderInfo); }
            @Override public void onError(int code) { error.set(code); }
        };
    }

    /**
     * Each getter must yield its own implementation type. The final assertion shows that a second
     * PositivoDeviceProvider returns the same Mifare instance, so features are shared across
     * provider objects, not only within one.
     */
    @Test
    public void providerHandsOutEachFeatureOnce() {
        assertTrue(feature(provider::getMifare, 3) instanceof MifareImpl);
        assertTrue(feature(provider::getCipurse, 3) instanceof CipurseImpl);
        assertTrue(feature(provider::getNetwork, 3) instanceof NetworkImpl);
        assertTrue(feature(provider::getInstaller, 3) instanceof InstallerImpl);
        assertTrue(feature(provider::getSettings, 3) instanceof SettingsImpl);
        assertSame(provider.getMifare(app), new PositivoDeviceProvider().getMifare(app));
    }

    @Test
    public void detectCardsReportsTheCardOnTheReader() {
        Mifare mifare = feature(provider::getMifare, 3);
        AtomicReference<CardReaderInfo> info = new AtomicReference<>();
        mifare.detectCards(callback(info, new AtomicInteger()));
        assertEquals(16, info.get().getCategory());
        assertEquals(2, info.get().getCardType());
        assertArrayEquals(new byte[]{0x3A, 0x5C, 0x71, (byte) 0x9E}, info.get().getSerialNum());
    }

    @Test
    public void detectCardsMapsReaderErrors() {
        Mifare mifare = feature(provider::getMifare, 3);
        // Each row is {code the reader reports, code onError must receive}. 65336 and 65333 both
        // map to -61, and an unlisted code such as 12345 is passed through unchanged.
        int[][] cases = {{62534, -60}, {65334, -63}, {65336, -61}, {65333, -61}, {12345, 12345}};
        for (int[] c : cases) {
            DeviceServices.MIFARE.detectError = c[0];
            AtomicInteger error = new AtomicInteger();
            mifare.detectCards(callback(new AtomicReference<>(), error));
            assertEquals("reader code " + c[0], c[1], error.get());
        }
        DeviceServices.MIFARE.detectError = null;
        // With no reader error but a card of type 8, detection still fails with -61, the same code
        // produced for reader code 65336.
        DeviceServices.MIFARE.present(8);
        AtomicInteger error = new AtomicInteger();
        mifare.detectCards(callback(new AtomicReference<>(), error));
        assertEquals("not a Mifare card", -61, error.get());
    }

    @Test
    public void cancelDetectionStopsWaitingForACard() throws Exception {
        Mifare mifare = feature(provider::getMifare, 3);
        DeviceServices.MIFARE.remove();
        AtomicInteger calls = new AtomicInteger();
        Thread waiting = new Thread(() -> mifare.detectCards(new MifareCardCallback() {
            @Override public void onSuccess(CardReaderInfo info) { calls.incrementAndGet(); }
            @Override public void onError(int code) { calls.incrementAndGet(); }
        }));
        waiting.start();
        Thread.sleep(200);
        assertTrue(waiting.isAlive());
        mifare.cancelDetection();
        waiting.join(5000);
        assertFalse(waiting.isAlive());
        assertEquals(0, calls.get());
    }

    @Test
    public void detectionThatOutlastsItsWaitIsStoppedAndReportedAsATimeout() throws Exception {
        Mifare mifare = feature(provider::getMifare, 3);
        DeviceServices.MIFARE.remove();
        AtomicReference<CardReaderInfo> info = new AtomicReference<>();
        AtomicInteger error = new AtomicInteger();
        mifare.detectCards(callback(info, error));
        assertEquals(-60, error.get());
        DeviceServices.MIFARE.present(2);
        Thread.sleep(300);
        assertNull("no card reported after the timeout", info.get());
    }

    @Test
    public void detectInfoClassifiesTheCard() {
        Mifare mifare = feature(provider::getMifare, 3);
        assertEquals("combo", 100, mifare.detectInfo(1));
        DeviceServices.CHIP.remove();
        assertEquals("mifare", 98, mifare.detectInfo(1));
        DeviceServices.MIFARE.present(8);
        assertEquals("iso", 99, mifare.detectInfo(1));
        DeviceServices.MIFARE.remove();
        assertEquals("none", -1, mifare.detectInfo(1));
    }

    @Test
    public void writesAndReadsBackABlock() {
        Mifare mifare = detectedCard();
        assertEquals(0, mifare.activateCard());
        assertEquals(0, mifare.authenticateSector(MifareTypes.TypeA, KEY, (byte) 2));
        byte[] data = "sixteen bytes ok".getBytes();
        assertEquals(0, mifare.writeBlock((byte) 2, (byte) 1, data));
        byte[] read = new byte[16];
        assertEquals(0, mifare.readBlock((byte) 2, (byte) 1, read));
        assertArrayEquals(data, read);
        assertArrayEquals(data, DeviceServices.MIFARE.block(9));
    }

    @Test
    public void valueBlocksIncrementDecrementBackupAndRestore() {
        Mifare mifare = detectedCard();
        assertEquals(0, mifare.authenticateSector(MifareTypes.TypeB, KEY, (byte) 3));
        assertEquals(0, mifare.writeBlock((byte) 3, (byte) 0, valueBlock(100, 12)));
        assertEquals(0, mifare.incrementValue((byte) 3, (byte) 0, (byte) 5));
        assertEquals(105, (int) MifareCardStandIn.valueOf(DeviceServices.MIFARE.block(12)));
        assertEquals(0, mifare.decrementValue((byte) 3, (byte) 0, (byte) 20));
        assertEquals(85, (int) MifareCardStandIn.valueOf(DeviceServices.MIFARE.block(12)));
        assertEquals(0, mifare.backupBlock((byte) 3, (byte) 0, (byte) 1));
        assertEquals(0, mifare.incrementValue((byte) 3, (byte) 0, (byte) 1));
        assertEquals(0, mifare.restoreBlock((byte) 3, (byte) 1, (byte) 0));
        assertEquals(85, (int) MifareCardStandIn.valueOf(DeviceServices.MIFARE.block(12)));
    }

    @Test
    public void wrongKeyLeavesTheSectorClosedAndPowerOffEndsTheSession() {
        Mifare mifare = detectedCard();
        byte[] wrong = {1, 2, 3, 4, 5, 6};
        assertEquals(MifareCardStandIn.ERR_AUTHENTICATION, mifare.authenticateSector(MifareTypes.TypeA, wrong, (byte) 4));
        assertEquals(MifareCardStandIn.ERR_NOT_AUTHENTICATED, mifare.readBlock((byte) 4, (byte) 0, new byte[16]));
        assertEquals(0, mifare.authenticateSector(MifareTypes.TypeA, KEY, (byte) 4));
        mifare.powerOff();
        assertEquals(0, MifareImpl.getPowerOffReturn());
        assertNotEquals(0, mifare.readBlock((byte) 4, (byte) 0, new byte[16]));
    }

    @Test
    public void contactChipAnswersApdus() {
        Cipurse chip = feature(provider::getCipurse, 3);
        assertEquals(0, chip.enableReaderForDirectChip(1));
        assertEquals("6F0B8407A0000005070100A5009000", chip.transmitApdu("00A4040007A0000005070100").toUpperCase());
        assertEquals("6A82", chip.transmitApdu("00A4040002A000").toUpperCase());
        chip.powerOff();
        assertEquals("", chip.transmitApdu("00A4040007A0000005070100"));
        DeviceServices.CHIP.remove();
        assertEquals(-1, chip.enableReaderForDirectChip(1));
    }

    @Test
    public void settingsPermissionsAndPowerSave() {
        Settings settings = feature(provider::getSettings, 3);
        String pkg = app.getPackageName();
        String print = "rede.smartrede.test.PRINT";
        assertTrue(settings.listRequestedPermissions(pkg).containsAll(Arrays.asList(print, "android.permission.CAMERA")));
        assertEquals(List.of(print), settings.listRequestedPermissions(pkg, PermissionInfo.PROTECTION_DANGEROUS));
        assertTrue(settings.grantRuntimePermission(pkg, print));
        assertFalse(settings.grantRuntimePermission(pkg, "not.requested"));
        assertTrue(settings.revokeRuntimePermission(pkg, print));
        assertFalse(settings.revokeRuntimePermission(pkg, print));
        assertTrue(settings.allowIgnorePowerSave(pkg));
        assertTrue(DeviceServices.SYSTEM.ignoringPowerSave.contains(pkg));
        assertTrue(settings.disallowIgnorePowerSave(pkg));
        assertFalse(DeviceServices.SYSTEM.ignoringPowerSave.contains(pkg));
    }

    @Test
    public void settingsStatusBarNavigationAndDiagnostics() {
        Settings settings = feature(provider::getSettings, 3);
        assertTrue(settings.disableStatusBar());
        assertFalse(DeviceServices.SYSTEM.statusBarEnabled);
        assertTrue(settings.enableStatusBar());
        assertTrue(DeviceServices.SYSTEM.statusBarEnabled);
        // Visibility is stored per button index, here index 2. The device serial returned here is
        // the same one hardwareQueries reads through HardwareRemote.
        assertTrue(settings.setNavigationButtonVisibility(2, false));
        assertEquals(false, DeviceServices.SYSTEM.navigationButtons.get(2));
        Intent diagnostic = settings.getDiagnosticToolIntent();
        assertEquals("android.provider.Telephony.SECRET_CODE", diagnostic.getAction());
        assertEquals("android_secret_code://9417", diagnostic.getDataString());
        assertEquals("PSN-0000-4711", settings.serialNumberDevice());
    }

    @Test
    public void disableStatusBarHandsItsFeatureFlagsToTheDevice() {
        Settings settings = feature(provider::getSettings, 3);
        assertTrue(settings.disableStatusBar(0x210000));
        assertEquals(0x210000, DeviceServices.SYSTEM.disabledStatusBarFeatures);
        assertTrue(DeviceServices.SYSTEM.statusBarEnabled);
    }

    @Test
    public void settingsRebootAndTime() {
        Settings settings = feature(provider::getSettings, 3);
        int reboots = DeviceServices.SYSTEM.reboots;
        settings.reboot();
        assertEquals(reboots + 1, DeviceServices.SYSTEM.reboots);
        assertTrue(settings.isAutoRebootAvailable());
        assertTrue(settings.setAutoRebootTime(3, 30, 0));
        assertArrayEquals(new int[]{3, 30, 0}, settings.getAutoRebootTime());
        assertFalse(settings.setAutoRebootTime(24, 0, 0));
        assertTrue(settings.resetAutoRebootTime());
        assertNull(settings.getAutoRebootTime());
        assertTrue(settings.disableAutoTime());
        assertTrue(settings.setSystemTime(1_800_000_000_000L));
        assertEquals(1_800_000_000_000L, DeviceServices.SYSTEM.systemTime);
        assertTrue(settings.disableAutoTimeZone());
        assertTrue(settings.setTimeZone("America/Sao_Paulo"));
        assertFalse(settings.setTimeZone("Nowhere/Else"));
        assertEquals("America/Sao_Paulo", DeviceServices.SYSTEM.timeZone);
    }

    @Test
    public void networkApnsMobileDataAndIdentifiers() {
        // A NetworkImpl created directly, before its service connects, returns an empty ICCID
        // array. Its 3 bindings are then awaited here, so they are not counted toward the
        // provider's network requested next.
        int bound = shadowOf(app).getBoundServiceConnections().size();
        assertEquals("before the service is bound", 0, new NetworkImpl(app).getICCID().length);
        DeviceServices.awaitBindings(app, bound + 3);
        Network network = feature(provider::getNetwork, 3);
        ProxyInfo proxy = ProxyInfo.buildDirectProxy("proxy.carrier.test", 8080);
        assertTrue(network.configureApn(new ApnInfo("Carrier", "apn.carrier.test", "user", "secret", proxy)));
        assertEquals("proxy.carrier.test", DeviceServices.SYSTEM.apns.get("Carrier").proxy.getHost());
        assertEquals(8080, DeviceServices.SYSTEM.apns.get("Carrier").proxy.getPort());
        assertTrue(network.removeApn("Carrier"));
        assertFalse(network.removeApn("Carrier"));
        assertTrue(network.configureApn(new ApnInfo("Other", "apn.other.test", "", "")));
        assertTrue(network.deleteAllConfiguredNetworks());
        assertTrue(DeviceServices.SYSTEM.apns.isEmpty());
        assertTrue(network.setMobileNetwork(false));
        assertFalse(DeviceServices.SYSTEM.mobileData);
        // Stats are keyed by package name, and the same Long array must come back for this app.
        DeviceServices.SYSTEM.networkStats.put(app.getPackageName(), new Long[]{10L, 20L});
        assertArrayEquals(new Long[]{10L, 20L}, (Long[]) network.getAppNetworkStats().get(app.getPackageName()));
        assertEquals(2, network.getIMEINumber().length);
        assertEquals("8955170110000012345", network.getICCID()[0]);
    }

    @Test
    public void configureGlobalProxySetsItThroughTheConnectivityManager() {
        // The feature's result must equal that of calling Util.setGlobalProxy with the same proxy
        // directly.
        Network network = feature(provider::getNetwork, 3);
        ProxyInfo proxy = ProxyInfo.buildDirectProxy("proxy.office.test", 3128);
        assertTrue(network.configureGlobalProxy(proxy));
        assertEquals(Util.setGlobalProxy(app, proxy), network.configureGlobalProxy(proxy));
    }

    @Test
    public void installerInstallsUninstallsAndTrustsCertificates() throws Exception {
        // Uninstalling by name succeeds once and then returns -1, and a path with no file returns
        // -110.
        Installer installer = feature(provider::getInstaller, 3);
        File apk = new File(app.getFilesDir(), "demo.apk");
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        assertEquals(0, installer.install(apk.getPath()));
        assertEquals(0, installer.uninstallApk("demo"));
        assertEquals(-1, installer.uninstallApk("demo"));
        assertEquals(-110, installer.install(new File(app.getFilesDir(), "missing.apk").getPath()));

        // A real encoded certificate is taken from the JDK's default cacerts store, using its
        // first alias. Loading with a null password reads the store without checking its
        // integrity. Naming demo.apk instead of a certificate file returns the same -110.
        KeyStore cacerts = KeyStore.getInstance(KeyStore.getDefaultType());
        try (FileInputStream in = new FileInputStream(System.getProperty("java.home") + "/lib/security/cacerts")) {
            cacerts.load(in, null);
        }
        Certificate ca = cacerts.getCertificate(cacerts.aliases().nextElement());
        Files.write(new File(app.getFilesDir(), "ca.crt").toPath(), ca.getEncoded());
        assertEquals(0, installer.installSystemCertificationAuthority(app.getFilesDir().getPath(), "ca.crt"));
        assertEquals(-110, installer.installSystemCertificationAuthority(app.getFilesDir().getPath(), "demo.apk"));
    }

    @Test
    public void hardwareQueries() {
        // Here the constructor itself serves as the factory, so the 3 bindings are those of a new
        // ServiceDeviceProvider. The CPU temperature must equal exactly 41.5, since the delta is
        // 0.
        HardwareRemote hardware = feature(ServiceDeviceProvider::new, 3).getHardwareSettings();
        assertEquals("PSN-0000-4711", hardware.getSerialNumber());
        assertEquals(41.5, hardware.getCpuTemperature(), 0.0);
        assertTrue(hardware.toggleButtonsLight(true));
        assertTrue(DeviceServices.SYSTEM.keyboardLight);
        assertTrue(hardware.toggleButtonsLight(false));
        assertFalse(DeviceServices.SYSTEM.keyboardLight);
    }
}
