package com.zalbetix.nfce;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;

import com.epson.epos2.Epos2Exception;
import com.zalbetix.nfce.core.PrinterEpson;
import com.zalbetix.nfce.core.TspdNFCe;
import com.zalbetix.nfce.internal.utils.builders.TspdIntentBuilder;
import com.zalbetix.nfce.internal.utils.types.TspdMethod;
import com.zalbetix.nfce.internal.utils.types.TspdNFCeType;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.DeviceServices;

import valroLix.EmailParams;
import valroLix.ValroLix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TspdNFCeTest {
    private static final String CNPJ = "11222333000181";
    private static final String PASSWORD = "senha123";
    private static File pfx;
    private Activity activity;
    private TspdNFCe nfce;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        nfce = new TspdNFCe(activity);
        if (pfx == null) {
            pfx = File.createTempFile("empresa", ".pfx");
            pfx.delete();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "empresa", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                    "-dname", "CN=EMPRESA TESTE:" + CNPJ, "-storetype", "PKCS12", "-keystore", pfx.getPath(),
                    "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
            assertEquals(0, keytool.waitFor());
        }
    }

    private static <T> T get(CompletableFuture<T> future) throws Exception {
        return future.get(20, TimeUnit.SECONDS);
    }

    private static Throwable failure(CompletableFuture<?> future) throws Exception {
        try {
            get(future);
            return null;
        } catch (ExecutionException e) {
            return e.getCause();
        }
    }

    private String libraryField(String field) throws Exception {
        return new JSONObject(get(nfce.getConfig())).getJSONObject("NFE").getString(field);
    }

    /** Setters have reached the library by the time they return. */
    private void assertField(String field, String value) throws Exception {
        assertEquals(field, value, libraryField(field));
    }

    private void configure() throws Exception {
        nfce.UF(TspdNFCeType.UF.SP);
        nfce.Ambiente(TspdNFCeType.Ambiente.HOMOLOGACAO);
        nfce.CNPJ(CNPJ);
        nfce.IdTokenCSC("000001");
        nfce.TokenCSC("CSC-TESTE-0123456789");
        nfce.SenhaCertificado(PASSWORD);
        String path = get(nfce.configurarCertificado(new FileInputStream(pfx)));
        assertField("CaminhoCertificado", path);
        assertField("SenhaCertificado", PASSWORD);
        assertField("UF", "SP");
    }

    private static String tx2(int numero) {
        return "formato=tx2\nINCLUIR\n"
                + "cUF_B02=35\ncNF_B03=12345678\nnatOp_B04=VENDA\nmod_B06=65\nserie_B07=1\nnNF_B08=" + numero + "\n"
                + "dhEmi_B09=2026-12-12T10:00:00-03:00\ntpNF_B11=1\ntpEmis_B22=1\ntpAmb_B24=2\nfinNFe_B25=1\n"
                + "CNPJ_C02=" + CNPJ + "\nxNome_C03=PADARIA TESTE LTDA\nxFant_C04=Padaria Teste\nIE_C17=123456789012\n"
                + "xLgr_C06=Rua das Flores\nnro_C07=100\nxBairro_C09=Centro\nxMun_C11=Sao Paulo\nUF_C12=SP\n"
                + "INCLUIRITEM\ncProd_I02=001\nxProd_I04=Pao frances\nuCom_I09=KG\nqCom_I10=0.500\nvUnCom_I10a=18.00\nvProd_I11=9.00\nSALVARITEM\n"
                + "INCLUIRITEM\ncProd_I02=002\nxProd_I04=Cafe\nuCom_I09=UN\nqCom_I10=1\nvUnCom_I10a=5.50\nvProd_I11=5.50\nSALVARITEM\n"
                + "vProd_W07=14.50\nvNF_W16=14.50\nvTotTrib_W16a=2.10\ntPag_YA02=01\nvPag_YA03=14.50\nSALVAR\n";
    }

    private String signedNote(int numero) throws Exception {
        return get(nfce.assinarNota(get(nfce.converterLoteParaXml(tx2(numero), "4.00"))));
    }

    private static String tag(String xml, String tag) {
        int start = xml.indexOf("<" + tag + ">");
        return start < 0 ? "" : xml.substring(start + tag.length() + 2, xml.indexOf("</" + tag + ">", start));
    }

    @Test
    public void setupMakesTheFoldersAndFilesAndLoadsTheSavedConfig() throws Exception {
        File files = activity.getFilesDir();
        for (String dir : new String[]{"config", "certificado", "server", "xmlDestinatario", "license"}) {
            assertTrue(dir, new File(files, dir).isDirectory());
        }
        assertTrue(new JSONObject(new String(Files.readAllBytes(new File(files, "config/config.json").toPath()))).has("NFE"));
        assertTrue(new JSONObject(new String(Files.readAllBytes(new File(files, "server/nfceServidoresHom.json").toPath()))).has("SP"));
        assertTrue(new File(files, "server/nfceServidoresProd.json").isFile());
        // a service's context, on a device where the app has no all-files access
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                activity.getApplicationInfo().uid, activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        assertNotNull(new TspdNFCe(activity.getApplication()));

        Files.write(new File(files, "config/config.json").toPath(),
                ("{\"NFE\":{\"CNPJ\":\"" + CNPJ + "\",\"UF\":\"RJ\",\"ModeloImpressora\":\"CIELO_LIO\"}}").getBytes());
        TspdNFCe reopened = new TspdNFCe(activity);
        long end = System.currentTimeMillis() + 5000;
        while (reopened.UF() == null && System.currentTimeMillis() < end) Thread.sleep(10);
        assertEquals(TspdNFCeType.UF.RJ, reopened.UF());
        assertEquals(TspdNFCeType.ModeloImpressora.CIELO_LIO, reopened.ModeloImpressora());
        assertEquals(CNPJ, reopened.CNPJ());
        // the library loads the saved config in the background
        while (!CNPJ.equals(libraryField("CNPJ")) && System.currentTimeMillis() < end) Thread.sleep(10);
        assertField("CNPJ", CNPJ);
    }

    @Test
    public void valuesSetRightAfterSetupOverrideTheSavedConfig() throws Exception {
        Files.write(new File(activity.getFilesDir(), "config/config.json").toPath(),
                "{\"NFE\":{\"UF\":\"RJ\",\"Ambiente\":\"2\",\"ModeloImpressora\":\"EPSON_TM_P80\"}}".getBytes());
        TspdNFCe reopened = new TspdNFCe(activity);
        reopened.ModeloImpressora(TspdNFCeType.ModeloImpressora.CIELO_LIO);
        reopened.UF(TspdNFCeType.UF.BA);
        reopened.Ambiente(TspdNFCeType.Ambiente.PRODUCAO);
        assertField("UF", "BA");
        assertField("ModeloImpressora", "CIELO_LIO");
        assertEquals(TspdNFCeType.UF.BA, reopened.UF());
        assertEquals(TspdNFCeType.Ambiente.PRODUCAO, reopened.Ambiente());
        assertEquals(TspdNFCeType.ModeloImpressora.CIELO_LIO, reopened.ModeloImpressora());
        cielo.sdk.printer.PrinterManager.PRINTED.clear();
        get(reopened.imprimir(get(reopened.converterLoteParaXml(tx2(301), "4.00"))));
        assertTrue(cielo.sdk.printer.PrinterManager.PRINTED.contains("TEXT CNPJ: " + CNPJ + " align=0 typeface=1"));
    }

    @Test
    public void settersReachTheLibraryAndConfigIsSaved() throws Exception {
        nfce.CNPJ("11111111000111");
        nfce.CNPJ(CNPJ);
        assertEquals("the last value, before the next call", CNPJ, new JSONObject(ValroLix.getConfig()).getJSONObject("NFE").getString("CNPJ"));
        nfce.UF(TspdNFCeType.UF.MG);
        nfce.Ambiente(TspdNFCeType.Ambiente.PRODUCAO);
        nfce.ModeloImpressora(TspdNFCeType.ModeloImpressora.EPSON_TM_P80);
        nfce.configurarSoftwareHouse("99888777000166", "TOKEN-SH");
        nfce.DiretorioLog("/tmp/log");
        nfce.Saida("/tmp/saida");
        nfce.PortaComunicacao("BT:00:11:22:33:44:55");
        nfce.VersaoManual(TspdNFCeType.VersaoManual.V4_00);
        assertField("UF", "MG");
        assertField("Ambiente", "1");
        assertField("ModeloImpressora", "EPSON_TM_P80");
        assertField("CNPJSH", "99888777000166");
        assertField("TokenSH", "TOKEN-SH");
        assertField("Saida", "/tmp/saida");
        assertFalse(get(nfce.getConfig()).contains("PortaComunicacao"));
        assertEquals("BT:00:11:22:33:44:55", nfce.PortaComunicacao());

        get(nfce.saveConfig());
        String saved = new String(Files.readAllBytes(new File(activity.getFilesDir(), "config/config.json").toPath()));
        assertEquals("99888777000166", new JSONObject(saved).getJSONObject("NFE").getString("CNPJSH"));
        get(nfce.saveConfig("{\"NFE\":{\"UF\":\"BA\"}}"));
        get(nfce.loadConfig());
        assertField("UF", "BA");
        assertNotNull(failure(nfce.saveConfig("not json")));
    }

    @Test
    public void flatConfigIsWrappedAndAppPathsRewritten() throws Exception {
        String files = activity.getFilesDir().getAbsolutePath();
        get(nfce.loadConfig("{\"cnpj\":\"" + CNPJ + "\",\"uf\":\"PR\",\"DiretorioLog\":\"/data/user/0/other.app/files/log\","
                + "\"portaComunicacao\":\"BT:AA:BB:CC:DD:EE:FF\"}"));
        assertEquals("PR", libraryField("UF"));
        assertEquals(files + "/log", libraryField("DiretorioLog"));
        assertEquals(files + "/license", libraryField("DiretorioLicense"));
        assertEquals(CNPJ, nfce.CNPJ());
        assertEquals(TspdNFCeType.UF.PR, nfce.UF());
        assertEquals("BT:AA:BB:CC:DD:EE:FF", nfce.PortaComunicacao());
        assertNotNull(failure(nfce.loadConfig("{broken")));
    }

    @Test
    public void checkConfigNamesWhatIsMissingAndOpensTheCertificate() throws Exception {
        get(nfce.loadConfig("{\"NFE\":{\"CNPJ\":\"\",\"UF\":\"SP\",\"IdTokenNFCe\":\"\",\"TokenNFCe\":\"\",\"CaminhoCertificado\":\"\",\"SenhaCertificado\":\"\"}}"));
        Throwable missing = failure(nfce.checkConfig());
        assertTrue(missing.getMessage(), missing.getMessage().contains("CNPJ, IdTokenNFCe, TokenNFCe, CaminhoCertificado, SenhaCertificado"));
        configure();
        assertTrue(get(nfce.checkConfig()));
        String wrongPassword = get(nfce.getConfig()).replace("\"SenhaCertificado\":\"" + PASSWORD + "\"", "\"SenhaCertificado\":\"errada\"");
        assertTrue(failure(nfce.checkConfig(wrongPassword)).getMessage().contains("certificado não abre"));
        assertTrue(get(nfce.checkConfig(get(nfce.getConfig()).replace("errada", PASSWORD))));
    }

    @Test
    public void certificateIsStoredAndTheConfigPointsAtIt() throws Exception {
        byte[] bytes = Files.readAllBytes(pfx.toPath());
        String path = get(nfce.configurarCertificado(new ByteArrayInputStream(bytes)));
        assertEquals(new File(activity.getFilesDir(), "certificado/certificado-componente.pfx").getAbsolutePath(), path);
        assertArrayEquals(bytes, Files.readAllBytes(new File(path).toPath()));
        assertEquals(path, nfce.CaminhoCertificado());
        assertField("CaminhoCertificado", path);
        File other = new File(activity.getFilesDir(), "outro/cert.pfx");
        assertEquals(other.getAbsolutePath(), get(nfce.configurarCertificado(new ByteArrayInputStream(bytes), other.getPath())));
    }

    @Test
    public void accessKeysCarryTheirCheckDigit() throws Exception {
        String key = get(nfce.calculaChaveNFCe("2026-12-12T10:00:00-03:00", "SP", CNPJ, "65", "1", "123", "12345683", "1"));
        assertEquals("3526121122233300018165001000000123112345683" + "0", key);
        // the layout manual's example key: cUF 52, 06/04, model 55, series 12, number 780
        assertEquals("52060433009911002506550120000007800267301615",
                get(nfce.calculaChaveNFCe("0604", "52", "33009911002506", "55", "12", "780", "26730161", "0")));
        assertNotNull(failure(nfce.calculaChaveNFCe("2026-12-12", "XX", CNPJ, "65", "1", "1", "1", "1")));
        nfce.UF(TspdNFCeType.UF.SP);
        assertField("UF", "SP");
        assertEquals("ID3526" + CNPJ + "65001000000010000000020", get(nfce.calculaChaveInutilizacao("2026", CNPJ, "65", "1", "10", "20")));
    }

    @Test
    public void tx2AndJsonBecomeTheNoteXml() throws Exception {
        String xml = get(nfce.converterLoteParaXml(tx2(7), "4.00"));
        assertTrue(xml, xml.startsWith("<NFe xmlns=\"http://www.portalfiscal.inf.br/nfe\"><infNFe versao=\"4.00\" Id=\"NFe35261211222333000181650010000000071123456784\">"));
        assertTrue(xml.contains("<det nItem=\"2\"><prod><cProd>002</cProd><xProd>Cafe</xProd>"));
        assertTrue(xml.contains("<total><ICMSTot><vProd>14.50</vProd><vNF>14.50</vNF>"));
        String json = get(nfce.converterLoteParaJson(tx2(7), "4.00"));
        assertEquals("4",
                new JSONObject(json).getJSONObject("NFe").getJSONObject("infNFe").getJSONObject("ide").getString("cDV"));
        assertEquals(xml, get(nfce.converterJsonParaXml(json, "4.00")));
        assertTrue(get(nfce.converterLoteParaXml("cUF_B02=35\nnao tem igual\n", "4.00")).startsWith("ERRO: linha 2"));
        assertTrue(get(nfce.converterLoteParaXml("campoX_Z99=1\n", "4.00")).startsWith("ERRO: linha 1: campo desconhecido campoX"));
    }

    @Test
    public void signSendConsultCancelDisableAndStatus() throws Exception {
        configure();
        String signed = signedNote(101);
        assertTrue(signed.contains("<Signature xmlns=\"http://www.w3.org/2000/09/xmldsig#\">"));
        assertTrue(signed.contains("<qrCode>https://hom.nfce.sp.sefaz.example/NFeConsultaQR?p="));
        String proc = get(nfce.enviarNota(signed));
        assertEquals("100", tag(proc, "cStat"));
        String key = tag(proc, "chNFe");
        String protocol = tag(proc, "nProt");
        assertEquals(15, protocol.length());
        assertEquals("100", tag(get(nfce.enviarNota("1", signedNote(102))), "cStat"));
        assertTrue(failure(nfce.enviarNota(signed)).getMessage().contains("Rejeição 204"));

        assertEquals("100", tag(get(nfce.consultar(key)), "cStat"));
        Throwable wrongProtocol = failure(nfce.cancelar(key, "135000000000000", "Cliente desistiu da compra", "", "1", "-03:00", "1"));
        assertTrue(wrongProtocol.getMessage().contains("Rejeição 222"));
        assertTrue(failure(nfce.cancelar(key, protocol, "curta", "", "1", "-03:00", "1")).getMessage().contains("15 caracteres"));
        assertEquals("135", tag(get(nfce.cancelar(key, protocol, "Cliente desistiu da compra", "", "1", "-03:00", "1")), "cStat"));
        assertEquals("101", tag(get(nfce.consultar(key)), "cStat"));
        assertEquals("217", tag(get(nfce.consultar(key.replace('3', '4'))), "cStat"));

        String disabled = get(nfce.inutilizar("2026", CNPJ, "65", "1", "50", "60", "Falha na sequencia de numeracao"));
        assertEquals("102", tag(disabled, "cStat"));
        assertTrue(disabled.contains("Id=\"ID3526" + CNPJ + "65001000000050000000060\""));
        String status = get(nfce.statusServico());
        assertEquals("107", tag(status, "cStat"));
        assertEquals("35", tag(status, "cUF"));
        assertEquals("2", tag(status, "tpAmb"));
    }

    @Test
    public void tamperedNoteIsRefused() throws Exception {
        configure();
        String tampered = signedNote(103).replace("<vNF>14.50</vNF>", "<vNF>1.45</vNF>");
        assertTrue(failure(nfce.enviarNota(tampered)).getMessage().contains("Rejeição 297"));
    }

    private String authorisedKey(int numero) throws Exception {
        return tag(get(nfce.enviarNota(signedNote(numero))), "chNFe");
    }

    @Test
    public void redeTerminalChosenAtSetupPrintsTheWholeReceipt() throws Exception {
        DeviceServices.register(activity.getApplication());
        DeviceServices.PRINTER.printed.clear();
        nfce.ModeloImpressora(TspdNFCeType.ModeloImpressora.REDE_L400);
        shadowOf(Looper.getMainLooper()).idle();
        configure();
        String key = authorisedKey(201);
        assertNull(get(nfce.imprimir(key)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        List<String> lines = DeviceServices.PRINTER.lines();
        assertEquals(lines.toString(), 30, lines.size());
        assertTrue(lines.get(0).startsWith("COLUMNS [CNPJ: " + CNPJ + "] [{"));
        assertTrue(lines.contains("COLUMNS [Padaria Teste] [{bold=1, align=1}]")
                || lines.contains("COLUMNS [Padaria Teste] [{align=1, bold=1}]"));
        assertTrue(lines.get(26).startsWith("QRCODE https://hom.nfce.sp.sefaz.example/NFeConsultaQR?p=" + key));
        assertTrue(lines.get(28).startsWith("COLUMNS [(Lei Federal 12.741/12): R$2.10] [{"));
        assertEquals("FEED 4", lines.get(29));
        assertTrue(ShadowLog.getLogsForTag("REDE").stream().noneMatch(log -> log.type == Log.ERROR));
    }

    @Test
    public void printsOnCieloAndEpsonFromTheXmlOrTheKey() throws Exception {
        configure();
        String signed = signedNote(202);
        String key = tag(get(nfce.enviarNota(signed)), "chNFe");
        nfce.ModeloImpressora(TspdNFCeType.ModeloImpressora.CIELO_LIO);
        cielo.sdk.printer.PrinterManager.PRINTED.clear();
        get(nfce.imprimir(signed));
        assertTrue(cielo.sdk.printer.PrinterManager.PRINTED.contains("TEXT CNPJ: " + CNPJ + " align=0 typeface=1"));
        assertTrue(cielo.sdk.printer.PrinterManager.PRINTED.contains("TEXT EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL align=0 typeface=0"));

        nfce.ModeloImpressora(TspdNFCeType.ModeloImpressora.EPSON_TM_P80);
        nfce.PortaComunicacao("BT:00:11:22:33:44:55");
        com.epson.epos2.printer.Printer.PRINTED.clear();
        get(nfce.imprimir(key));
        // the job's result frees the port, which the stand-in keeps across tests
        shadowOf(Looper.getMainLooper()).idle();
        String job = com.epson.epos2.printer.Printer.PRINTED.get(0);
        assertTrue(job, job.contains("Protocolo de Autorização: "));
        assertTrue(job.contains("[QRCODE https://hom.nfce.sp.sefaz.example/NFeConsultaQR?p=" + key));
        assertTrue(job.endsWith("[CUT]\n"));
        assertNotNull("44 characters that are not all digits are taken as XML", failure(nfce.imprimir(key.replace('5', 'x'))));
    }

    @Test
    public void epsonFreesItsPortWhenAJobEndsOrFails() throws Exception {
        configure();
        String nota = ValroLix.xmlParaJsonNota(signedNote(207));
        PrinterEpson epson = new PrinterEpson(activity, "BT:00:11:22:33:44:99");
        com.epson.epos2.printer.Printer.PRINTED.clear();
        epson.print(nota);
        try {
            epson.print(nota);
        } catch (Exception portInUse) {
        }
        shadowOf(Looper.getMainLooper()).idle();
        epson.print(nota);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the port is free once the first job's result came", 2, com.epson.epos2.printer.Printer.PRINTED.size());

        com.epson.epos2.printer.Printer.sendError = Epos2Exception.ERR_CONNECT;
        try {
            epson.print(nota);
        } catch (Exception sendFailed) {
        } finally {
            com.epson.epos2.printer.Printer.sendError = null;
        }
        epson.print(nota);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the port is free after a failed send", 3, com.epson.epos2.printer.Printer.PRINTED.size());
    }

    private PipedInputStream bluetoothPrinter(String address) throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = activity.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName("Impressora K2");
        shadowOf(adapter).setBondedDevices(Set.of(device));
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        PipedInputStream sink = new PipedInputStream(1 << 20);
        shadowOf(socket).setOutputStream(new PipedOutputStream(sink));
        return sink;
    }

    private static String received(PipedInputStream sink) throws Exception {
        byte[] data = new byte[sink.available()];
        sink.read(data);
        return new String(data, Charset.forName("IBM850"));
    }

    @Test
    public void kioskPrinterGetsTheReceiptAsEscPosOverBluetooth() throws Exception {
        configure();
        String key = authorisedKey(203);
        PipedInputStream sink = bluetoothPrinter("00:11:22:33:44:66");
        nfce.PortaComunicacao("00:11:22:33:44:66");
        nfce.ModeloImpressora(TspdNFCeType.ModeloImpressora.QUIOSQUE_K2);
        get(nfce.imprimir(key));
        String printed = received(sink);
        assertTrue(printed, printed.startsWith("\u001B@\u001Bt\u0002\u001Ba\u0001\u001BE\u0001CNPJ: " + CNPJ + "\n"));
        assertTrue(printed.contains("CONSUMIDOR NÃO IDENTIFICADO\n"));
        assertTrue(printed.contains("\u001D(k") && printed.contains("NFeConsultaQR?p=" + key));
    }

    @Test
    public void withoutAModelTheLibraryEscPosGoesToThePrinterPicked() throws Exception {
        configure();
        String key = authorisedKey(204);
        PipedInputStream sink = bluetoothPrinter("00:11:22:33:44:77");
        nfce.selectPrint();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        shadowOf(dialog).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Impressora selecionada: 00:11:22:33:44:77", ShadowToast.getTextOfLatestToast());
        get(nfce.imprimir(key));
        String printed = received(sink);
        assertTrue(printed, printed.contains("TOTAL R$ 14.50\n"));
        assertTrue(printed.contains("Protocolo "));
    }

    @Test
    public void bluetoothOffOrNoPermissionIsReported() throws Exception {
        nfce.PortaComunicacao("00:11:22:33:44:88");
        BluetoothAdapter adapter = activity.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(false);
        nfce.selectPrint();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Por favor, ative o Bluetooth", ShadowToast.getTextOfLatestToast());
        shadowOf(adapter).setEnabled(true);
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        nfce.selectPrint();
        assertArrayEquals(new String[]{Manifest.permission.BLUETOOTH_CONNECT},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        nfce.initialize(activity.getApplication());
        nfce.selectPrint();
        assertEquals("Contexto inválido para selecionar impressora", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pdfIsNamedAfterTheKeyOrAsContingency() throws Exception {
        configure();
        String signed = signedNote(205);
        String key = tag(get(nfce.enviarNota(signed)), "chNFe");
        File dir = new File(activity.getFilesDir(), "pdf");
        String path = get(nfce.gerarPDF(key, dir.getPath()));
        assertEquals(new File(dir, key + ".pdf").getAbsolutePath(), path);
        String pdf = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF-1.4"));
        assertTrue(pdf.contains("(TOTAL R$ 14.50) '"));
        assertTrue(pdf.trim().endsWith("%%EOF"));
        assertEquals(new File(dir, "nfce-contingencia.pdf").getAbsolutePath(), get(nfce.gerarPDF(signed, dir.getPath())));
        assertNotNull(failure(nfce.gerarPDF("1234", dir.getPath())));
    }

    @Test
    public void emailCarriesThePdf() throws Exception {
        configure();
        String signed = signedNote(206);
        nfce.enviarEmail("cliente@example.com", "Sua NFC-e", "Obrigado pela compra", signed);
        File[] outbox = new File(activity.getFilesDir(), "outbox").listFiles();
        assertEquals(1, outbox.length);
        String mail = new String(Files.readAllBytes(outbox[0].toPath()), StandardCharsets.US_ASCII);
        assertTrue(mail.startsWith("To: cliente@example.com\r\n"));
        assertTrue(mail.contains("Content-Type: application/pdf; name=\"nfce.pdf\""));
        assertTrue(mail.contains("JVBERi0xLjQ"));
        assertThrows(RuntimeException.class, () -> nfce.enviarEmail("sem-arroba", "x", "y", signed));

        EmailParams message = new EmailParams();
        EmailParams same = new EmailParams();
        for (EmailParams params : new EmailParams[]{message, same}) {
            params.setDestinatario("cliente@example.com");
            params.setAnexo(new byte[]{'%', 'P', 'D', 'F'});
        }
        assertEquals(message, same);
        assertEquals(message.hashCode(), same.hashCode());
    }

    @Test
    public void printCieloPrintsTheTestLine() {
        cielo.sdk.printer.PrinterManager.PRINTED.clear();
        nfce.printCielo();
        assertEquals("TEXT Olá vim da lib .aar align=0 typeface=0", cielo.sdk.printer.PrinterManager.PRINTED.get(0));
    }

    @Test
    public void intentBuilderMakesExplicitIntentsToTheCompanionApp() {
        Uri stream = Uri.parse("content://com.zalbetix.nfce.test/nota.xml");
        Intent intent = new TspdIntentBuilder(Intent.ACTION_SEND).setClassName().setType("text/xml")
                .setOperation(TspdMethod.SEND).setData("{\"lote\":1}").setUri(stream).build();
        assertEquals("com.componente", intent.getPackage());
        assertEquals("com.componente.MainActivity", intent.getComponent().getClassName());
        assertEquals("enviar_nota", intent.getStringExtra("operation"));
        assertEquals("{\"lote\":1}", intent.getStringExtra("data"));
        assertEquals(stream, intent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("text/xml", intent.getType());
    }
}
