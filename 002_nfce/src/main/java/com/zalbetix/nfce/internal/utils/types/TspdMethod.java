/*
 * Lists the operation strings, grouped into certificate, configuration and NFC-e calls, that name
 * each method available in the component.
 */
package com.zalbetix.nfce.internal.utils.types;

/**
 * Nomes dos métodos disponíveis.
 *
 */
public interface TspdMethod {
	/* Certificado */
    String SIGN = "assinar";
    /**
     * Interface fields are implicitly public static final, so these strings are compile-time
     * constants inlined into callers, and changing one requires recompiling them.
     */
    String GENERATE = "gerar";
    String GENERATEXMLJSON = "gerar_xml_json";
	String CERTIFICATE = "certificado";

	/* Configuração */
	String LOAD_CONFIG = "load_config";
	String CHECK_CONFIG = "check_config";
	String GET_CONFIG = "get_config";
	String SAVE_CONFIG = "save_config";

	/* NFCe */
    String CALCULATE_INVOICE_KEY = "calcular_chave";
    String CALCULATE_DISABLE_KEY = "calcular_chave_inutilizacao";
    String SEND = "enviar_nota";
    String SERVICE_STATUS = "status_servico";
    String PROTOCOL_CONSULT = "consultar_protocolo";
    String CANCEL_INVOICE = "cancelar_nota";
    String DISABLE_INVOICE = "inutilizar_nota";
    String PRINT_INVOICE = "imprimir_nota";
    String PDF_INVOICE = "pdf_nota";
}
