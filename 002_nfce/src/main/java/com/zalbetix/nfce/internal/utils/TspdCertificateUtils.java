package com.zalbetix.nfce.internal.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TspdCertificateUtils {

    /** Reads the stream to its end; the caller closes it. */
    public static byte[] convertInputStreamToByteArray(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        // Only the count read is copied, because the tail of the buffer may hold bytes from an
        // earlier read. An empty stream gives an empty array.
        while ((read = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
