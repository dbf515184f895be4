/*
 * Builds an NFC-e receipt as printable lines from the note's JSON: the constructor walks the
 * issuer, items, totals, payments, protocol and supplement objects in one pass and fills
 * beforeQrCode, qrCode and afterQrCode in print order. Objects read with get* are required, and a
 * missing one throws before anything is kept; the optional protocol and supplement objects are
 * read with opt*, and absent fields give empty text. Every line goes through add, which drops
 * empty text, so absent data removes lines instead of printing blanks. A caller prints the lines
 * before the QR code, then the QR code when it is not empty, then the lines after it.
 */
package com.zalbetix.nfce.core;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The lines of the NFC-e receipt that PrinterCielo prints, read from the same JSON paths, for the
 * printers that take whole lines: those before the QR code, the QR code, and those after it.
 */
final class NfceReceipt {
    /**
     * Alignment codes handed on to the printer as "align"; COLUMNS is the character width that
     * right-aligned values are padded to.
     */
    static final int LEFT = 0;
    static final int CENTER = 1;
    static final int COLUMNS = 36;

    static final class Line {
        final String text;
        final int align;
        final boolean bold;

        Line(String text, int align, boolean bold) {
            this.text = text;
            this.align = align;
            this.bold = bold;
        }
    }

    final List<Line> beforeQrCode = new ArrayList<>();
    final List<Line> afterQrCode = new ArrayList<>();
    final String qrCode;

    NfceReceipt(String jsonNota) throws Exception {
        JSONObject proc = new JSONObject(jsonNota);
        JSONObject nfe = proc.getJSONObject("NFe");
        JSONObject infNFe = nfe.getJSONObject("infNFe");
        JSONObject emitente = infNFe.getJSONObject("emitente");
        JSONObject endereco = emitente.getJSONObject("endereco");
        JSONObject ide = infNFe.getJSONObject("ide");
        JSONObject icmsTot = infNFe.getJSONObject("totais").getJSONObject("ICMSTot");
        JSONArray itens = infNFe.getJSONArray("itens");
        JSONArray detPag = infNFe.getJSONObject("pagamentos").getJSONArray("detPag");
        // Optional parts: without protNFe there is no protocol, access key or authorization date,
        // and without infNFeSupl the QR code and lookup URL are empty.
        JSONObject infNFeSupl = nfe.optJSONObject("infNFeSupl");
        JSONObject infProt = proc.optJSONObject("protNFe") != null
                ? proc.getJSONObject("protNFe").optJSONObject("infProt") : null;

        String nProt = infProt != null ? infProt.optString("nProt", "") : "";
        String tipoEmissao = ide.optString("tipoEmissao", "");
        // An ambiente of "2" adds the test-environment notice at the top and bottom; a tipoEmissao
        // of "9" adds the contingency block twice.
        boolean homologacao = "2".equals(ide.optString("ambiente", ""));
        boolean contingencia = "9".equals(tipoEmissao);
        String nomeFantasia = emitente.optString("nomeFantasia", "");
        // Falls back to the registered name when the trade name is missing or empty.
        if (nomeFantasia.isEmpty()) nomeFantasia = emitente.optString("nome", "");

        List<Line> l = beforeQrCode;
        add(l, "CNPJ: " + emitente.optString("cnpj", ""), CENTER, true);
        add(l, nomeFantasia, CENTER, true);
        add(l, endereco.optString("logradouro", "") + ", " + endereco.optString("numero", ""), CENTER, false);
        add(l, endereco.optString("bairro", "") + " " + endereco.optString("descricaoCidade", "") + " - "
                + endereco.optString("descricaoEstado", ""), CENTER, false);
        add(l, "I.E.: " + emitente.optString("inscricaoEstadual", ""), CENTER, false);
        add(l, "Documento Auxiliar da Nota Fiscal de Consumidor Eletronica", CENTER, false);
        if (homologacao) add(l, "EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL", CENTER, false);
        // The contingency notice appears bold in the header and again, not bold, after the access
        // key.
        if (contingencia) contingencia(l, nProt, true);

        add(l, "Código  Descricao", LEFT, false);
        add(l, "  Qtde      Un    Vl Unit   Vl Total", LEFT, false);
        for (int i = 0; i < itens.length(); i++) {
            JSONObject prod = itens.getJSONObject(i).getJSONObject("produto");
            // Widths add up to COLUMNS: 2 + 10 + 3 + 10 + 11 = 36. For example, code "123" becomes
            // "123     " followed by the description. Values longer than their width are not cut,
            // so they push the rest of the row right.
            add(l, padRight(8, prod.optString("codigo", "")) + prod.optString("descricao", ""), LEFT, false);
            add(l, "  " + padRight(10, prod.optString("qCom", "")) + padRight(3, prod.optString("uCom", ""))
                    + padLeft(10, prod.optString("vUnCom", "")) + padLeft(11, prod.optString("vProd", "")), LEFT, false);
        }
        String vNF = icmsTot.optString("vNF", "");
        // Each label plus its pad width comes to 36, for example 14 + 22 and 11 + 25, which puts
        // the values in the last column.
        add(l, "Qtde Tot Itens" + padLeft(22, String.valueOf(itens.length())), LEFT, false);
        add(l, "Vl Total R$" + padLeft(25, vNF), LEFT, false);
        add(l, "Vl à Pagar R$" + padLeft(23, vNF), LEFT, false);
        add(l, "Forma Pagto" + padLeft(25, "Valor Pago R$"), LEFT, false);
        for (int j = 0; j < detPag.length(); j++) {
            JSONObject pg = detPag.getJSONObject(j);
            String descricao = paymentDescription(pg.optString("tPag", ""));
            // Pads the amount to fill the rest of COLUMNS: "Pix" (3) gets a 33-wide amount. If a
            // description is 36 characters or longer, no padding is added.
            add(l, descricao + padLeft(COLUMNS - descricao.length(), pg.optString("vPag", "")), LEFT, false);
        }

        String urlConsulta = infNFeSupl != null ? infNFeSupl.optString("urlChave", "") : "";
        add(l, "Consulte pela chave de acesso em:", CENTER, false);
        // If the supplement gives no URL, a fixed portal address is printed instead.
        add(l, urlConsulta.isEmpty() ? "www.nfe.fazenda.gov.br/portal" : urlConsulta, CENTER, false);
        add(l, infProt != null ? infProt.optString("chNFe", "") : "", CENTER, false);
        if (contingencia) contingencia(l, nProt, false);
        add(l, "CONSUMIDOR NÃO IDENTIFICADO", CENTER, true);
        add(l, "NFC-e n°: " + ide.optString("numero", "") + " Série " + ide.optString("serie", "") + " "
                + ide.optString("dataEmissao", ""), CENTER, false);
        // nProt is non-empty only when infProt exists, so infProt is not null here.
        if (!nProt.isEmpty()) {
            add(l, "Protocolo de Autorizacao: " + nProt, CENTER, false);
            add(l, "Data de autorizacao: " + infProt.optString("dhRecbto", ""), CENTER, false);
        }
        if (homologacao) add(l, "EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL", CENTER, false);

        // Empty when the supplement or its qrCode is absent; the caller skips the QR code in that
        // case.
        qrCode = infNFeSupl != null ? infNFeSupl.optString("qrCode", "") : "";
        add(afterQrCode, "Tributos Totais Incidentes", CENTER, false);
        // A missing vTotTrib is printed as 0.00.
        add(afterQrCode, "(Lei Federal 12.741/12): R$" + icmsTot.optString("vTotTrib", "0.00"), CENTER, false);
    }

    private static void contingencia(List<Line> lines, String nProt, boolean bold) {
        add(lines, "EMITIDA EM CONTINGENCIA", CENTER, bold);
        // "Pending authorization" is added only when there is no protocol number.
        if (nProt.isEmpty()) add(lines, "Pendente de autorização", CENTER, bold);
    }

    /** Empty text prints no line, as in PrinterCielo. */
    private static void add(List<Line> lines, String text, int align, boolean bold) {
        if (text != null && !text.isEmpty()) lines.add(new Line(text, align, bold));
    }

    private static String paymentDescription(String code) {
        // Codes other than 01 and 17 are printed as the raw code.
        switch (code) {
            case "01": return "Dinheiro";
            case "17": return "Pix";
            default: return code;
        }
    }

    /**
     * Adds spaces in front until the text is width long; text already that long or longer comes
     * back unchanged.
     */
    private static String padLeft(int width, String val) {
        StringBuilder sb = new StringBuilder();
        for (int i = val.length(); i < width; i++) sb.append(' ');
        return sb.append(val).toString();
    }

    /**
     * Adds spaces after the text until it is width long; longer text is not cut.
     */
    private static String padRight(int width, String val) {
        StringBuilder sb = new StringBuilder(val);
        for (int i = val.length(); i < width; i++) sb.append(' ');
        return sb.toString();
    }
}
