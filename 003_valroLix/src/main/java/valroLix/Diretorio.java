/*
 * Wraps a native object holding five directory strings, each reached only through a native get/set
 * pair with no copy kept in Java. The static initializer runs ValroLix.touch() before first use.
 * Each instance is bound to one Seq reference number, created by __New in the public constructor
 * or adopted in the package-private one. equals, hashCode and toString read all five values afresh
 * on every call, in the same fixed order.
 */
package valroLix;

import go.Seq;

import java.util.Arrays;

public final class Diretorio implements Seq.Proxy {
    static { ValroLix.touch(); }
    
    private final int refnum;
    
    /**
     * Raises Seq's count for this number and returns it unchanged.
     */
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    /**
     * Adopts a native object that already exists under this number instead of creating one, and
     * registers it with Seq.
     */
    Diretorio(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }
    
    public Diretorio() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __New();
    
    // Methods
    public final native String getDiretorioConfiguracao();
    /**
     * A set writes straight into the native object, so equals, hashCode or toString called
     * afterwards see the new value; an instance stored as a hash key must not be changed while it
     * is stored.
     */
    public final native void setDiretorioConfiguracao(String diretorioConfiguracao);
    public final native String getDiretorioCertificado();
    public final native void setDiretorioCertificado(String diretorioCertificado);
    public final native String getDiretorioUrlServidor();
    public final native void setDiretorioUrlServidor(String diretorioUrlServidor);
    public final native String getDiretorioXmlDestinatario();
    public final native void setDiretorioXmlDestinatario(String diretorioXmlDestinatario);
    public final native String getDiretorioLicense();
    public final native void setDiretorioLicense(String diretorioLicense);
    
    /**
     * Compares the five fields in declaration order and stops at the first mismatch, so only the
     * getters up to that field run; a non-Diretorio argument returns false with no native read.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Diretorio)) {
            return false;
        }
        Diretorio that = (Diretorio)o;
        String thisDiretorioConfiguracao = this.getDiretorioConfiguracao();
        String thatDiretorioConfiguracao = that.getDiretorioConfiguracao();
        // Two nulls are equal; null against a value fails in either order, the reverse case
        // through String.equals(null) returning false.
        if (thisDiretorioConfiguracao == null) { 
            if (thatDiretorioConfiguracao != null) { 
                return false;
            }
         } else if (!thisDiretorioConfiguracao.equals(thatDiretorioConfiguracao)) {
            return false;
         }
        String thisDiretorioCertificado = this.getDiretorioCertificado();
        String thatDiretorioCertificado = that.getDiretorioCertificado();
        if (thisDiretorioCertificado == null) { 
            if (thatDiretorioCertificado != null) { 
                return false;
            }
         } else if (!thisDiretorioCertificado.equals(thatDiretorioCertificado)) {
            return false;
         }
        String thisDiretorioUrlServidor = this.getDiretorioUrlServidor();
        String thatDiretorioUrlServidor = that.getDiretorioUrlServidor();
        if (thisDiretorioUrlServidor == null) { 
            if (thatDiretorioUrlServidor != null) { 
                return false;
            }
         } else if (!thisDiretorioUrlServidor.equals(thatDiretorioUrlServidor)) {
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
        String thisDiretorioLicense = this.getDiretorioLicense();
        String thatDiretorioLicense = that.getDiretorioLicense();
        if (thisDiretorioLicense == null) { 
            if (thatDiretorioLicense != null) { 
                return false;
            }
         } else if (!thisDiretorioLicense.equals(thatDiretorioLicense)) {
            return false;
         }

        return true;
    }
    
    /**
     * All five values are strings, so Arrays.hashCode hashes them by content and equal objects
     * hash alike. With every field null, the result is 31 to the fifth power, 28629151.
     */
    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {this.getDiretorioConfiguracao(), this.getDiretorioCertificado(), this.getDiretorioUrlServidor(), this.getDiretorioXmlDestinatario(), this.getDiretorioLicense()});
    }
    
    /**
     * Produces Diretorio{DiretorioConfiguracao:…,…,DiretorioLicense:…,} with a comma after every
     * entry, the last included; null fields print as null.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Diretorio").append("{");
        b.append("DiretorioConfiguracao:").append(this.getDiretorioConfiguracao()).append(",");
        b.append("DiretorioCertificado:").append(this.getDiretorioCertificado()).append(",");
        b.append("DiretorioUrlServidor:").append(this.getDiretorioUrlServidor()).append(",");
        b.append("DiretorioXmlDestinatario:").append(this.getDiretorioXmlDestinatario()).append(",");
        b.append("DiretorioLicense:").append(this.getDiretorioLicense()).append(",");
        return b.append("}").toString();
    }
}
