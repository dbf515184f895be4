/*
 * Wraps a native object holding one string, CaminhoConfig, which is reached only through the
 * native getter and setter. The static initializer runs ValroLix.touch() first, and each instance
 * is bound to one Seq reference number, created through __New or passed in. equals, hashCode and
 * toString each read CaminhoConfig afresh, and two nulls count as equal.
 */
package valroLix;

import go.Seq;

import java.util.Arrays;

public final class ConfigParams implements Seq.Proxy {
    static { ValroLix.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    ConfigParams(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }
    
    public ConfigParams() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __New();
    
    // Methods
    public final native String getCaminhoConfig();
    public final native void setCaminhoConfig(String caminhoConfig);
    
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof ConfigParams)) {
            return false;
        }
        ConfigParams that = (ConfigParams)o;
        String thisCaminhoConfig = this.getCaminhoConfig();
        String thatCaminhoConfig = that.getCaminhoConfig();
        if (thisCaminhoConfig == null) { 
            if (thatCaminhoConfig != null) { 
                return false;
            }
         } else if (!thisCaminhoConfig.equals(thatCaminhoConfig)) {
            return false;
         }

        return true;
    }
    
    @Override public int hashCode() {
        // Arrays.hashCode over one element yields 31 plus the string's hash, so a null
        // CaminhoConfig hashes to 31.
        return Arrays.hashCode(new Object[] {this.getCaminhoConfig()});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("ConfigParams").append("{");
        b.append("CaminhoConfig:").append(this.getCaminhoConfig()).append(",");
        return b.append("}").toString();
    }
}
