/*
 * Prints a consumer receipt for an NFC-e sale on a Cielo terminal printer from a JSON document.
 * print creates a new PrinterManager and a listener that only logs, then printNfce reads the JSON
 * and prints the sections in order: issuer header, environment and contingency notices, item
 * table, totals, payments, access key, protocol, QR code and tax total. Every text line goes
 * through printText, which attaches alignment, typeface, size and margin attributes. padLeft and
 * padRight build the fixed-width columns of the monospace block. printNfce depends on the
 * printerManager and printerListener fields that print sets, so it works only when called from
 * print.
 */
package com.zalbetix.nfce.core;

import android.content.Context;
import android.util.Log;

import cielo.sdk.order.PrinterListener;
import cielo.sdk.printer.PrinterManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrinterCielo {

    private final Context context;
    /**
     * Both fields are replaced on every print call and stay null until the first one; printText
     * and the QR call read them.
     */
    private PrinterManager printerManager;
    private PrinterListener printerListener;

    /**
     * Width of every monospace line: each header, item, total and payment row below adds up to 36
     * characters, e.g. "Vl Total R$" (11) + padLeft(25) = 36.
     */
    private static final int QTD_COLUNAS = 36;
    private static final int MARGEM = 20;
    /**
     * These codes, like LEFT and CENTER, are passed unchanged to PrinterManager under the
     * key_attributes_* keys.
     */
    private static final int FONTE_NORMAL = 0;
    private static final int FONTE_NEGRITO = 1;
    private static final int FONTE_MONO = 8;
    private static final int TAMANHO_NORMAL = 18;
    private static final int TAMANHO_MONO = 20;
    private static final int LEFT = 1;
    private static final int CENTER = 0;

    public PrinterCielo(Context context) {
        this.context = context;
    }

    public void print(String jsonNota) throws Exception {
        printerManager = new PrinterManager(context);
        printerListener = new PrinterListener() {
            @Override public void onWithoutPaper() { Log.d("CIELO","sem papel"); }
            @Override public void onPrintSuccess() { Log.d("CIELO","impressão ok"); }
            @Override public void onError(Throwable t) { Log.e("CIELO","erro: "+t.getMessage()); }
        };
        // Malformed JSON throws here, and the required objects are all read at the top of
        // printNfce, so a missing one aborts before any line is printed.
        printNfce(new JSONObject(jsonNota));
        Log.d("CIELO", "sucesso");
        
    }

    private void printNfce(JSONObject proc) throws Exception {
        JSONObject nfe = proc.getJSONObject("NFe");
        JSONObject infNFe = nfe.getJSONObject("infNFe");
        JSONObject emitente = infNFe.getJSONObject("emitente");
        JSONObject endereco = emitente.getJSONObject("endereco");
        JSONObject ide = infNFe.getJSONObject("ide");
        JSONObject icmsTot = infNFe.getJSONObject("totais").getJSONObject("ICMSTot");
        JSONArray itens = infNFe.getJSONArray("itens");
        JSONArray detPag = infNFe.getJSONObject("pagamentos").getJSONArray("detPag");
        JSONObject infNFeSupl = nfe.optJSONObject("infNFeSupl");

        // protNFe is optional: when it or infProt is absent, nProt, chNFe and dhRecbto are empty,
        // so the protocol lines are skipped and the key line is dropped by printText.
        JSONObject infProt = proc.optJSONObject("protNFe") != null
                ? proc.getJSONObject("protNFe").optJSONObject("infProt") : null;

        String nProt = infProt != null ? infProt.optString("nProt", "") : "";
        String chNFe = infProt != null ? infProt.optString("chNFe", "") : "";
        String dhRecbto = infProt != null ? infProt.optString("dhRecbto", "") : "";
        String tipoEmissao = ide.optString("tipoEmissao", "");
        String ambiente = ide.optString("ambiente", "");

        String nomeFantasia = emitente.optString("nomeFantasia", "");
        // Falls back to the legal name when no trade name is given.
        if (nomeFantasia.isEmpty()) nomeFantasia = emitente.optString("nome", "");

        printText("CNPJ: " + emitente.optString("cnpj", ""), CENTER, FONTE_NEGRITO, TAMANHO_NORMAL);
        printText(nomeFantasia, CENTER, FONTE_NEGRITO, TAMANHO_NORMAL);
        printText(endereco.optString("logradouro", "") + ", " + endereco.optString("numero", ""), CENTER, FONTE_NORMAL, TAMANHO_NORMAL);
        printText(endereco.optString("bairro", "") + " " + endereco.optString("descricaoCidade", "") + " - "
                + endereco.optString("descricaoEstado", ""), CENTER, FONTE_NORMAL, TAMANHO_NORMAL);
        printText("I.E.: " + emitente.optString("inscricaoEstadual", ""), CENTER, FONTE_NORMAL, TAMANHO_NORMAL);
        printText("Documento Auxiliar da Nota Fiscal de Consumidor Eletronica", CENTER, FONTE_NORMAL, TAMANHO_NORMAL);
        // Ambiente "2" repeats this notice near the end; tipoEmissao "9" likewise repeats the
        // contingency notice after the access key.
        if ("2".equals(ambiente)) printText("EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL", CENTER, FONTE_NORMAL, TAMANHO_NORMAL);
        if ("9".equals(tipoEmissao)) {
            printText("EMITIDA EM CONTINGENCIA", CENTER, FONTE_NEGRITO, TAMANHO_NORMAL);
            if (nProt.isEmpty()) printText("Pendente de autorização", CENTER, FONTE_NEGRITO, TAMANHO_NORMAL);
        }

        printText("Código  Descricao", LEFT, FONTE_MONO, TAMANHO_MONO);
        printText("  Qtde      Un    Vl Unit   Vl Total", LEFT, FONTE_MONO, TAMANHO_MONO);
        // Each item takes two lines. For qCom "1.0000", uCom "UN", vUnCom "5.00", vProd "5.00": "
        // " + "1.0000    " + "UN " + "      5.00" + "       5.00" = 36 characters. Longer values
        // are not cut and shift the later columns right.
        for (int i = 0; i < itens.length(); i++) {
            JSONObject prod = itens.getJSONObject(i).getJSONObject("produto");
            printText(padRight(8, prod.optString("codigo", "")) + prod.optString("descricao", ""), LEFT, FONTE_MONO, TAMANHO_MONO);
            printText("  " + padRight(10, prod.optString("qCom", "")) +
                     padRight(3, prod.optString("uCom", "")) +
                     padLeft(10, prod.optString("vUnCom", "")) +
                     padLeft(11, prod.optString("vProd", "")), LEFT, FONTE_MONO, TAMANHO_MONO);
        }
        String vNF = icmsTot.optString("vNF", "");
        printText("Qtde Tot Itens" + padLeft(22, String.valueOf(itens.length())), LEFT, FONTE_MONO, TAMANHO_MONO);
        printText("Vl Total R$" + padLeft(25, vNF), LEFT, FONTE_MONO, TAMANHO_MONO);
        printText("Vl à Pagar R$" + padLeft(23, vNF), LEFT, FONTE_MONO, TAMANHO_MONO);
        printText("Forma Pagto" + padLeft(25, "Valor Pago R$"), LEFT, FONTE_MONO, TAMANHO_MONO);
        for (int j = 0; j < detPag.length(); j++) {
            JSONObject pg = detPag.getJSONObject(j);
            String descricao = getPaymentDescription(pg.optString("tPag", ""));
            // Pads the amount so the line ends at column 36. "Dinheiro" (8) gets padLeft(28). A
            // description of 36 or more characters gives a width padLeft does not reach, so the
            // amount simply follows it.
            printText(descricao + padLeft(QTD_COLUNAS - descricao.length(), pg.optString("vPag", "")), LEFT, FONTE_MONO, TAMANHO_MONO);
        }

        // Consulta e chave de acesso — fonte normal
        String urlConsulta = infNFeSupl != null ? infNFeSupl.optString("urlChave", "") : "";
        printText("Consulte pela chave de acesso em:", CENTER, FONTE_NORMAL, TAMANHO_NORMAL);
        // Prints the fixed portal address when the JSON carries no urlChave.
        printText(urlConsulta.isEmpty() ? "www.nfe.fazenda.gov.br/portal" : urlConsulta, CENTER, FONTE_NORMAL, TAMANHO_NORMAL);
        printText(chNFe, CENTER, FONTE_NORMAL, TAMANHO_NORMAL);

        if ("9".equals(tipoEmissao)) {
            printText("EMITIDA EM CONTINGENCIA", CENTER, FONTE_NORMAL, TAMANHO_NORMAL);
            if (nProt.isEmpty()) printText("Pendente de autorização", CENTER, FONTE_NORMAL, TAMANHO_NORMAL);
        }

        printText("CONSUMIDOR NÃO IDENTIFICADO", CENTER, FONTE_NEGRITO, TAMANHO_NORMAL);
        printText("NFC-e n°: " + ide.optString("numero", "") + " Série " + ide.optString("serie", "") + " " + ide.optString("dataEmissao", ""), CENTER, FONTE_NORMAL, TAMANHO_NORMAL);
        // Protocol and authorization date are printed only for an authorized note, that is, one
        // with a non-empty nProt.
        if (!nProt.isEmpty()) {
            printText("Protocolo de Autorizacao: " + nProt, CENTER, FONTE_NORMAL, TAMANHO_NORMAL);
            printText("Data de autorizacao: " + dhRecbto, CENTER, FONTE_NORMAL, TAMANHO_NORMAL);
        }
        if ("2".equals(ambiente)) printText("EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL", CENTER, FONTE_NORMAL, TAMANHO_NORMAL);

        String qrCode = infNFeSupl != null ? infNFeSupl.optString("qrCode", "") : "";
        if (!qrCode.isEmpty()) {
            // The QR code goes through the same listener as the text. It is skipped when
            // infNFeSupl or its qrCode is missing.
            printerManager.printQrCode(qrCode, CENTER, 250, printerListener);
        }

        printText("Tributos Totais Incidentes", CENTER, FONTE_NORMAL, TAMANHO_NORMAL);
        printText("(Lei Federal 12.741/12): R$" + icmsTot.optString("vTotTrib", "0.00"), CENTER, FONTE_NORMAL, TAMANHO_NORMAL);
    }

    private void printText(String text, int align, int typeface, int fontSize) {
        // Skips null or empty text, so empty fields such as a missing chNFe leave no blank line.
        // Labelled lines like "CNPJ: " are never empty and always print.
        if (text == null || text.isEmpty()) return;
        HashMap<String, Integer> attrs = new HashMap<>();
        attrs.put("key_attributes_align", align);
        attrs.put("key_attributes_typeface", typeface);
        attrs.put("key_attributes_textsize", fontSize);
        attrs.put("key_attributes_marginleft", MARGEM);
        printerManager.printText(text, attrs, printerListener);
    }

    /**
     * Maps the two known payment codes to names. Any other code, including an empty one, is
     * returned as is.
     */
    private String getPaymentDescription(String code) {
        switch (code) {
            case "01":  return "Dinheiro";
            case "17":  return "Pix";
            default:    return code;
        }
    }

    /**
     * Prefixes spaces until val reaches width and never truncates; null counts as "". Example:
     * padLeft(5, "12") gives "   12", and padLeft(2, "123") gives "123".
     */
    private String padLeft(int width, String val) {
        if (val == null) val = "";
        StringBuilder sb = new StringBuilder();
        for (int i = val.length(); i < width; i++) sb.append(' ');
        sb.append(val);
        return sb.toString();
    }

    /**
     * Same rule as padLeft, but the spaces go after val: padRight(8, "42") gives "42      ".
     */
    private String padRight(int width, String val) {
        if (val == null) val = "";
        StringBuilder sb = new StringBuilder(val);
        for (int i = val.length(); i < width; i++) sb.append(' ');
        return sb.toString();
    }
}
