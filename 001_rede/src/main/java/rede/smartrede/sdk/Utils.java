package rede.smartrede.sdk;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

class Utils {
    private Utils() {}
    private static final String TAG = "Zipper";
    private static final int BUFFER_SIZE = 128;
    private static final Gson gson = new Gson();

    /**
     * @param string the string to be zipped
     * @return zipped byte[] array of the string
     * @throws IOException when there is a problem compressing the string
     * **/
    static byte[] compress(String string) throws IOException {
        // The output buffer starts at the string length only as a size hint; it grows if the
        // compressed form is larger.
        try (
                ByteArrayOutputStream os = new ByteArrayOutputStream(string.length());
                GZIPOutputStream gos = new GZIPOutputStream(os)
        ) {
            // getBytes() uses the platform default charset, and decompress decodes with the same
            // default. Both sides must agree on the charset.
            gos.write(string.getBytes());
            // finish() writes the gzip trailer. Without it, toByteArray would return a truncated
            // stream, because closing happens only after the return value is taken.
            gos.finish();
            os.flush();

            return os.toByteArray();
        }
    }

    /**
     * @param compressed the byte[] array of a zipped String
     * @return {@link String} representation of the zipped byte[] array
     * @throws IOException when there is a problem decompressing the compressed byte[] array
     * **/
    static String decompress(byte[] compressed) throws IOException {
        try (
                ByteArrayInputStream is = new ByteArrayInputStream(compressed);
                GZIPInputStream gis = new GZIPInputStream(is, BUFFER_SIZE)
        ) {
            // collect all bytes first so multi-byte characters are not split across buffer reads
            ByteArrayOutputStream decompressed = new ByteArrayOutputStream();
            byte[] data = new byte[BUFFER_SIZE];
            int bytesRead;

            // Reads until end of stream. Input that is not gzip throws IOException from the
            // GZIPInputStream constructor.
            while ((bytesRead = gis.read(data)) != -1) {
                decompressed.write(data, 0, bytesRead);
            }
            return new String(decompressed.toByteArray());
        }
    }

    /**
     * One shared Gson instance, reused so it is not rebuilt on each call.
     */
    static Gson getGsonObject(){
        return gson;
    }
}
