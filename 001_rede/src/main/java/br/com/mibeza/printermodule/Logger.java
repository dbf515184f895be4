package br.com.mibeza.printermodule;

/**
 * Per-tag logger; every call is discarded, so log arguments are never formatted or checked.
 */
class Logger {
    private final String TAG;

    public Logger(final String tag) {
        TAG = tag;
    }

    /**
     * Passes a one-element array holding null so the varargs overload receives an argument array.
     */
    public void log(final String format) {
        log(format, new Object[]{null});
    }

    // Logging is disabled in this build; messages are discarded.
    public void log(final String format, final Object... args) {
    }
}
