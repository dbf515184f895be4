/*
 * Holds an e-mail configuration whose eleven string fields live in a native object; the Java side
 * keeps only the integer handle refnum, and each getter and setter is a native call made with it.
 * A new object gets its handle from __New, while the package-private constructor wraps a handle it
 * is given, and both paths register the handle with Seq. equals, hashCode and toString read every
 * field back through the getters, so their results follow the native values at the moment of the
 * call.
 */
package valroLix;

import go.Seq;

import java.util.Arrays;

public final class EmailConfig implements Seq.Proxy {
    static {
        // Forces ValroLix's static initializer to run, so the native library is set up before any
        // native method of this class is called.
        ValroLix.touch();
    }
    
    /**
     * Handle naming the native object, set once in a constructor and fixed for the life of this
     * proxy; it is the only state kept in Java.
     */
    private final int refnum;

    /**
     * Returns the same handle on every call, after Seq.incGoRef records one more reference to it
     * for this proxy.
     */
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    /**
     * Wraps a handle that already exists on the native side instead of creating a new one; only
     * code in this package can call it.
     */
    EmailConfig(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public EmailConfig() {
        // __New has to return before trackGoRef runs, because refnum is final and has no value
        // until the native call gives one.
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __New();
    
    public final native String getProvedorOAuth();
    public final native void setProvedorOAuth(String v);
    
    public final native String getRemetente();
    public final native void setRemetente(String v);
    
    public final native String getClientID();
    public final native void setClientID(String v);
    
    public final native String getClientSecret();
    public final native void setClientSecret(String v);
    
    public final native String getTenantID();
    public final native void setTenantID(String v);
    
    public final native String getRefreshToken();
    public final native void setRefreshToken(String v);
    
    public final native String getAccessToken();
    public final native void setAccessToken(String v);
    
    public final native String getUsuario();
    public final native void setUsuario(String v);
    
    public final native String getSenha();
    public final native void setSenha(String v);
    
    public final native String getHost();
    public final native void setHost(String v);
    
    /**
     * Port is carried as a String, so no parsing or range check happens on this side.
     */
    public final native String getPort();
    public final native void setPort(String v);
    
    /**
     * Compares the eleven fields in declaration order and returns false at the first mismatch, so
     * later getters are skipped once one differs; a full match costs twenty-two native calls, one
     * per field on each object.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof EmailConfig)) {
            return false;
        }
        EmailConfig that = (EmailConfig)o;

		       
        String this_ProvedorOAuth = this.getProvedorOAuth();
        String that_ProvedorOAuth = that.getProvedorOAuth();
        // Rule repeated for every field below: a null value matches only null, otherwise
        // String.equals decides.
        if (this_ProvedorOAuth == null) {
            if (that_ProvedorOAuth != null) {
                return false;
            }
        } else if (!this_ProvedorOAuth.equals(that_ProvedorOAuth)) {
            return false;
        }
        
        String this_Remetente = this.getRemetente();
        String that_Remetente = that.getRemetente();
        if (this_Remetente == null) {
            if (that_Remetente != null) {
                return false;
            }
        } else if (!this_Remetente.equals(that_Remetente)) {
            return false;
        }
        
        String this_ClientID = this.getClientID();
        String that_ClientID = that.getClientID();
        if (this_ClientID == null) {
            if (that_ClientID != null) {
                return false;
            }
        } else if (!this_ClientID.equals(that_ClientID)) {
            return false;
        }
        
        String this_ClientSecret = this.getClientSecret();
        String that_ClientSecret = that.getClientSecret();
        if (this_ClientSecret == null) {
            if (that_ClientSecret != null) {
                return false;
            }
        } else if (!this_ClientSecret.equals(that_ClientSecret)) {
            return false;
        }
        
        String this_TenantID = this.getTenantID();
        String that_TenantID = that.getTenantID();
        if (this_TenantID == null) {
            if (that_TenantID != null) {
                return false;
            }
        } else if (!this_TenantID.equals(that_TenantID)) {
            return false;
        }
        
        String this_RefreshToken = this.getRefreshToken();
        String that_RefreshToken = that.getRefreshToken();
        if (this_RefreshToken == null) {
            if (that_RefreshToken != null) {
                return false;
            }
        } else if (!this_RefreshToken.equals(that_RefreshToken)) {
            return false;
        }
        
        String this_AccessToken = this.getAccessToken();
        String that_AccessToken = that.getAccessToken();
        if (this_AccessToken == null) {
            if (that_AccessToken != null) {
                return false;
            }
        } else if (!this_AccessToken.equals(that_AccessToken)) {
            return false;
        }
        
        String this_Usuario = this.getUsuario();
        String that_Usuario = that.getUsuario();
        if (this_Usuario == null) {
            if (that_Usuario != null) {
                return false;
            }
        } else if (!this_Usuario.equals(that_Usuario)) {
            return false;
        }
        
        String this_Senha = this.getSenha();
        String that_Senha = that.getSenha();
        if (this_Senha == null) {
            if (that_Senha != null) {
                return false;
            }
        } else if (!this_Senha.equals(that_Senha)) {
            return false;
        }
        
        String this_Host = this.getHost();
        String that_Host = that.getHost();
        if (this_Host == null) {
            if (that_Host != null) {
                return false;
            }
        } else if (!this_Host.equals(that_Host)) {
            return false;
        }
        
        String this_Port = this.getPort();
        String that_Port = that.getPort();
        if (this_Port == null) {
            if (that_Port != null) {
                return false;
            }
        } else if (!this_Port.equals(that_Port)) {
            return false;
        }
        
       // Reached only when every field matched, counting both sides null as a match.
       return true;
    }

    @Override public int hashCode() {
        // Arrays.hashCode combines the eleven values in the same order equals checks them and
        // counts a null field as 0, so objects that equals accepts give the same hash; the getters
        // run again on every call.
        return Arrays.hashCode(new Object[] { this.getProvedorOAuth(), this.getRemetente(), this.getClientID(), this.getClientSecret(), this.getTenantID(), this.getRefreshToken(), this.getAccessToken(), this.getUsuario(), this.getSenha(), this.getHost(), this.getPort() });
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        // Output has the form EmailConfig{ProvedorOAuth:value,Remetente:value,...,Port:value,}
        // with a comma after every field, the last one included; a null field appears as the text
        // null.
        b.append("EmailConfig").append("{");
        
        b.append("ProvedorOAuth:").append(this.getProvedorOAuth()).append(",");
        b.append("Remetente:").append(this.getRemetente()).append(",");
        b.append("ClientID:").append(this.getClientID()).append(",");
        b.append("ClientSecret:").append(this.getClientSecret()).append(",");
        b.append("TenantID:").append(this.getTenantID()).append(",");
        b.append("RefreshToken:").append(this.getRefreshToken()).append(",");
        b.append("AccessToken:").append(this.getAccessToken()).append(",");
        b.append("Usuario:").append(this.getUsuario()).append(",");
        b.append("Senha:").append(this.getSenha()).append(",");
        b.append("Host:").append(this.getHost()).append(",");
        b.append("Port:").append(this.getPort()).append(",");
       return b.append("}").toString();
    }
}
