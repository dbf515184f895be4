// Stand-in for the native invoice library's document work (behind valroLix.ValroLix): access keys, TX2/JSON/XML conversion, the printers' JSON, receipts as ESC/POS and PDF.
package stubs.valrolix;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

final class InvoiceDocuments {
    static final String NS = "http://www.portalfiscal.inf.br/nfe";
    static final Map<String, String> UF_CODES = new LinkedHashMap<>();
    private static final String UFS = "RO11AC12AM13RR14PA15AP16TO17MA21PI22CE23RN24PB25PE26AL27SE28BA29MG31ES32RJ33SP35PR41SC42RS43MS50MT51GO52DF53";
    private static final Set<String> ATTRIBUTES = new HashSet<>(Arrays.asList("versao", "Id", "nItem"));
    private static final Map<String, String> GROUPS = new LinkedHashMap<>();
    private static final Charset CP850 = Charset.forName("IBM850");

    static {
        for (int i = 0; i < UFS.length(); i += 4) UF_CODES.put(UFS.substring(i, i + 2), UFS.substring(i + 2, i + 4));
        group("ide", "cUF cNF natOp mod serie nNF dhEmi dhSaiEnt tpNF idDest cMunFG tpImp tpEmis cDV tpAmb finNFe indFinal indPres procEmi verProc");
        group("emit", "CNPJ CPF xNome xFant IE CRT");
        group("enderEmit", "xLgr nro xCpl xBairro cMun xMun UF CEP cPais xPais fone");
        group("prod", "cProd cEAN xProd NCM CEST CFOP uCom qCom vUnCom cEANTrib uTrib qTrib vUnTrib indTot");
        group("ICMSTot", "vBC vICMS vICMSDeson vFCP vBCST vST vFCPST vFCPSTRet vFrete vSeg vDesc vII vIPI vIPIDevol vPIS vCOFINS vOutro vNF vTotTrib");
        group("detPag", "indPag tPag vPag");
        group("infAdic", "infCpl");
    }

    private static void group(String group, String tags) {
        for (String tag : tags.split(" ")) GROUPS.put(tag, group);
    }

    private InvoiceDocuments() {
    }

    // ------------------------------------------------------------------ access keys

    static String cUF(String uf) throws Exception {
        if (uf != null && UF_CODES.containsValue(uf)) return uf;
        String code = uf == null ? null : UF_CODES.get(uf.toUpperCase());
        if (code == null) throw new Exception("UF inválida: " + uf);
        return code;
    }

    private static String digits(String value, int length, String name) throws Exception {
        String d = value == null ? "" : value.replaceAll("\\D", "");
        if (d.isEmpty() || d.length() > length) throw new Exception(name + " inválido: " + value);
        return "0".repeat(length - d.length()) + d;
    }

    /** Module 11 with weights 2 to 9 from the right; a remainder of 0 or 1 gives 0. */
    static int checkDigit(String base) {
        int sum = 0, weight = 2;
        for (int i = base.length() - 1; i >= 0; i--) {
            sum += (base.charAt(i) - '0') * weight;
            weight = weight == 9 ? 2 : weight + 1;
        }
        int remainder = sum % 11;
        return remainder < 2 ? 0 : 11 - remainder;
    }

    /** AAMM of an emission date given as yyyy-MM-dd..., dd/MM/yyyy or AAMM. */
    private static String yearMonth(String date) throws Exception {
        if (date != null && date.matches("\\d{4}-\\d{2}.*")) return date.substring(2, 4) + date.substring(5, 7);
        if (date != null && date.matches("\\d{2}/\\d{2}/\\d{4}.*")) return date.substring(8, 10) + date.substring(3, 5);
        if (date != null && date.matches("\\d{4}")) return date;
        throw new Exception("data de emissão inválida: " + date);
    }

    static String accessKey(String uf, String dataEmissao, String cnpj, String modelo, String serie,
                            String numero, String codigo, String tipoEmissao) throws Exception {
        String base = cUF(uf) + yearMonth(dataEmissao) + digits(cnpj, 14, "CNPJ") + digits(modelo, 2, "modelo")
                + digits(serie, 3, "série") + digits(numero, 9, "número") + digits(tipoEmissao, 1, "tipo de emissão")
                + digits(codigo, 8, "código numérico");
        return base + checkDigit(base);
    }

    static String disableKey(String uf, String ano, String cnpj, String modelo, String serie, String first, String last) throws Exception {
        String year = digits(ano, 4, "ano");
        return "ID" + cUF(uf) + year.substring(2) + digits(cnpj, 14, "CNPJ") + digits(modelo, 2, "modelo")
                + digits(serie, 3, "série") + digits(first, 9, "número inicial") + digits(last, 9, "número final");
    }

    // ------------------------------------------------------------------ TX2, JSON, XML

    /** campo=valor lines (a field's _ID suffix is dropped); each cProd starts an item and each tPag a payment. */
    static JSONObject tx2ToJson(String tx2) throws Exception {
        JSONObject infNFe = new JSONObject().put("versao", "4.00");
        JSONArray det = new JSONArray(), detPag = new JSONArray();
        JSONObject item = null, payment = null;
        String[] lines = tx2.split("\\r?\\n");
        for (int n = 0; n < lines.length; n++) {
            String line = lines[n].trim();
            if (line.isEmpty() || line.startsWith("#") || line.matches("(?i)INCLUIR(ITEM)?|SALVAR(ITEM)?")) continue;
            int eq = line.indexOf('=');
            if (eq < 1) throw new Exception("linha " + (n + 1) + " sem campo=valor: " + line);
            String tag = line.substring(0, eq).replaceAll("_[A-Z]+\\d+[a-z]?$", "");
            String value = line.substring(eq + 1).trim();
            if (tag.equalsIgnoreCase("formato") || tag.equalsIgnoreCase("numlote")) continue;
            String group = GROUPS.get(tag);
            if ("vProd".equals(tag)) group = item != null && !item.getJSONObject("prod").has("vProd") ? "prod" : "ICMSTot";
            if (group == null) throw new Exception("linha " + (n + 1) + ": campo desconhecido " + tag);
            switch (group) {
                case "prod":
                    if ("cProd".equals(tag) || item == null) {
                        item = new JSONObject().put("nItem", String.valueOf(det.length() + 1)).put("prod", new JSONObject());
                        det.put(item);
                    }
                    item.getJSONObject("prod").put(tag, value);
                    break;
                case "detPag":
                    if ("tPag".equals(tag) || payment == null) {
                        payment = new JSONObject();
                        detPag.put(payment);
                    }
                    payment.put(tag, value);
                    break;
                case "enderEmit":
                    child(child(infNFe, "emit"), "enderEmit").put(tag, value);
                    break;
                case "ICMSTot":
                    child(child(infNFe, "total"), "ICMSTot").put(tag, value);
                    break;
                default:
                    child(infNFe, group).put(tag, value);
            }
        }
        if (det.length() > 0) infNFe.put("det", det);
        if (detPag.length() > 0) infNFe.put("pag", new JSONObject().put("detPag", detPag));
        JSONObject ordered = new JSONObject().put("versao", "4.00");
        for (String group : new String[]{"ide", "emit", "det", "total", "pag", "infAdic"}) {
            if (infNFe.has(group)) ordered.put(group, infNFe.get(group));
        }
        return complete(new JSONObject().put("NFe", new JSONObject().put("infNFe", ordered)));
    }

    private static JSONObject child(JSONObject parent, String name) throws Exception {
        if (!parent.has(name)) parent.put(name, new JSONObject());
        return parent.getJSONObject(name);
    }

    /** Fills cDV and the infNFe Id from the identification and the issuer. */
    static JSONObject complete(JSONObject root) throws Exception {
        JSONObject infNFe = root.getJSONObject("NFe").getJSONObject("infNFe");
        JSONObject ide = infNFe.getJSONObject("ide");
        for (String tag : new String[]{"cUF", "cNF", "mod", "serie", "nNF", "dhEmi", "tpEmis"}) {
            if (ide.optString(tag).isEmpty()) throw new Exception("campo obrigatório ausente: " + tag);
        }
        String cnpj = infNFe.getJSONObject("emit").optString("CNPJ");
        String key = accessKey(ide.getString("cUF"), ide.getString("dhEmi"), cnpj, ide.getString("mod"),
                ide.getString("serie"), ide.getString("nNF"), ide.getString("cNF"), ide.getString("tpEmis"));
        ide.put("cDV", key.substring(43));
        if (!infNFe.has("versao")) infNFe.put("versao", "4.00");
        infNFe.put("Id", "NFe" + key);
        return root;
    }

    static String jsonToXml(JSONObject root) throws Exception {
        StringBuilder xml = new StringBuilder();
        for (Iterator<String> keys = root.keys(); keys.hasNext(); ) {
            String key = keys.next();
            element(xml, key, root.get(key), key.equals("NFe"));
        }
        return xml.toString();
    }

    private static void element(StringBuilder xml, String name, Object value, boolean namespace) throws Exception {
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) element(xml, name, array.get(i), false);
            return;
        }
        xml.append('<').append(name);
        if (namespace) xml.append(" xmlns=\"").append(NS).append('"');
        if (!(value instanceof JSONObject)) {
            escaped(xml.append('>'), String.valueOf(value)).append("</").append(name).append('>');
            return;
        }
        JSONObject object = (JSONObject) value;
        List<String> children = new ArrayList<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (ATTRIBUTES.contains(key)) escaped(xml.append(' ').append(key).append("=\""), object.getString(key)).append('"');
            else children.add(key);
        }
        xml.append('>');
        for (String key : children) element(xml, key, object.get(key), false);
        xml.append("</").append(name).append('>');
    }

    private static StringBuilder escaped(StringBuilder xml, String text) {
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&': xml.append("&amp;"); break;
                case '<': xml.append("&lt;"); break;
                case '>': xml.append("&gt;"); break;
                case '"': xml.append("&quot;"); break;
                default: xml.append(c);
            }
        }
        return xml;
    }

    static Document parseXml(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        try {
            return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new Exception("XML inválido: " + e.getMessage());
        }
    }

    static Element first(Element parent, String tag) {
        NodeList list = parent.getElementsByTagNameNS("*", tag);
        return list.getLength() == 0 ? null : (Element) list.item(0);
    }

    static String text(Element parent, String tag) {
        Element element = parent == null ? null : first(parent, tag);
        return element == null ? "" : element.getTextContent();
    }

    // ------------------------------------------------------------------ the printers' JSON

    /** The note (NFe or nfeProc) as the printers read it. */
    static String noteJson(String xml) throws Exception {
        Document document = parseXml(xml);
        Element nfe = first(document.getDocumentElement(), "NFe");
        if (nfe == null && "NFe".equals(document.getDocumentElement().getLocalName())) nfe = document.getDocumentElement();
        if (nfe == null) throw new Exception("XML sem NFe");
        Element emit = first(nfe, "emit"), ender = first(nfe, "enderEmit"), ide = first(nfe, "ide"), tot = first(nfe, "ICMSTot");
        JSONObject infNFe = new JSONObject()
                .put("emitente", new JSONObject().put("cnpj", text(emit, "CNPJ")).put("nome", text(emit, "xNome"))
                        .put("nomeFantasia", text(emit, "xFant")).put("inscricaoEstadual", text(emit, "IE"))
                        .put("endereco", new JSONObject().put("logradouro", text(ender, "xLgr")).put("numero", text(ender, "nro"))
                                .put("bairro", text(ender, "xBairro")).put("descricaoCidade", text(ender, "xMun"))
                                .put("descricaoEstado", text(ender, "UF"))))
                .put("ide", new JSONObject().put("tipoEmissao", text(ide, "tpEmis")).put("ambiente", text(ide, "tpAmb"))
                        .put("numero", text(ide, "nNF")).put("serie", text(ide, "serie")).put("dataEmissao", text(ide, "dhEmi")))
                .put("totais", new JSONObject().put("ICMSTot", new JSONObject().put("vNF", text(tot, "vNF"))
                        .put("vTotTrib", text(tot, "vTotTrib"))));
        JSONArray itens = new JSONArray();
        NodeList prods = nfe.getElementsByTagNameNS("*", "prod");
        for (int i = 0; i < prods.getLength(); i++) {
            Element p = (Element) prods.item(i);
            itens.put(new JSONObject().put("produto", new JSONObject().put("codigo", text(p, "cProd"))
                    .put("descricao", text(p, "xProd")).put("qCom", text(p, "qCom")).put("uCom", text(p, "uCom"))
                    .put("vUnCom", text(p, "vUnCom")).put("vProd", text(p, "vProd"))));
        }
        JSONArray detPag = new JSONArray();
        NodeList pags = nfe.getElementsByTagNameNS("*", "detPag");
        for (int i = 0; i < pags.getLength(); i++) {
            Element p = (Element) pags.item(i);
            detPag.put(new JSONObject().put("tPag", text(p, "tPag")).put("vPag", text(p, "vPag")));
        }
        infNFe.put("itens", itens).put("pagamentos", new JSONObject().put("detPag", detPag));
        JSONObject note = new JSONObject().put("infNFe", infNFe);
        Element supl = first(nfe, "infNFeSupl");
        if (supl != null) note.put("infNFeSupl", new JSONObject().put("qrCode", text(supl, "qrCode")).put("urlChave", text(supl, "urlChave")));
        JSONObject root = new JSONObject().put("NFe", note);
        Element infProt = first(document.getDocumentElement(), "infProt");
        if (infProt != null) root.put("protNFe", new JSONObject().put("infProt", new JSONObject()
                .put("nProt", text(infProt, "nProt")).put("chNFe", text(infProt, "chNFe")).put("dhRecbto", text(infProt, "dhRecbto"))));
        return root.toString();
    }

    // ------------------------------------------------------------------ receipt renderers

    /** The receipt's lines (42 columns) and its QR code, from the printers' JSON. */
    static List<String> receiptLines(String noteJson) throws Exception {
        JSONObject root = new JSONObject(noteJson);
        JSONObject note = root.getJSONObject("NFe"), inf = note.getJSONObject("infNFe");
        JSONObject emit = inf.getJSONObject("emitente"), ender = emit.getJSONObject("endereco"), ide = inf.getJSONObject("ide");
        List<String> lines = new ArrayList<>();
        lines.add(emit.optString("nome"));
        lines.add("CNPJ " + emit.optString("cnpj") + "  IE " + emit.optString("inscricaoEstadual"));
        lines.add(ender.optString("logradouro") + ", " + ender.optString("numero") + " - " + ender.optString("bairro"));
        lines.add(ender.optString("descricaoCidade") + "/" + ender.optString("descricaoEstado"));
        lines.add("DANFE NFC-e - Documento Auxiliar da NFC-e");
        if ("2".equals(ide.optString("ambiente"))) lines.add("HOMOLOGACAO - SEM VALOR FISCAL");
        JSONArray itens = inf.getJSONArray("itens");
        for (int i = 0; i < itens.length(); i++) {
            JSONObject p = itens.getJSONObject(i).getJSONObject("produto");
            lines.add(p.optString("codigo") + " " + p.optString("descricao"));
            lines.add("  " + p.optString("qCom") + " " + p.optString("uCom") + " x " + p.optString("vUnCom") + " = " + p.optString("vProd"));
        }
        lines.add("TOTAL R$ " + inf.getJSONObject("totais").getJSONObject("ICMSTot").optString("vNF"));
        JSONArray pags = inf.getJSONObject("pagamentos").getJSONArray("detPag");
        for (int i = 0; i < pags.length(); i++) {
            lines.add("Pagamento " + pags.getJSONObject(i).optString("tPag") + " R$ " + pags.getJSONObject(i).optString("vPag"));
        }
        lines.add("NFC-e " + ide.optString("numero") + " Serie " + ide.optString("serie") + " " + ide.optString("dataEmissao"));
        JSONObject infProt = root.has("protNFe") ? root.getJSONObject("protNFe").getJSONObject("infProt") : null;
        if (infProt != null) {
            lines.add("Chave " + infProt.optString("chNFe").replaceAll("(.{4})", "$1 ").trim());
            lines.add("Protocolo " + infProt.optString("nProt") + " " + infProt.optString("dhRecbto"));
        } else {
            lines.add("EMITIDA EM CONTINGENCIA - pendente de autorizacao");
        }
        JSONObject supl = note.optJSONObject("infNFeSupl");
        if (supl != null) lines.add("Consulta: " + supl.optString("urlChave"));
        return lines;
    }

    static String qrCode(String noteJson) throws Exception {
        JSONObject supl = new JSONObject(noteJson).getJSONObject("NFe").optJSONObject("infNFeSupl");
        return supl == null ? "" : supl.optString("qrCode");
    }

    static byte[] escPos(String xml) throws Exception {
        String json = noteJson(xml);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0x1B, 0x40, 0x1B, 0x74, 2});
        for (String line : receiptLines(json)) out.write((line + "\n").getBytes(CP850));
        byte[] qr = qrCode(json).getBytes(CP850);
        if (qr.length > 0) {
            int length = qr.length + 3;
            out.write(new byte[]{0x1D, 0x28, 0x6B, (byte) (length % 256), (byte) (length / 256), 0x31, 0x50, 0x30});
            out.write(qr);
            out.write(new byte[]{0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x51, 0x30});
        }
        out.write(new byte[]{0x1B, 0x64, 3, 0x1D, 0x56, 1});
        return out.toByteArray();
    }

    /** A one-page PDF (Courier, 80 mm wide) whose text is the receipt's lines, followed by blankLines empty lines. */
    static byte[] pdf(String xml, long blankLines) throws Exception {
        List<String> lines = receiptLines(noteJson(xml));
        int leading = 10, width = 227;
        long height = 40 + (lines.size() + Math.max(0, Math.min(blankLines, 200))) * (long) leading;
        StringBuilder content = new StringBuilder("BT /F1 7 Tf ").append(leading).append(" TL 8 ").append(height - 20).append(" Td\n");
        for (String line : lines) {
            content.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '\n");
        }
        content.append("ET\n");
        byte[] stream = content.toString().getBytes(Charset.forName("windows-1252"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        out.write("%PDF-1.4\n".getBytes());
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + width + " " + height + "] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                null,
                "<< /Type /Font /Subtype /Type1 /BaseFont /Courier /Encoding /WinAnsiEncoding >>"};
        for (int i = 0; i < objects.length; i++) {
            offsets.add(out.size());
            out.write(((i + 1) + " 0 obj\n").getBytes());
            if (objects[i] == null) {
                out.write(("<< /Length " + stream.length + " >>\nstream\n").getBytes());
                out.write(stream);
                out.write("endstream".getBytes());
            } else {
                out.write(objects[i].getBytes());
            }
            out.write("\nendobj\n".getBytes());
        }
        int xref = out.size();
        StringBuilder tail = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int offset : offsets) tail.append(String.format("%010d 00000 n \n", offset));
        tail.append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        out.write(tail.toString().getBytes());
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ service addresses

    static final String[] SERVICES = {"NFeAutorizacao", "NFeRetAutorizacao", "NfeConsultaProtocolo", "NfeStatusServico",
            "RecepcaoEvento", "NfeInutilizacao", "NFeConsultaQR", "urlChave"};

    /** Per-UF service addresses (placeholders under the reserved .example domain; data only). */
    static String servers(boolean production) throws Exception {
        JSONObject all = new JSONObject();
        for (String uf : UF_CODES.keySet()) {
            JSONObject services = new JSONObject();
            for (String service : SERVICES) services.put(service, serviceAddress(uf, production, service));
            all.put(uf, services);
        }
        return all.toString();
    }

    static String serviceAddress(String uf, boolean production, String service) {
        return "https://" + (production ? "" : "hom.") + "nfce." + uf.toLowerCase() + ".sefaz.example/" + service;
    }
}
