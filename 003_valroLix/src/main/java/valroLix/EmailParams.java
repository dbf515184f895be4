/*
 * Holds four values in a native object reached through the integer handle refnum: the strings
 * Destinatario, Assunto and Corpo and the byte array Anexo. Every getter and setter is a native
 * call on that handle. Instances come either from __New or from a handle passed in by package
 * code, and both paths register the handle with Seq; ValroLix.emailNFCe takes one of these as its
 * argument.
 */
package valroLix;

import go.Seq;

import java.util.Arrays;

public final class EmailParams implements Seq.Proxy {
    static {
        // Runs ValroLix's static initializer first so the native library is ready.
        ValroLix.touch();
    }
    
    /**
     * Handle for the native object, fixed once a constructor has run.
     */
    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    /**
     * Wraps an existing native handle; the public constructor below asks __New for a fresh one.
     */
    EmailParams(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public EmailParams() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __New();
    
    public final native String getDestinatario();
    public final native void setDestinatario(String v);
    
    public final native String getAssunto();
    public final native void setAssunto(String v);
    
    public final native String getCorpo();
    public final native void setCorpo(String v);
    
    /**
     * Anexo is a whole byte array read or replaced in one call; a null array and an empty one
     * count as different values in equals and hashCode.
     */
    public final native byte[] getAnexo();
    public final native void setAnexo(byte[] v);
    
    /**
     * The three string fields are compared by value, and the attachment byte by byte; a null
     * field matches only null.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof EmailParams)) {
            return false;
        }
        EmailParams that = (EmailParams)o;

        String this_Destinatario = this.getDestinatario();
        String that_Destinatario = that.getDestinatario();
        if (this_Destinatario == null) {
            if (that_Destinatario != null) {
                return false;
            }
        } else if (!this_Destinatario.equals(that_Destinatario)) {
            return false;
        }
        
        String this_Assunto = this.getAssunto();
        String that_Assunto = that.getAssunto();
        if (this_Assunto == null) {
            if (that_Assunto != null) {
                return false;
            }
        } else if (!this_Assunto.equals(that_Assunto)) {
            return false;
        }
        
        String this_Corpo = this.getCorpo();
        String that_Corpo = that.getCorpo();
        if (this_Corpo == null) {
            if (that_Corpo != null) {
                return false;
            }
        } else if (!this_Corpo.equals(that_Corpo)) {
            return false;
        }
        
        // Arrays.equals checks the length and then each byte, so two separate arrays with the same
        // content match.
        byte[] this_Anexo = this.getAnexo();
        byte[] that_Anexo = that.getAnexo();
        if (this_Anexo == null) {
            if (that_Anexo != null) {
                return false;
            }
        } else if (!Arrays.equals(this_Anexo, that_Anexo)) {
            return false;
        }
        return true;
    }

    /**
     * Re-reads all four fields through native calls on every invocation; the attachment counts by
     * its bytes, as in equals.
     */
    @Override public int hashCode() {
        // Arrays.hashCode on the attachment yields an Integer, 0 for a null array and 1 for an
        // empty one, so the outer hash depends on the bytes and not on which array object came
        // back.
        return Arrays.hashCode(new Object[] { this.getDestinatario(), this.getAssunto(), this.getCorpo(), Arrays.hashCode(this.getAnexo()) });
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        // Fields are written as Name:value, each followed by a comma, with the last one included.
        b.append("EmailParams").append("{");
        
        b.append("Destinatario:").append(this.getDestinatario()).append(",");
        b.append("Assunto:").append(this.getAssunto()).append(",");
        b.append("Corpo:").append(this.getCorpo()).append(",");
        b.append("Anexo:").append(this.getAnexo()).append(",");
        return b.append("}").toString();
    }
}
