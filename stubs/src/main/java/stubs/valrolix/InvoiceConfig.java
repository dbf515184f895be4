// Stand-in for the native invoice library's configuration store (behind valroLix.ValroLix): fields kept in memory.
package stubs.valrolix;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class InvoiceConfig {
    /** The fields of valroLix.Conf that hold text, in its order. */
    static final String[] FIELDS = {"Documento", "UF", "CNPJ", "Versao", "CaminhoCertificado", "SenhaCertificado",
            "Ambiente", "Serie", "TokenNFCe", "IdTokenNFCe", "QRcode", "ArquivoServidoresHom", "ArquivoServidoresProd",
            "NomeImpressora", "ModeloImpressora", "TemplateNFCeHTML", "DiretorioLog", "DiretorioXmlDestinatario",
            "DiretorioXmlContingencia", "DiretorioImpressao", "DiretorioLicense", "CNPJSH", "TokenSH", "Saida"};
    private static final Map<String, String> DEFAULTS = new LinkedHashMap<>();

    static {
        DEFAULTS.put("Documento", "NFCe");
        DEFAULTS.put("Versao", "4.00");
        DEFAULTS.put("Ambiente", "2");
        DEFAULTS.put("Serie", "1");
    }

    private final Map<String, String> values = new LinkedHashMap<>();

    InvoiceConfig() {
        for (String field : FIELDS) values.put(field, DEFAULTS.getOrDefault(field, ""));
    }

    private static String canonical(String name) {
        for (String field : FIELDS) if (field.equalsIgnoreCase(name)) return field;
        return null;
    }

    synchronized void set(String name, String value) throws Exception {
        String field = canonical(name);
        if (field == null) throw new Exception("campo desconhecido: " + name);
        values.put(field, value == null ? "" : value);
    }

    synchronized String get(String field) {
        return values.get(field);
    }

    synchronized String json() {
        return wrap(values);
    }

    static String defaultJson() {
        return wrap(DEFAULTS);
    }

    private static String wrap(Map<String, String> fields) {
        try {
            return new JSONObject().put("NFE", new JSONObject(fields)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Takes {"NFE":{...}} or {"NFCE":{...}}; keys match regardless of case, unknown keys are left out. */
    static JSONObject parse(String json) throws Exception {
        JSONObject root;
        try {
            root = new JSONObject(json);
        } catch (JSONException e) {
            throw new Exception("JSON inválido: " + e.getMessage());
        }
        JSONObject nfe = root.has("NFE") ? root.getJSONObject("NFE") : root.optJSONObject("NFCE");
        if (nfe == null) throw new Exception("configuração sem o grupo NFE ou NFCE");
        return nfe;
    }

    synchronized String load(String json) throws Exception {
        JSONObject nfe = parse(json);
        int loaded = 0;
        for (Iterator<String> keys = nfe.keys(); keys.hasNext(); ) {
            String key = keys.next();
            String field = canonical(key);
            if (field == null) continue;
            values.put(field, nfe.optString(key, ""));
            loaded++;
        }
        return "configuração carregada: " + loaded + " campos";
    }

    /** Throws naming every missing value, and a certificate that does not open with its password. */
    synchronized void check() throws Exception {
        List<String> missing = new ArrayList<>();
        for (String field : new String[]{"CNPJ", "UF", "IdTokenNFCe", "TokenNFCe", "CaminhoCertificado", "SenhaCertificado"}) {
            if (values.get(field).isEmpty()) missing.add(field);
        }
        if (!missing.isEmpty()) throw new Exception("configuração incompleta: falta " + String.join(", ", missing));
        keyStore();
    }

    synchronized KeyStore keyStore() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(values.get("CaminhoCertificado"))) {
            store.load(in, values.get("SenhaCertificado").toCharArray());
        } catch (Exception e) {
            throw new Exception("certificado não abre com a senha informada: " + e.getMessage());
        }
        return store;
    }
}
