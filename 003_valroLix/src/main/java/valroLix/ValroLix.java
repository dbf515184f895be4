/*
 * Holds the package's static entry points: each operation is a static native method, and the class
 * itself only starts the native side and cannot be instantiated. Loading the class runs Seq.touch
 * and then _init, once. The proxy classes in this package call touch from their static blocks, so
 * this set-up is done before any of their native methods run. Callers pass and receive strings,
 * byte arrays, or proxy objects such as EmailParams and EmailConfig.
 */
package valroLix;

import go.Seq;

public abstract class ValroLix {
    static { Seq.touch(); _init(); }
    
    private ValroLix() {} // uninstantiable
    
    // touch is called from other bound packages to initialize this package
    public static void touch() {}
    
    private static native void _init();
    
    /**
     * Methods declaring throws Exception can pass a checked Exception to the caller; those without
     * it, such as converterTX2ParaXml and getConfig, cannot throw checked exceptions.
     */
    public static native String assinarNota(String xml) throws Exception;
    public static native String calculaChaveInutilizacao(String ano, String cpfCnpj, String modelo, String serie, String numeroInicial, String numeroFinal) throws Exception;
    public static native String calculaChaveNFCe(String uf, String dataEmissao, String cnpj, String modelo, String serie, String numeroNota, String codigoSistema, String tipoEmissao) throws Exception;
    public static native String cancelarNFCe(String chave, String protocolo, String justificativa, String dataHoraEvento, String sequenciaEvento, String fusoHorario) throws Exception;
    public static native void checkConfig() throws Exception;
    public static native String consultar(String chave) throws Exception;
    public static native String converterJsonParaXml(String json) throws Exception;
    public static native String converterTX2ParaXml(String tx2, String formato);
    public static native String converterXmlParaJson(String xml) throws Exception;
    /**
     * criarPasta, emailNFCe, loadConfig and setEmail take objects as arguments rather than
     * strings.
     */
    public static native String criarPasta(Diretorio d) throws Exception;
    public static native String emailNFCe(EmailParams params) throws Exception;
    public static native String enviarNFCe(String xml) throws Exception;
    public static native String getArquivoXML(String chave) throws Exception;
    public static native String getArquivoXMLDestinatario(String chave) throws Exception;
    public static native String getConfig();
    public static native String getDefaultConfigJson();
    public static native String getServidoresHomJson();
    public static native String getServidoresProdJson();
    public static native String getXmlByChave(String chaveDFe) throws Exception;
    /**
     * imprimir and nfCeToESCPos are the two calls here that return raw bytes instead of text.
     */
    public static native byte[] imprimir(String xml, long linhasPular) throws Exception;
    public static native String inutilizarNFCe(String ano, String cnpj, String modelo, String serie, String numeroInicial, String numeroFinal, String justificativa) throws Exception;
    public static native String loadConfig(ConfigParams params) throws Exception;
    public static native String loadConfigJson(String jsonNFConfig) throws Exception;
    public static native byte[] nfCeToESCPos(String xml) throws Exception;
    public static native String nomeArquivoXMLDest(String chaveDFe);
    public static native String saveConfigJson(String jsonNFConfig, String filename) throws Exception;
    public static native String setEmail(EmailConfig config, String hex);
    public static native void setField(String campo, String valor) throws Exception;
    public static native String statusServico() throws Exception;
    public static native String xmlParaJsonNota(String xml) throws Exception;
}
