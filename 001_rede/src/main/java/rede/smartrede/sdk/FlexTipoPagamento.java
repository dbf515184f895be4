/*
 * Payment types that Gson reads and writes under the names given in their SerializedName
 * annotations. Each type carries a display label, and several types share the label "à vista".
 */
package rede.smartrede.sdk;

import com.google.gson.annotations.SerializedName;

public enum FlexTipoPagamento {
    @SerializedName("credito_avista")
    CREDITO_A_VISTA("à vista"),

    @SerializedName("credito_parcelado_sem_juros")
    CREDITO_PARCELADO("parcelado"),

    @SerializedName("credito_parcelado_juros")
    CREDITO_PARCELADO_EMISSOR("parcelado emissor"),

    @SerializedName("debito_a_vista")
    DEBITO("à vista"),

    @SerializedName("voucher")
    VOUCHER("à vista"),
    @SerializedName("pix")
    PIX("pix");

    private String label;

    FlexTipoPagamento(String label) {
        this.label = label;
    }

    public String getLabel(){
        return label;
    }
}
