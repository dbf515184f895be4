// Stand-in for the native side of valroLix.EmailParams: a Robolectric shadow that keeps the values its setters receive.
package stubs.valrolix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "valroLix.EmailParams", isInAndroidSdk = false)
public class ShadowEmailParams {
    private static int refnums;
    private String destinatario, assunto, corpo;
    private byte[] anexo;

    @Implementation
    protected static int __New() {
        return ++refnums;
    }

    @Implementation
    protected String getDestinatario() {
        return destinatario;
    }

    @Implementation
    protected void setDestinatario(String v) {
        destinatario = v;
    }

    @Implementation
    protected String getAssunto() {
        return assunto;
    }

    @Implementation
    protected void setAssunto(String v) {
        assunto = v;
    }

    @Implementation
    protected String getCorpo() {
        return corpo;
    }

    @Implementation
    protected void setCorpo(String v) {
        corpo = v;
    }

    @Implementation
    protected byte[] getAnexo() {
        return anexo;
    }

    @Implementation
    protected void setAnexo(byte[] v) {
        anexo = v;
    }
}
