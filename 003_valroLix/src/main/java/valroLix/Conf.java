/*
 * Wraps a native configuration object whose 26 fields, 24 strings and two byte arrays, are held on
 * the native side and read and written through native accessor pairs. The static initializer runs
 * ValroLix.touch() before the class is first used. A constructor either creates the native object
 * through __New or adopts an existing reference number, and Seq tracks that number against the
 * wrapper. equals, hashCode and toString keep no state of their own: every call fetches each field
 * afresh through its getter, so their results follow whatever the native side holds at that
 * moment.
 */
package valroLix;

import go.Seq;

import java.util.Arrays;

/**
 * Declared final, so the instanceof check in equals cannot admit a subclass that carries fields
 * the comparison ignores.
 */
public final class Conf implements Seq.Proxy {
    static { ValroLix.touch(); }
    
    /**
     * Number under which Seq knows the native object; it is fixed at construction, so a wrapper
     * stays bound to one native object for its whole life.
     */
    private final int refnum;
    
    /**
     * Raises Seq's count for this reference number and returns that number unchanged; the field
     * itself is never altered.
     */
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    /**
     * Package-private: adopts a native object that already exists under the given number instead
     * of creating one, then registers it with Seq the same way the public constructor does.
     */
    Conf(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }
    
    /**
     * Creates a fresh native object through __New and registers its number with Seq; the
     * assignment has to come first because trackGoRef reads the field.
     */
    public Conf() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }
    
    /**
     * Native factory that returns the reference number of a newly created native object; it is the
     * public constructor's only source of a number.
     */
    private static native int __New();
    
    // Methods
    public final native String getDocumento();
    /**
     * Every get/set pair from here on is native, and this class has no Java field for any of them.
     * A get reads the value held natively at the time of the call and a set writes through at
     * once, so a value read earlier can differ from one read now if anything set it in between.
     */
    public final native void setDocumento(String documento);
    public final native String getUF();
    public final native void setUF(String uF);
    public final native String getCNPJ();
    public final native void setCNPJ(String cNPJ);
    public final native String getVersao();
    public final native void setVersao(String versao);
    /**
     * The certificate path string and the certificate byte array further down are separate fields
     * with separate accessors; equals and hashCode treat each on its own.
     */
    public final native String getCaminhoCertificado();
    public final native void setCaminhoCertificado(String caminhoCertificado);
    public final native String getSenhaCertificado();
    public final native void setSenhaCertificado(String senhaCertificado);
    public final native String getAmbiente();
    public final native void setAmbiente(String ambiente);
    public final native String getSerie();
    public final native void setSerie(String serie);
    public final native String getTokenNFCe();
    public final native void setTokenNFCe(String tokenNFCe);
    public final native String getIdTokenNFCe();
    public final native void setIdTokenNFCe(String idTokenNFCe);
    public final native String getQRcode();
    public final native void setQRcode(String qRcode);
    public final native String getArquivoServidoresHom();
    public final native void setArquivoServidoresHom(String arquivoServidoresHom);
    public final native String getArquivoServidoresProd();
    public final native void setArquivoServidoresProd(String arquivoServidoresProd);
    public final native String getNomeImpressora();
    public final native void setNomeImpressora(String nomeImpressora);
    public final native String getModeloImpressora();
    public final native void setModeloImpressora(String modeloImpressora);
    public final native String getTemplateNFCeHTML();
    public final native void setTemplateNFCeHTML(String templateNFCeHTML);
    public final native String getDiretorioLog();
    public final native void setDiretorioLog(String diretorioLog);
    public final native String getDiretorioXmlDestinatario();
    public final native void setDiretorioXmlDestinatario(String diretorioXmlDestinatario);
    public final native String getDiretorioXmlContingencia();
    public final native void setDiretorioXmlContingencia(String diretorioXmlContingencia);
    public final native String getDiretorioImpressao();
    public final native void setDiretorioImpressao(String diretorioImpressao);
    /**
     * DiretorioLicense and DiretorioXmlDestinatario also appear on Diretorio, but each wrapper
     * reads only through its own refnum.
     */
    public final native String getDiretorioLicense();
    public final native void setDiretorioLicense(String diretorioLicense);
    public final native String getCNPJSH();
    public final native void setCNPJSH(String cNPJSH);
    public final native String getTokenSH();
    public final native void setTokenSH(String tokenSH);
    public final native String getSaida();
    public final native void setSaida(String saida);
    /**
     * The two byte-array fields: their accessors pass whole arrays across, and the comparison and
     * hashing below treat them by content, not by identity.
     */
    public final native byte[] getImgLogo();
    public final native void setImgLogo(byte[] imgLogo);
    public final native byte[] getCertificado();
    public final native void setCertificado(byte[] certificado);
    
    /**
     * Compares the 26 fields in declaration order, making two native reads per field, and returns
     * false at the first mismatch, after which no later getter is called. For example, if
     * Documento differs, only the two getDocumento calls run and everything from UF onward is
     * skipped.
     */
    @Override public boolean equals(Object o) {
        // An argument of any other type returns false before any native read.
        if (o == null || !(o instanceof Conf)) {
            return false;
        }
        // The cast cannot fail because instanceof has just confirmed the type.
        Conf that = (Conf)o;
        String thisDocumento = this.getDocumento();
        String thatDocumento = that.getDocumento();
        // Null rule used for every field: two nulls count as equal, and null against a value is a
        // mismatch in either order. One order is caught by the inner check here, the other because
        // String.equals(null) is false.
        if (thisDocumento == null) { 
            if (thatDocumento != null) { 
                return false;
            }
         } else if (!thisDocumento.equals(thatDocumento)) {
            return false;
         }
        // UF is reached only after Documento matched; each block repeats the same three-way test,
        // so a change to the null rule has to be made in all 26 blocks.
        String thisUF = this.getUF();
        String thatUF = that.getUF();
        if (thisUF == null) { 
            if (thatUF != null) { 
                return false;
            }
         } else if (!thisUF.equals(thatUF)) {
            return false;
         }
        String thisCNPJ = this.getCNPJ();
        String thatCNPJ = that.getCNPJ();
        if (thisCNPJ == null) { 
            if (thatCNPJ != null) { 
                return false;
            }
         } else if (!thisCNPJ.equals(thatCNPJ)) {
            return false;
         }
        String thisVersao = this.getVersao();
        String thatVersao = that.getVersao();
        if (thisVersao == null) { 
            if (thatVersao != null) { 
                return false;
            }
         } else if (!thisVersao.equals(thatVersao)) {
            return false;
         }
        String thisCaminhoCertificado = this.getCaminhoCertificado();
        String thatCaminhoCertificado = that.getCaminhoCertificado();
        if (thisCaminhoCertificado == null) { 
            if (thatCaminhoCertificado != null) { 
                return false;
            }
         } else if (!thisCaminhoCertificado.equals(thatCaminhoCertificado)) {
            return false;
         }
        String thisSenhaCertificado = this.getSenhaCertificado();
        String thatSenhaCertificado = that.getSenhaCertificado();
        if (thisSenhaCertificado == null) { 
            if (thatSenhaCertificado != null) { 
                return false;
            }
         } else if (!thisSenhaCertificado.equals(thatSenhaCertificado)) {
            return false;
         }
        String thisAmbiente = this.getAmbiente();
        String thatAmbiente = that.getAmbiente();
        if (thisAmbiente == null) { 
            if (thatAmbiente != null) { 
                return false;
            }
         } else if (!thisAmbiente.equals(thatAmbiente)) {
            return false;
         }
        String thisSerie = this.getSerie();
        String thatSerie = that.getSerie();
        if (thisSerie == null) { 
            if (thatSerie != null) { 
                return false;
            }
         } else if (!thisSerie.equals(thatSerie)) {
            return false;
         }
        String thisTokenNFCe = this.getTokenNFCe();
        String thatTokenNFCe = that.getTokenNFCe();
        if (thisTokenNFCe == null) { 
            if (thatTokenNFCe != null) { 
                return false;
            }
         } else if (!thisTokenNFCe.equals(thatTokenNFCe)) {
            return false;
         }
        String thisIdTokenNFCe = this.getIdTokenNFCe();
        String thatIdTokenNFCe = that.getIdTokenNFCe();
        if (thisIdTokenNFCe == null) { 
            if (thatIdTokenNFCe != null) { 
                return false;
            }
         } else if (!thisIdTokenNFCe.equals(thatIdTokenNFCe)) {
            return false;
         }
        String thisQRcode = this.getQRcode();
        String thatQRcode = that.getQRcode();
        if (thisQRcode == null) { 
            if (thatQRcode != null) { 
                return false;
            }
         } else if (!thisQRcode.equals(thatQRcode)) {
            return false;
         }
        String thisArquivoServidoresHom = this.getArquivoServidoresHom();
        String thatArquivoServidoresHom = that.getArquivoServidoresHom();
        if (thisArquivoServidoresHom == null) { 
            if (thatArquivoServidoresHom != null) { 
                return false;
            }
         } else if (!thisArquivoServidoresHom.equals(thatArquivoServidoresHom)) {
            return false;
         }
        String thisArquivoServidoresProd = this.getArquivoServidoresProd();
        String thatArquivoServidoresProd = that.getArquivoServidoresProd();
        if (thisArquivoServidoresProd == null) { 
            if (thatArquivoServidoresProd != null) { 
                return false;
            }
         } else if (!thisArquivoServidoresProd.equals(thatArquivoServidoresProd)) {
            return false;
         }
        String thisNomeImpressora = this.getNomeImpressora();
        String thatNomeImpressora = that.getNomeImpressora();
        if (thisNomeImpressora == null) { 
            if (thatNomeImpressora != null) { 
                return false;
            }
         } else if (!thisNomeImpressora.equals(thatNomeImpressora)) {
            return false;
         }
        String thisModeloImpressora = this.getModeloImpressora();
        String thatModeloImpressora = that.getModeloImpressora();
        if (thisModeloImpressora == null) { 
            if (thatModeloImpressora != null) { 
                return false;
            }
         } else if (!thisModeloImpressora.equals(thatModeloImpressora)) {
            return false;
         }
        String thisTemplateNFCeHTML = this.getTemplateNFCeHTML();
        String thatTemplateNFCeHTML = that.getTemplateNFCeHTML();
        if (thisTemplateNFCeHTML == null) { 
            if (thatTemplateNFCeHTML != null) { 
                return false;
            }
         } else if (!thisTemplateNFCeHTML.equals(thatTemplateNFCeHTML)) {
            return false;
         }
        String thisDiretorioLog = this.getDiretorioLog();
        String thatDiretorioLog = that.getDiretorioLog();
        if (thisDiretorioLog == null) { 
            if (thatDiretorioLog != null) { 
                return false;
            }
         } else if (!thisDiretorioLog.equals(thatDiretorioLog)) {
            return false;
         }
        String thisDiretorioXmlDestinatario = this.getDiretorioXmlDestinatario();
        String thatDiretorioXmlDestinatario = that.getDiretorioXmlDestinatario();
        if (thisDiretorioXmlDestinatario == null) { 
            if (thatDiretorioXmlDestinatario != null) { 
                return false;
            }
         } else if (!thisDiretorioXmlDestinatario.equals(thatDiretorioXmlDestinatario)) {
            return false;
         }
        String thisDiretorioXmlContingencia = this.getDiretorioXmlContingencia();
        String thatDiretorioXmlContingencia = that.getDiretorioXmlContingencia();
        if (thisDiretorioXmlContingencia == null) { 
            if (thatDiretorioXmlContingencia != null) { 
                return false;
            }
         } else if (!thisDiretorioXmlContingencia.equals(thatDiretorioXmlContingencia)) {
            return false;
         }
        String thisDiretorioImpressao = this.getDiretorioImpressao();
        String thatDiretorioImpressao = that.getDiretorioImpressao();
        if (thisDiretorioImpressao == null) { 
            if (thatDiretorioImpressao != null) { 
                return false;
            }
         } else if (!thisDiretorioImpressao.equals(thatDiretorioImpressao)) {
            return false;
         }
        String thisDiretorioLicense = this.getDiretorioLicense();
        String thatDiretorioLicense = that.getDiretorioLicense();
        if (thisDiretorioLicense == null) { 
            if (thatDiretorioLicense != null) { 
                return false;
            }
         } else if (!thisDiretorioLicense.equals(thatDiretorioLicense)) {
            return false;
         }
        String thisCNPJSH = this.getCNPJSH();
        String thatCNPJSH = that.getCNPJSH();
        if (thisCNPJSH == null) { 
            if (thatCNPJSH != null) { 
                return false;
            }
         } else if (!thisCNPJSH.equals(thatCNPJSH)) {
            return false;
         }
        String thisTokenSH = this.getTokenSH();
        String thatTokenSH = that.getTokenSH();
        if (thisTokenSH == null) { 
            if (thatTokenSH != null) { 
                return false;
            }
         } else if (!thisTokenSH.equals(thatTokenSH)) {
            return false;
         }
        String thisSaida = this.getSaida();
        String thatSaida = that.getSaida();
        if (thisSaida == null) { 
            if (thatSaida != null) { 
                return false;
            }
         } else if (!thisSaida.equals(thatSaida)) {
            return false;
         }
        // The two byte-array fields use Arrays.equals, which compares length and each byte, so two
        // distinct arrays with the same contents match. A null array matches only another null,
        // and a non-null array against null fails inside Arrays.equals.
        byte[] thisImgLogo = this.getImgLogo();
        byte[] thatImgLogo = that.getImgLogo();
        if (thisImgLogo == null) { 
            if (thatImgLogo != null) { 
                return false;
            }
         } else if (!Arrays.equals(thisImgLogo, thatImgLogo)) {
            return false;
         }
        byte[] thisCertificado = this.getCertificado();
        byte[] thatCertificado = that.getCertificado();
        // Certificado is checked last, so two objects that differ only here cost all 52 native
        // reads before equals returns false.
        if (thisCertificado == null) { 
            if (thatCertificado != null) { 
                return false;
            }
         } else if (!Arrays.equals(thisCertificado, thatCertificado)) {
            return false;
         }

        // Reached only when all 26 fields matched, including the case where both objects hold null
        // in every field.
        return true;
    }
    
    /**
     * Reads the same 26 values that equals compares, in the same order, so objects equal under
     * equals produce the same hash, and each call costs 26 native reads. With every field null,
     * each element adds 0, so the result is 31 raised to the 26th power in wrapping int
     * arithmetic.
     */
    @Override public int hashCode() {
        // deepHashCode hashes the byte[] fields by content, matching equals
        return Arrays.deepHashCode(new Object[] {this.getDocumento(), this.getUF(), this.getCNPJ(), this.getVersao(), this.getCaminhoCertificado(), this.getSenhaCertificado(), this.getAmbiente(), this.getSerie(), this.getTokenNFCe(), this.getIdTokenNFCe(), this.getQRcode(), this.getArquivoServidoresHom(), this.getArquivoServidoresProd(), this.getNomeImpressora(), this.getModeloImpressora(), this.getTemplateNFCeHTML(), this.getDiretorioLog(), this.getDiretorioXmlDestinatario(), this.getDiretorioXmlContingencia(), this.getDiretorioImpressao(), this.getDiretorioLicense(), this.getCNPJSH(), this.getTokenSH(), this.getSaida(), this.getImgLogo(), this.getCertificado()});
    }
    
    /**
     * Builds Conf{Documento:…,UF:…,…,Certificado:…,} in field order; every entry, the last
     * included, ends with a comma, and a null string field shows as the text null, as
     * StringBuilder.append does for null.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Conf").append("{");
        b.append("Documento:").append(this.getDocumento()).append(",");
        b.append("UF:").append(this.getUF()).append(",");
        b.append("CNPJ:").append(this.getCNPJ()).append(",");
        b.append("Versao:").append(this.getVersao()).append(",");
        b.append("CaminhoCertificado:").append(this.getCaminhoCertificado()).append(",");
        b.append("SenhaCertificado:").append(this.getSenhaCertificado()).append(",");
        b.append("Ambiente:").append(this.getAmbiente()).append(",");
        b.append("Serie:").append(this.getSerie()).append(",");
        b.append("TokenNFCe:").append(this.getTokenNFCe()).append(",");
        b.append("IdTokenNFCe:").append(this.getIdTokenNFCe()).append(",");
        b.append("QRcode:").append(this.getQRcode()).append(",");
        b.append("ArquivoServidoresHom:").append(this.getArquivoServidoresHom()).append(",");
        b.append("ArquivoServidoresProd:").append(this.getArquivoServidoresProd()).append(",");
        b.append("NomeImpressora:").append(this.getNomeImpressora()).append(",");
        b.append("ModeloImpressora:").append(this.getModeloImpressora()).append(",");
        b.append("TemplateNFCeHTML:").append(this.getTemplateNFCeHTML()).append(",");
        b.append("DiretorioLog:").append(this.getDiretorioLog()).append(",");
        b.append("DiretorioXmlDestinatario:").append(this.getDiretorioXmlDestinatario()).append(",");
        b.append("DiretorioXmlContingencia:").append(this.getDiretorioXmlContingencia()).append(",");
        b.append("DiretorioImpressao:").append(this.getDiretorioImpressao()).append(",");
        b.append("DiretorioLicense:").append(this.getDiretorioLicense()).append(",");
        b.append("CNPJSH:").append(this.getCNPJSH()).append(",");
        b.append("TokenSH:").append(this.getTokenSH()).append(",");
        b.append("Saida:").append(this.getSaida()).append(",");
        // For the two arrays, append(Object) writes the array's default toString, a type tag and
        // hash code, not its bytes; a null array shows as null.
        b.append("ImgLogo:").append(this.getImgLogo()).append(",");
        b.append("Certificado:").append(this.getCertificado()).append(",");
        // Closes the brace after the trailing comma left by the last entry.
        return b.append("}").toString();
    }
}
