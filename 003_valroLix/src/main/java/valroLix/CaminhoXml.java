/*
 * Wraps a native object holding one string, Caminho, which is reached only through the native
 * getter and setter. The static initializer runs ValroLix.touch() before first use. Each instance
 * is bound to one Seq reference number, either created through __New or passed to the
 * package-private constructor.
 */
package valroLix;

import go.Seq;

import java.util.Arrays;

public final class CaminhoXml implements Seq.Proxy {
    static { ValroLix.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    CaminhoXml(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }
    
    public CaminhoXml() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __New();
    
    // Methods
    public final native String getCaminho();
    public final native void setCaminho(String caminho);
    
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof CaminhoXml)) {
            return false;
        }
        CaminhoXml that = (CaminhoXml)o;
        String thisCaminho = this.getCaminho();
        String thatCaminho = that.getCaminho();
        if (thisCaminho == null) { 
            if (thatCaminho != null) { 
                return false;
            }
         } else if (!thisCaminho.equals(thatCaminho)) {
            return false;
         }

        return true;
    }
    
    @Override public int hashCode() {
        // Arrays.hashCode over a single value gives 31 plus the string's hash, so a null Caminho
        // hashes to 31. This agrees with equals, where two nulls count as equal.
        return Arrays.hashCode(new Object[] {this.getCaminho()});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("CaminhoXml").append("{");
        b.append("Caminho:").append(this.getCaminho()).append(",");
        return b.append("}").toString();
    }
}
