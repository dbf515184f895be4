/*
 * Steps through the terminal services once, logging each result through show. onCreate builds the
 * text view, lists a payment intent's action and extras, creates the invoice object and posts
 * useTerminal 500 ms later on the main looper. useTerminal prints two rows and a QR code and shows
 * the serial number. It then chains card detection, authentication, write and read-back through
 * nested callbacks, each passed to step, which starts the next operation only after a success. The
 * read-back's success starts a new thread for issueInvoice, which waits on each invoice call in
 * turn; step's failure branch and the end of issueInvoice both show DONE.
 */
package com.zalbetix.example;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalbetix.nfce.core.TspdNFCe;
import com.zalbetix.nfce.internal.utils.types.TspdNFCeType;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.Unit;

import rede.smartrede.commons.callback.IPrinterCallback;
import rede.smartrede.commons.contract.IConnectorMifare;
import rede.smartrede.commons.contract.IConnectorPrinter;
import rede.smartrede.commons.contract.ITerminalFunctions;
import rede.smartrede.commons.mifare.MifareKeyType;
import rede.smartrede.commons.mifare.MifareResult;
import rede.smartrede.sdk.FlexTipoPagamento;
import rede.smartrede.sdk.api.IRedeSdk;

/**
 * One screen that uses the three libraries: a payment request, the terminal printer, a Mifare card
 * and the serial number through the payment-terminal SDK, then an NFC-e issued, sent and printed.
 * The certificate's path and password come with the launching intent.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * ExampleHost reads the log lines under this tag, and every show call logs with it.
     */
    public static final String TAG = "Example";
    public static final String EXTRA_CERTIFICATE = "certificate";
    public static final String EXTRA_PASSWORD = "password";
    /**
     * Shown as the last line of a run; ExampleHost polls the log for exactly this text to know
     * when to stop waiting.
     */
    public static final String DONE = "Example finished";
    private static final String CNPJ = "11222333000181";
    /**
     * Six bytes of 0xFF (each -1 as a signed byte), the value MifareCardStandIn's constructor puts
     * in bytes 0 to 5 of every sector trailer.
     */
    private static final byte[] KEY_A = {-1, -1, -1, -1, -1, -1};

    private TextView output;
    private IRedeSdk sdk;
    private TspdNFCe nfce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        output = new TextView(this);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(output);
        setContentView(scroll);

        sdk = IRedeSdk.newInstance(this);
        // The payment intent is only inspected: its action and extras are listed, and no activity
        // is started with it.
        Intent payment = sdk.getRedePayments(this)
                .intentForPaymentBuilder(FlexTipoPagamento.CREDITO_PARCELADO, 12990)
                .setInstallments(2)
                .build();
        show("payment intent: " + payment.getAction());
        for (String key : payment.getExtras().keySet()) show("  " + key + " = " + payment.getExtras().get(key));

        nfce = new TspdNFCe(this);
        // The terminal's services bind asynchronously: use them once they are connected.
        new Handler(Looper.getMainLooper()).postDelayed(this::useTerminal, 500);
    }

    /**
     * Callable from any thread: the log line is written at once, while the text view is only
     * touched through runOnUiThread, which the issueInvoice thread relies on.
     */
    private void show(String line) {
        Log.i(TAG, line);
        runOnUiThread(() -> output.append(line + "\n"));
    }

    private void useTerminal() {
        ITerminalFunctions terminal = sdk.getTerminalFunctions();
        IConnectorPrinter printer = terminal.getConnectorPrinter();
        // Set before the print calls so their errors reach the screen; onCompleted does nothing,
        // so the success line below only reflects that no exception was thrown.
        printer.setPrinterCallback(new IPrinterCallback() {
            @Override public void onCompleted() { }
            @Override public void onError(String errorMessage) { show("printer error: " + errorMessage); }
        });
        try {
            // Each Pair is one row: the cell texts and, in the same order, one attribute map per
            // cell; the second row adds bold to both cells.
            printer.printArrayTextWithAttributes(List.of(
                    new Pair<>(new String[]{"Pao frances", "9,00"}, List.of(Map.of("align", 0), Map.of("align", 2))),
                    new Pair<>(new String[]{"TOTAL", "9,00"}, List.of(Map.of("align", 0, "bold", 1), Map.of("align", 2, "bold", 1)))));
            printer.printQRCode("https://example.test/pedido/4711", 1, 6);
            show("printed two rows and a QR code");
        } catch (Exception e) {
            show("print failed: " + e.getMessage());
        }
        // Read outside the try, so the serial number is shown even when printing failed.
        show("serial number: " + terminal.getSerialNumber());

        IConnectorMifare mifare = terminal.getConnectorMifare();
        // Exactly 16 US-ASCII bytes (7 + 1 + 5 + 1 + 2 characters), the only length
        // MifareCardStandIn.write accepts; any other length gives its ERR_PARAM.
        byte[] block = "example block 01".getBytes(StandardCharsets.US_ASCII);
        // Each operation starts from the previous one's callback, so they run strictly in order;
        // step decides whether to go on, and the last success hands issueInvoice to a new thread
        // so its blocking get calls stay off the callback's thread.
        mifare.detectCards(detected -> step("card detected", detected, () ->
                mifare.authenticateSector(MifareKeyType.A, KEY_A, (byte) 1, auth -> step("sector 1 authenticated", auth, () ->
                        mifare.writeBlock((byte) 1, (byte) 0, block, written -> step("block written", written, () ->
                                mifare.readBlock((byte) 1, (byte) 0, read -> step("block read back: "
                                        + new String(((MifareResult.Success) read).getData(), StandardCharsets.US_ASCII), read,
                                        () -> new Thread(this::issueInvoice).start()))))))));
    }

    /** Goes on with next only when the card operation succeeded. */
    private Unit step(String what, MifareResult result, Runnable next) {
        if (result instanceof MifareResult.Success) {
            show("mifare: " + what);
            next.run();
        } else {
            // Any result that is not a Success ends the chain here, after its message and DONE are
            // shown.
            show("mifare error: " + ((MifareResult.Error) result).getException().getMessage());
            show(DONE);
        }
        return Unit.INSTANCE;
    }

    /** The NFC-e, on a worker thread since each call answers with a future. */
    private void issueInvoice() {
        try {
            // Settings come first: the password set here precedes configurarCertificado, and
            // checkConfig runs only after both.
            nfce.UF(TspdNFCeType.UF.SP);
            nfce.Ambiente(TspdNFCeType.Ambiente.HOMOLOGACAO);
            nfce.CNPJ(CNPJ);
            nfce.IdTokenCSC("000001");
            nfce.TokenCSC("CSC-EXEMPLO-0123456789");
            nfce.SenhaCertificado(getIntent().getStringExtra(EXTRA_PASSWORD));
            // try-with-resources closes the certificate file once get has returned the stored
            // path.
            try (FileInputStream certificate = new FileInputStream(getIntent().getStringExtra(EXTRA_CERTIFICATE))) {
                show("certificate stored at " + nfce.configurarCertificado(certificate).get());
            }
            // The result is discarded: get is called only to wait, and so that a failure arrives
            // as an exception caught below.
            nfce.checkConfig().get();
            // Each value here also appears in the note text below: the date, SP, the CNPJ, 65, 1,
            // 4711 and 20261212.
            String key = nfce.calculaChaveNFCe("2026-12-12T10:00:00-03:00", "SP", CNPJ, "65", "1", "4711", "20261212", "1").get();
            show("access key: " + key);

            // One field=value pair per line, each closed by a newline; the amounts agree: 0.500
            // times 18.00 gives vProd 9.00, which is also the total vNF and the payment vPag.
            String tx2 = "cUF_B02=35\ncNF_B03=20261212\nnatOp_B04=VENDA\nmod_B06=65\nserie_B07=1\nnNF_B08=4711\n"
                    + "dhEmi_B09=2026-12-12T10:00:00-03:00\ntpNF_B11=1\ntpEmis_B22=1\ntpAmb_B24=2\n"
                    + "CNPJ_C02=" + CNPJ + "\nxNome_C03=PADARIA EXEMPLO LTDA\nxFant_C04=Padaria Exemplo\nIE_C17=123456789012\n"
                    + "xLgr_C06=Rua das Flores\nnro_C07=100\nxBairro_C09=Centro\nxMun_C11=Sao Paulo\nUF_C12=SP\n"
                    + "cProd_I02=001\nxProd_I04=Pao frances\nuCom_I09=KG\nqCom_I10=0.500\nvUnCom_I10a=18.00\nvProd_I11=9.00\n"
                    + "vProd_W07=9.00\nvNF_W16=9.00\nvTotTrib_W16a=1.30\ntPag_YA02=01\nvPag_YA03=9.00\n";
            // Conversion with the "4.00" argument, then signing of the converted text, each
            // awaited before the next call starts.
            String signed = nfce.assinarNota(nfce.converterLoteParaXml(tx2, "4.00").get()).get();
            // tag takes what lies between the Id attribute's NFe prefix and the next quote: for
            // Id="NFe123" it shows 123.
            show("note signed: " + signed.length() + " characters, key " + tag(signed, "infNFe Id=\"NFe", "\""));
            String answer = nfce.enviarNota(signed).get();
            // A field missing from the answer shows as an empty string rather than failing.
            show("authority: " + tag(answer, "<cStat>", "<") + " " + tag(answer, "<xMotivo>", "<")
                    + ", protocol " + tag(answer, "<nProt>", "<"));

            // The printer model is set right before imprimir, which gets the chNFe found in the
            // authority's answer, or an empty string if there is none.
            nfce.ModeloImpressora(TspdNFCeType.ModeloImpressora.REDE_L400);
            nfce.imprimir(tag(answer, "<chNFe>", "<")).get();
            show("receipt printed on the terminal printer");
        } catch (Exception e) {
            // Any exception from the steps above lands here, so the later steps are skipped but
            // DONE is still shown.
            show("NFC-e failed: " + e.getMessage());
        }
        show(DONE);
    }

    private static String tag(String text, String start, String end) {
        // Pattern.quote makes start and end literal, and the reluctant group stops at the first
        // end after start: tag("<cStat>100</cStat>", "<cStat>", "<") gives 100, and no match gives
        // an empty string.
        Matcher m = Pattern.compile(Pattern.quote(start) + "(.*?)" + Pattern.quote(end)).matcher(text);
        return m.find() ? m.group(1) : "";
    }
}
