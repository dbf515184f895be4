package br.com.mibeza.lib.utils.tlv;

/**
 * Logging hook for the TLV utilities; callers check isDebugEnabled before formatting debug
 * messages.
 */
public interface IBerTlvLogger {

    /**
     * Check if debug logger is enabled.
     *
     * @return true if enabled
     * @see #debug(String, Object...)
     */
    boolean isDebugEnabled();

    /**
     * Debug log method.
     *
     * @param format The format pattern
     * @param args   Arguments for the format pattern
     * @see #isDebugEnabled()
     */
    void debug(String format, Object... args);
}
