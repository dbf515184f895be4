// Stand-in for the gomobile runtime (go.Seq) that the valroLix bindings call; it loads no native library.
package go;

import java.util.IdentityHashMap;
import java.util.Map;

public final class Seq {
    /** Go references held for each live Java proxy, by refnum. */
    private static final Map<Integer, Integer> goRefs = new java.util.HashMap<>();
    private static final Map<Proxy, Integer> tracked = new IdentityHashMap<>();

    private Seq() {}

    /** Called by bound packages to make sure the runtime is set up; there is nothing to load. */
    public static void touch() {}

    /** A Java object standing for a Go value, known by its reference number. */
    public interface Proxy {
        int incRefnum();
    }

    /** Ties the Go value's lifetime to the proxy. */
    public static synchronized void trackGoRef(int refnum, Proxy p) {
        tracked.put(p, refnum);
        goRefs.merge(refnum, 1, Integer::sum);
    }

    /** One more reference to the Go value, taken before the proxy is handed back to Go. */
    public static synchronized void incGoRef(int refnum, Proxy p) {
        goRefs.merge(refnum, 1, Integer::sum);
    }
}
