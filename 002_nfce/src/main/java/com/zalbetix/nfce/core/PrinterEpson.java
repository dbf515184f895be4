/*
 * Builds a consumer receipt for an NFC-e sale as a buffer of Epson ePOS2 printer commands and
 * sends it to the printer at porta. print creates a new Printer, registers this object as its
 * receive listener and has buildReceipt queue the text, alignment, font, emphasis, QR and cut
 * commands. It then connects and sends. The result arrives in onPtrReceive, which disconnects.
 * Alignment, font and emphasis stay in effect for all text queued after them, so each section sets
 * what it needs first. The JSON keys, fallbacks and payment codes are read the same way as in the
 * Cielo printer.
 */
package com.zalbetix.nfce.core;

import android.content.Context;
import android.util.Log;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrinterEpson implements ReceiveListener {

    private static final String TAG = "EPSON";

    private final Context context;
    /**
     * Target handed unchanged to connect.
     */
    private final String porta;
    /**
     * Replaced by a new Printer on every print call. buildReceipt and the error handler use it, so
     * they rely on print having created it.
     */
    private Printer mPrinter;

    public PrinterEpson(Context context, String porta) {
        this.context = context;
        this.porta = porta;
    }

    public void print(String jsonNota) throws Exception {
        try {
            // Commands are queued by buildReceipt before connect, and sendData then transmits the
            // whole buffer at once. Any exception is logged and passed on to the caller.
            mPrinter = new Printer(5, 0, context);
            // Registered before sendData so that the job result reaches onPtrReceive, which closes
            // the connection.
            mPrinter.setReceiveEventListener(this);
            buildReceipt(new JSONObject(jsonNota));
            mPrinter.connect(porta, Printer.PARAM_DEFAULT);
            mPrinter.sendData(Printer.PARAM_DEFAULT);
        } catch (Epos2Exception e) {
            Log.e(TAG, "Epos2Exception: " + e.getErrorStatus());
            // A job that was not sent gets no result, so its connection, if any, is closed here.
            try {
                mPrinter.disconnect();
            } catch (Epos2Exception notConnected) {
            }
            // The original printer exception is rethrown after cleanup, so the caller sees the
            // real error status.
            throw e;
        } catch (Exception e) {
            Log.e(TAG, "Erro ao processar NFC-e", e);
            throw e;
        }
    }

    /**
     * All required objects are read before the first command is queued, so a missing key throws
     * with nothing in the buffer.
     */
    private void buildReceipt(JSONObject proc) throws Exception {

        JSONObject nfe = proc.getJSONObject("NFe");
        JSONObject infNFe = nfe.getJSONObject("infNFe");
        JSONObject emitente = infNFe.getJSONObject("emitente");
        JSONObject endereco = emitente.getJSONObject("endereco");
        JSONObject ide = infNFe.getJSONObject("ide");
        JSONObject icmsTot = infNFe.getJSONObject("totais").getJSONObject("ICMSTot");
        JSONArray itens = infNFe.getJSONArray("itens");
        JSONArray detPag = infNFe.getJSONObject("pagamentos").getJSONArray("detPag");
        JSONObject infNFeSupl = nfe.optJSONObject("infNFeSupl");

        // protNFe is optional: without it nProt, chNFe and dhRecbto are empty, the protocol lines
        // are skipped and an empty key line is queued.
        JSONObject infProt = proc.optJSONObject("protNFe") != null
                ? proc.getJSONObject("protNFe").optJSONObject("infProt") : null;

        String nProt = infProt != null ? infProt.optString("nProt", "") : "";
        String chNFe = infProt != null ? infProt.optString("chNFe", "") : "";
        String dhRecbto = infProt != null ? infProt.optString("dhRecbto", "") : "";
        String tipoEmissao = ide.optString("tipoEmissao", "");
        String ambiente = ide.optString("ambiente", "");

        // ================= CABEÇALHO =================
        mPrinter.addTextAlign(Printer.ALIGN_CENTER);
        // The third argument turns emphasis on. It stays on for the issuer block until it is reset
        // after the I.E. line.
        mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 0);
        mPrinter.addTextFont(Printer.FONT_A);

        String nomeFantasia = emitente.optString("nomeFantasia", "");
        if (nomeFantasia.isEmpty()) nomeFantasia = emitente.optString("nome", "");

        mPrinter.addText("CNPJ: " + emitente.optString("cnpj", "") + "\n");
        mPrinter.addText(nomeFantasia + "\n");
        mPrinter.addText(endereco.optString("logradouro", "") + ", " +
                         endereco.optString("numero", "") + "\n");
        mPrinter.addText(endereco.optString("bairro", "") + " " +
                         endereco.optString("descricaoCidade", "") + " - " +
                         endereco.optString("descricaoEstado", "") + "\n");
        mPrinter.addText("I.E.: " + emitente.optString("inscricaoEstadual", "") + "\n");

        mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 0);
        mPrinter.addText("Documento Auxiliar da Nota Fiscal de Consumidor Eletronica\n");
        if ("2".equals(ambiente))
            mPrinter.addText("EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL\n");
        // Emphasis is switched on only for the contingency banner. The pending notice appears only
        // while no protocol number exists.
        if ("9".equals(tipoEmissao)) {
            mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 0);
            mPrinter.addText("EMITIDA EM CONTINGENCIA\n");
            mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 0);
            if (nProt.isEmpty()) mPrinter.addText("Pendente de autorização\n");
        }

        // ================= ITENS =================
        mPrinter.addTextAlign(Printer.ALIGN_LEFT);
        mPrinter.addTextFont(Printer.FONT_B);
        mPrinter.addText("------------------------------------------------\n");

        // Cabeçalho das colunas
        mPrinter.addTextFont(Printer.FONT_A);
        mPrinter.addText("Código   Descrição\n");
        // "  Qtde   Un  Vl. Unit " is 22 chars; with padLeft(42) the header spans 64 characters
        // for font A, where the item totals end.
        mPrinter.addText("  Qtde   Un  Vl. Unit " + padLeft(42, "Vl. Total") + "\n");

        mPrinter.addTextFont(Printer.FONT_B);
        mPrinter.addText("------------------------------------------------\n");

        // Second line example: qCom "1" becomes "1     " (6), uCom "UN" becomes " UN " (4), vUnCom
        // "5.00" becomes " 5.00     " (10) and vProd is padded to 42, so 2+6+4+10+42 = 64,
        // matching the column header.
        for (int i = 0; i < itens.length(); i++) {
            JSONObject prod = itens.getJSONObject(i).getJSONObject("produto");
            // Linha 1: código + descrição
            mPrinter.addTextFont(Printer.FONT_A);
            mPrinter.addText(padRight(8, prod.optString("codigo", "")) + " " +
                             prod.optString("descricao", "") + "\n");
            // Linha 2: qtde + unidade + valor unitário + valor total
            mPrinter.addText("  " + padRight(6, prod.optString("qCom", "")) +
                             padLeft(4, " " + prod.optString("uCom", "") + " ") +
                             padRight(10, " " + prod.optString("vUnCom", "")) +
                             padLeft(42, prod.optString("vProd", "")) + "\n");
        }

        mPrinter.addTextFont(Printer.FONT_B);
        mPrinter.addText("------------------------------------------------\n");
        mPrinter.addTextFont(Printer.FONT_A);

        String vNF = icmsTot.optString("vNF", "");
        // Every totals line is 64 characters: 20+44, 14+50, 16+48 and 15+49.
        mPrinter.addText("Qtde. Total de Itens" +
                         padLeft(44, String.valueOf(itens.length())) + "\n");
        mPrinter.addText("Valor Total R$" + padLeft(50, vNF) + "\n");
        // Only the amount-due line is emphasized; the style is reset right after it.
        mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 0);
        mPrinter.addText("Valor à Pagar R$" + padLeft(48, vNF) + "\n");
        mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 0);
        mPrinter.addText("Forma Pagamento" + padLeft(49, "Valor Pago R$") + "\n");

        for (int j = 0; j < detPag.length(); j++) {
            JSONObject pg = detPag.getJSONObject(j);
            String descricao = getPaymentDescription(pg.optString("tPag", ""));
            String valor = pg.optString("vPag", "");
            // Right-aligns the amount at column 64. "Pix" (3) gets padLeft(61). Descriptions of 64
            // or more characters get no padding.
            mPrinter.addText(descricao + padLeft(64 - descricao.length(), valor) + "\n");
        }

        mPrinter.addTextFont(Printer.FONT_B);
        mPrinter.addText("------------------------------------------------\n");

        // ================= CHAVE DE ACESSO =================
        mPrinter.addTextAlign(Printer.ALIGN_CENTER);
        mPrinter.addTextFont(Printer.FONT_A);

        String urlConsulta = infNFeSupl != null ? infNFeSupl.optString("urlChave", "") : "";
        mPrinter.addText("Consulte pela chave de acesso em:\n");
        // Prints the fixed portal address when the JSON carries no urlChave.
        mPrinter.addText((urlConsulta.isEmpty() ? "www.nfe.fazenda.gov.br/portal" : urlConsulta) + "\n");
        mPrinter.addText(chNFe + "\n");

        mPrinter.addTextFont(Printer.FONT_B);
        mPrinter.addText("------------------------------------------------\n");

        if ("9".equals(tipoEmissao)) {
            mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 0);
            mPrinter.addText("EMITIDA EM CONTINGENCIA\n");
            mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 0);
            if (nProt.isEmpty()) mPrinter.addText("Pendente de autorização\n");
        }

        mPrinter.addTextFont(Printer.FONT_A);
        mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 0);
        mPrinter.addText("CONSUMIDOR NÃO IDENTIFICADO\n");
        mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 0);
        mPrinter.addTextFont(Printer.FONT_B);
        mPrinter.addText("NFC-e n°: " + ide.optString("numero", "") +
                         " Série " + ide.optString("serie", "") + " " +
                         ide.optString("dataEmissao", "") + "\n");
        // Protocol and authorization date are queued only when nProt is non-empty.
        if (!nProt.isEmpty()) {
            mPrinter.addText("Protocolo de Autorização: " + nProt + "\n");
            mPrinter.addText("Data de autorização: " + dhRecbto + "\n");
        }
        if ("2".equals(ambiente))
            mPrinter.addText("EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL\n");

        // ================= QRCODE =================
        String qrCode = infNFeSupl != null ? infNFeSupl.optString("qrCode", "") : "";
        // The QR symbol is queued only when infNFeSupl has a non-empty qrCode.
        if (!qrCode.isEmpty()) {
            mPrinter.addSymbol(qrCode, 3,
                               9, 5, 5, 0);
        }

        // ================= TRIBUTOS =================
        mPrinter.addTextFont(Printer.FONT_A);
        // The leading newline separates the tax lines from the QR code or the previous text.
        mPrinter.addText("\nTributos Totais Incidentes\n");
        mPrinter.addText("(Lei Federal 12.741/12): R$" +
                         icmsTot.optString("vTotTrib", "0.00") + "\n");

        // The cut ends the buffer; sendData in print transmits it together with everything queued
        // above.
        mPrinter.addCut(1);
    }

    /**
     * Prefixes spaces until val reaches width and never truncates; null counts as "". Example:
     * padLeft(6, "UN") gives "    UN".
     */
    private String padLeft(int width, String val) {
        if (val == null) val = "";
        StringBuilder sb = new StringBuilder();
        for (int i = val.length(); i < width; i++) sb.append(' ');
        sb.append(val);
        return sb.toString();
    }

    /**
     * Appends spaces after val up to width with no truncation: padRight(6, "1") gives "1     ".
     */
    private String padRight(int width, String val) {
        if (val == null) val = "";
        StringBuilder sb = new StringBuilder(val);
        for (int i = val.length(); i < width; i++) sb.append(' ');
        return sb.toString();
    }

    /**
     * Names codes "01" and "17". Any other code, including an empty one, is printed unchanged.
     */
    private String getPaymentDescription(String code) {
        switch (code) {
            case "01": return "Dinheiro";
            case "17": return "Pix";
            default: return code;
        }
    }

    /**
     * Called once the job result arrives, for success or failure alike; it only disconnects the
     * printer that ran the job and logs, without checking code or status.
     */
    @Override
    public void onPtrReceive(Printer printer, int code,
                             PrinterStatusInfo status, String printJobId) {
        try{
            printer.disconnect();
            Log.d(TAG,"impressão concluída");
        }catch (Epos2Exception e){
            Log.e(TAG,"Erro ao desconectar: "+e.getErrorStatus());
        }
        
    }
}
