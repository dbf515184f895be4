// Stand-in for the native invoice library's signing and for the tax authority it talks to (a server that can't be had): an in-memory authority.
package stubs.valrolix;

import java.io.StringWriter;
import java.security.Key;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class TaxAuthority {
    private static final String C14N = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");

    private final InvoiceConfig config;
    /** Authorised notes by key: their nfeProc and protocol. */
    private final Map<String, String> processed = new HashMap<>();
    private final Map<String, String> protocols = new HashMap<>();
    private final Set<String> cancelled = new HashSet<>();
    private final Set<String> disabled = new HashSet<>();
    private long sequence;

    TaxAuthority(InvoiceConfig config) {
        this.config = config;
    }

    private static String now() {
        return OffsetDateTime.now(ZoneOffset.ofHours(-3)).format(ISO);
    }

    private String protocol(String cUF) {
        return cUF + "2" + String.format("%02d%010d", OffsetDateTime.now().getYear() % 100, ++sequence);
    }

    static String serialize(Node node) throws Exception {
        StringWriter out = new StringWriter();
        javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        transformer.transform(new DOMSource(node), new StreamResult(out));
        return out.toString();
    }

    private String service(String name) throws Exception {
        String uf = config.get("UF").toUpperCase();
        if (!InvoiceDocuments.UF_CODES.containsKey(uf)) throw new Exception("UF não configurada");
        return InvoiceDocuments.serviceAddress(uf, "1".equals(config.get("Ambiente")), name);
    }

    // ------------------------------------------------------------------ signing (the library's side)

    /** Adds the consumer QR code (version 2, with the CSC) and signs infNFe, enveloped, with the configured PKCS#12. */
    String sign(String xml) throws Exception {
        Document document = InvoiceDocuments.parseXml(xml);
        Element nfe = document.getDocumentElement();
        Element infNFe = InvoiceDocuments.first(nfe, "infNFe");
        if (infNFe == null || !infNFe.hasAttribute("Id")) throw new Exception("XML sem infNFe com Id");
        infNFe.setIdAttribute("Id", true);
        String key = infNFe.getAttribute("Id").replace("NFe", "");
        if (InvoiceDocuments.first(nfe, "infNFeSupl") == null) {
            String idCsc = config.get("IdTokenNFCe"), csc = config.get("TokenNFCe");
            if (idCsc.isEmpty() || csc.isEmpty()) throw new Exception("CSC não configurado");
            String tpAmb = InvoiceDocuments.text(infNFe, "tpAmb");
            String data = key + "|2|" + tpAmb + "|" + Integer.parseInt(idCsc);
            String hash = hex(MessageDigest.getInstance("SHA-1").digest((data + csc).getBytes("UTF-8")));
            Element supl = document.createElementNS(InvoiceDocuments.NS, "infNFeSupl");
            Element qr = document.createElementNS(InvoiceDocuments.NS, "qrCode");
            qr.setTextContent(service("NFeConsultaQR") + "?p=" + data + "|" + hash);
            Element url = document.createElementNS(InvoiceDocuments.NS, "urlChave");
            url.setTextContent(service("urlChave"));
            supl.appendChild(qr);
            supl.appendChild(url);
            nfe.insertBefore(supl, infNFe.getNextSibling());
        }

        KeyStore store = config.keyStore();
        String alias = Collections.list(store.aliases()).stream().filter(a -> {
            try {
                return store.isKeyEntry(a);
            } catch (Exception e) {
                return false;
            }
        }).findFirst().orElseThrow(() -> new Exception("certificado sem chave privada"));
        PrivateKey privateKey = (PrivateKey) store.getKey(alias, config.get("SenhaCertificado").toCharArray());
        X509Certificate certificate = (X509Certificate) store.getCertificate(alias);

        XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
        Reference reference = factory.newReference("#" + infNFe.getAttribute("Id"),
                factory.newDigestMethod(DigestMethod.SHA1, null),
                List.of(factory.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null),
                        factory.newTransform(C14N, (TransformParameterSpec) null)), null, null);
        SignedInfo signedInfo = factory.newSignedInfo(
                factory.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
                factory.newSignatureMethod(SignatureMethod.RSA_SHA1, null), List.of(reference));
        KeyInfoFactory keyInfoFactory = factory.getKeyInfoFactory();
        KeyInfo keyInfo = keyInfoFactory.newKeyInfo(List.of(keyInfoFactory.newX509Data(List.of(certificate))));
        factory.newXMLSignature(signedInfo, keyInfo).sign(new DOMSignContext(privateKey, nfe));
        return serialize(nfe);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02X", b));
        return sb.toString();
    }

    /** The key of the certificate the signature carries. */
    private static final KeySelector CERTIFICATE_KEY = new KeySelector() {
        @Override
        public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method, XMLCryptoContext context) {
            for (Object info : keyInfo.getContent()) {
                if (!(info instanceof X509Data)) continue;
                for (Object item : ((X509Data) info).getContent()) {
                    if (item instanceof X509Certificate) {
                        Key key = ((X509Certificate) item).getPublicKey();
                        return () -> key;
                    }
                }
            }
            return () -> null;
        }
    };

    // ------------------------------------------------------------------ the authority

    synchronized String authorise(String xml) throws Exception {
        Document document = InvoiceDocuments.parseXml(xml);
        Element nfe = document.getDocumentElement();
        Element infNFe = InvoiceDocuments.first(nfe, "infNFe");
        Element signature = InvoiceDocuments.first(nfe, "Signature");
        // Only a missing infNFe draws the schema rejection here, and no XSD validation is run,
        // whereas SEFAZ checks the whole document against the NF-e schema and many business rules
        // before it authorises.
        if (infNFe == null) throw new Exception("Rejeição 215: Falha no schema XML");
        if (signature == null) throw new Exception("Rejeição 290: Certificado Assinatura inválido");
        String key = infNFe.getAttribute("Id").replace("NFe", "");
        if (!key.matches("\\d{44}") || InvoiceDocuments.checkDigit(key.substring(0, 43)) != key.charAt(43) - '0') {
            throw new Exception("Rejeição 502: Erro na Chave de Acesso");
        }
        // The public key comes from the certificate carried inside the signature itself, and that
        // certificate is not checked against a chain of trust or the issuer's CNPJ, both of which
        // a real SEFAZ checks.
        DOMValidateContext validation = new DOMValidateContext(CERTIFICATE_KEY, signature);
        validation.setIdAttributeNS(infNFe, null, "Id");
        validation.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);
        XMLSignature xmlSignature = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(validation);
        if (!xmlSignature.validate(validation)) throw new Exception("Rejeição 297: Assinatura difere do calculado");
        String tpAmb = InvoiceDocuments.text(infNFe, "tpAmb");
        if (!tpAmb.equals(config.get("Ambiente"))) throw new Exception("Rejeição 252: Ambiente informado diverge do Ambiente de recebimento");
        if (processed.containsKey(key)) throw new Exception("Rejeição 204: Duplicidade de NF-e");

        String nProt = protocol(key.substring(0, 2));
        String digVal = InvoiceDocuments.text(signature, "DigestValue");
        String proc = "<nfeProc xmlns=\"" + InvoiceDocuments.NS + "\" versao=\"4.00\">" + serialize(nfe).replaceFirst(" xmlns=\"" + InvoiceDocuments.NS + "\"", "")
                + "<protNFe versao=\"4.00\">" + infProt(tpAmb, key, nProt, digVal, "100", "Autorizado o uso da NF-e") + "</protNFe></nfeProc>";
        processed.put(key, proc);
        protocols.put(key, nProt);
        return proc;
    }

    private static String infProt(String tpAmb, String key, String nProt, String digVal, String cStat, String xMotivo) {
        return "<infProt><tpAmb>" + tpAmb + "</tpAmb><verAplic>STANDIN-1.0</verAplic><chNFe>" + key + "</chNFe><dhRecbto>"
                + now() + "</dhRecbto><nProt>" + nProt + "</nProt><digVal>" + digVal + "</digVal><cStat>" + cStat
                + "</cStat><xMotivo>" + xMotivo + "</xMotivo></infProt>";
    }

    synchronized String noteXml(String key) throws Exception {
        String proc = processed.get(key);
        if (proc == null) throw new Exception("NF-e não encontrada: " + key);
        return proc;
    }

    synchronized String consult(String key) {
        String status = !processed.containsKey(key) ? "<cStat>217</cStat><xMotivo>Rejeição: NF-e não consta na base de dados da SEFAZ</xMotivo>"
                : cancelled.contains(key) ? "<cStat>101</cStat><xMotivo>Cancelamento de NF-e homologado</xMotivo>"
                : "<cStat>100</cStat><xMotivo>Autorizado o uso da NF-e</xMotivo>";
        return "<retConsSitNFe versao=\"4.00\"><tpAmb>" + config.get("Ambiente") + "</tpAmb>" + status + "<chNFe>" + key + "</chNFe>"
                + (protocols.containsKey(key) ? "<nProt>" + protocols.get(key) + "</nProt>" : "") + "</retConsSitNFe>";
    }

    synchronized String cancel(String key, String nProt, String justification, String eventTime, String sequence) throws Exception {
        if (!processed.containsKey(key)) throw new Exception("Rejeição 217: NF-e não consta na base de dados da SEFAZ");
        if (!protocols.get(key).equals(nProt)) throw new Exception("Rejeição 222: Protocolo de Autorização de Uso difere do cadastrado");
        if (justification == null || justification.trim().length() < 15) throw new Exception("Rejeição: a justificativa deve ter ao menos 15 caracteres");
        if (!cancelled.add(key)) throw new Exception("Rejeição 573: Duplicidade de evento");
        return "<retEvento versao=\"1.00\"><infEvento><tpAmb>" + config.get("Ambiente") + "</tpAmb><cStat>135</cStat>"
                + "<xMotivo>Evento registrado e vinculado a NF-e</xMotivo><chNFe>" + key + "</chNFe><tpEvento>110111</tpEvento>"
                + "<nSeqEvento>" + (sequence == null || sequence.isEmpty() ? "1" : sequence) + "</nSeqEvento><dhEvento>"
                + (eventTime == null || eventTime.isEmpty() ? now() : eventTime) + "</dhEvento><dhRegEvento>" + now()
                + "</dhRegEvento><nProt>" + protocol(key.substring(0, 2)) + "</nProt></infEvento></retEvento>";
    }

    synchronized String disable(String ano, String cnpj, String modelo, String serie, String first, String last, String justification) throws Exception {
        String id = InvoiceDocuments.disableKey(config.get("UF"), ano, cnpj, modelo, serie, first, last);
        if (Long.parseLong(first.trim()) > Long.parseLong(last.trim())) throw new Exception("Rejeição: número inicial maior que o final");
        if (justification == null || justification.trim().length() < 15) throw new Exception("Rejeição: a justificativa deve ter ao menos 15 caracteres");
        // Only a range with exactly the same numbers is caught as a duplicate, and it is not
        // compared with authorised notes, so an overlapping range passes here, whereas SEFAZ
        // rejects a range that has any number already disabled or in use.
        if (!disabled.add(id)) throw new Exception("Rejeição 256: Uma das numerações já foi inutilizada");
        return "<retInutNFe versao=\"4.00\"><infInut Id=\"" + id + "\"><tpAmb>" + config.get("Ambiente") + "</tpAmb><cStat>102</cStat>"
                + "<xMotivo>Inutilização de número homologado</xMotivo><cUF>" + id.substring(2, 4) + "</cUF><ano>" + id.substring(4, 6)
                + "</ano><CNPJ>" + id.substring(6, 20) + "</CNPJ><mod>" + id.substring(20, 22) + "</mod><serie>" + id.substring(22, 25)
                + "</serie><nNFIni>" + id.substring(25, 34) + "</nNFIni><nNFFin>" + id.substring(34, 43) + "</nNFFin><dhRecbto>" + now()
                + "</dhRecbto><nProt>" + protocol(id.substring(2, 4)) + "</nProt></infInut></retInutNFe>";
    }

    /**
     * The answer is always cStat 107 with tMed 1 and is built from memory without any network
     * call, while a real SEFAZ status query can also report that the service is paralysed.
     */
    String status() throws Exception {
        String cUF = InvoiceDocuments.cUF(config.get("UF"));
        return "<retConsStatServ versao=\"4.00\"><tpAmb>" + config.get("Ambiente") + "</tpAmb><verAplic>STANDIN-1.0</verAplic>"
                + "<cStat>107</cStat><xMotivo>Servico em Operacao</xMotivo><cUF>" + cUF + "</cUF><dhRecbto>" + now()
                + "</dhRecbto><tMed>1</tMed></retConsStatServ>";
    }
}
