// Stand-in for the gomobile runtime (go.Seq) that the valroLix bindings call; it loads no native library.
package go;

public final class Seq {
    private Seq() {}

    /** Called by bound packages to make sure the runtime is set up; there is nothing to load. */
    public static void touch() {}

    /** A Java object standing for a Go value, known by its reference number. */
    public interface Proxy {
        int incRefnum();
    }

    /** Ties the Go value's lifetime to the proxy; with no Go side there is nothing to keep or release. */
    public static void trackGoRef(int refnum, Proxy p) {
    }

    /** One more reference to the Go value, taken before the proxy is handed back to Go; nothing to count here. */
    public static void incGoRef(int refnum, Proxy p) {
    }
}
