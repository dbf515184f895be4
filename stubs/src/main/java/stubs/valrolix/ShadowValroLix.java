// Stand-in for the native invoice library behind valroLix.ValroLix: a Robolectric shadow of its native methods, following the arguments as TspdNFCe passes them.
package stubs.valrolix;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(className = "valroLix.ValroLix", isInAndroidSdk = false)
public class ShadowValroLix {
    /**
     * CONFIG and AUTHORITY are static, so the configuration and every authorised, cancelled or
     * disabled note are shared by all callers in the JVM and are lost when the class is unloaded,
     * whereas a real SEFAZ keeps its records permanently.
     */
    static final InvoiceConfig CONFIG = new InvoiceConfig();
    static final TaxAuthority AUTHORITY = new TaxAuthority(CONFIG);
    private static int mails;

    @Implementation
    protected static void _init() {
    }

    @Implementation
    protected static String getDefaultConfigJson() {
        return InvoiceConfig.defaultJson();
    }

    @Implementation
    protected static String getConfig() {
        return CONFIG.json();
    }

    @Implementation
    protected static String getServidoresHomJson() throws Exception {
        return InvoiceDocuments.servers(false);
    }

    @Implementation
    protected static String getServidoresProdJson() throws Exception {
        return InvoiceDocuments.servers(true);
    }

    @Implementation
    protected static void setField(String field, String value) throws Exception {
        CONFIG.set(field, value);
    }

    @Implementation
    protected static String loadConfigJson(String json) throws Exception {
        return CONFIG.load(json);
    }

    @Implementation
    protected static String saveConfigJson(String json, String path) throws Exception {
        InvoiceConfig.parse(json);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new JSONObject(json).toString(2).getBytes(StandardCharsets.UTF_8));
        }
        return "configuração salva em " + path;
    }

    @Implementation
    protected static void checkConfig() throws Exception {
        CONFIG.check();
    }

    /** Called as (uf, dataEmissao, cnpj, modelo, serie, numeroNota, codigoSistema, tipoEmissao). */
    @Implementation
    protected static String calculaChaveNFCe(String uf, String dataEmissao, String cnpj, String modelo, String serie,
                                             String numero, String codigo, String tipoEmissao) throws Exception {
        return InvoiceDocuments.accessKey(uf, dataEmissao, cnpj, modelo, serie, numero, codigo, tipoEmissao);
    }

    /** Called as (ano, cpfCnpj, modelo, serie, numeroInicial, numeroFinal); the UF is the configured one. */
    @Implementation
    protected static String calculaChaveInutilizacao(String ano, String cnpj, String modelo, String serie,
                                                     String first, String last) throws Exception {
        return InvoiceDocuments.disableKey(CONFIG.get("UF"), ano, cnpj, modelo, serie, first, last);
    }

    /** Errors come back in the string, as this call declares none. */
    @Implementation
    protected static String converterTX2ParaXml(String tx2, String format) {
        try {
            JSONObject json = InvoiceDocuments.tx2ToJson(tx2);
            return "JSON".equalsIgnoreCase(format) ? json.toString() : InvoiceDocuments.jsonToXml(json);
        } catch (Exception e) {
            return "ERRO: " + e.getMessage();
        }
    }

    @Implementation
    protected static String converterJsonParaXml(String json) throws Exception {
        return InvoiceDocuments.jsonToXml(InvoiceDocuments.complete(new JSONObject(json)));
    }

    @Implementation
    protected static String assinarNota(String xml) throws Exception {
        return AUTHORITY.sign(xml);
    }

    @Implementation
    protected static String enviarNFCe(String xml) throws Exception {
        return AUTHORITY.authorise(xml);
    }

    @Implementation
    protected static String getXmlByChave(String key) throws Exception {
        return AUTHORITY.noteXml(key);
    }

    @Implementation
    protected static String consultar(String key) {
        return AUTHORITY.consult(key);
    }

    /** Called as (chave, protocolo, justificativa, dataHoraEvento, sequenciaEvento, fusoHorario). */
    @Implementation
    protected static String cancelarNFCe(String key, String protocol, String justification, String eventTime,
                                         String sequence, String timeZone) throws Exception {
        return AUTHORITY.cancel(key, protocol, justification, eventTime, sequence);
    }

    @Implementation
    protected static String inutilizarNFCe(String ano, String cnpj, String modelo, String serie, String first,
                                           String last, String justification) throws Exception {
        return AUTHORITY.disable(ano, cnpj, modelo, serie, first, last, justification);
    }

    @Implementation
    protected static String statusServico() throws Exception {
        return AUTHORITY.status();
    }

    @Implementation
    protected static String xmlParaJsonNota(String xml) throws Exception {
        return InvoiceDocuments.noteJson(xml);
    }

    @Implementation
    protected static byte[] nfCeToESCPos(String xml) throws Exception {
        return InvoiceDocuments.escPos(xml);
    }

    @Implementation
    protected static byte[] imprimir(String xml, long blankLines) throws Exception {
        return InvoiceDocuments.pdf(xml, blankLines);
    }

    /** The mail server can't be had: the message, with its PDF attached, is written to the app's outbox folder. */
    @Implementation
    protected static String emailNFCe(@ClassName("valroLix.EmailParams") Object emailParams) throws Exception {
        ShadowEmailParams params = Shadow.extract(emailParams);
        String to = params.getDestinatario();
        if (to == null || !to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Exception("destinatário inválido: " + to);
        byte[] pdf = params.getAnexo();
        if (pdf == null || pdf.length == 0) throw new Exception("e-mail sem anexo");
        File outbox = new File(RuntimeEnvironment.getApplication().getFilesDir(), "outbox");
        outbox.mkdirs();
        File message = new File(outbox, "nfce-" + (++mails) + ".eml");
        Base64.Encoder mime = Base64.getMimeEncoder();
        String subject = params.getAssunto() == null ? "" : params.getAssunto();
        String eml = "To: " + to + "\r\n"
                + "Subject: =?UTF-8?B?" + Base64.getEncoder().encodeToString(subject.getBytes(StandardCharsets.UTF_8)) + "?=\r\n"
                + "MIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=\"nfce\"\r\n\r\n"
                + "--nfce\r\nContent-Type: text/plain; charset=UTF-8\r\nContent-Transfer-Encoding: base64\r\n\r\n"
                + mime.encodeToString((params.getCorpo() == null ? "" : params.getCorpo()).getBytes(StandardCharsets.UTF_8)) + "\r\n"
                + "--nfce\r\nContent-Type: application/pdf; name=\"nfce.pdf\"\r\nContent-Disposition: attachment; filename=\"nfce.pdf\"\r\n"
                + "Content-Transfer-Encoding: base64\r\n\r\n" + mime.encodeToString(pdf) + "\r\n--nfce--\r\n";
        try (FileOutputStream out = new FileOutputStream(message)) {
            out.write(eml.getBytes(StandardCharsets.US_ASCII));
        }
        return "e-mail para " + to + " gravado em " + message.getAbsolutePath();
    }
}
