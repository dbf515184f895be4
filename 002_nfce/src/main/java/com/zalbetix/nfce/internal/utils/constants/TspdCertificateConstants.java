/*
 * Holds the fixed file name of the PFX certificate.
 */
package com.zalbetix.nfce.internal.utils.constants;

public class TspdCertificateConstants {
    // CERTIFICATE NAME
    public static final String CERTIFICATE_NAME = "certificado.pfx";
}
