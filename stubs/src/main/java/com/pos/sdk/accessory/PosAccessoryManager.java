// Stand-in for the terminal vendor SDK's accessory manager: answers the secure processor's version as the device would.
package com.pos.sdk.accessory;

public final class PosAccessoryManager {
    private static final PosAccessoryManager DEFAULT = new PosAccessoryManager();

    /** Version text of each accessory, by its id (1 is the secure processor). */
    private final java.util.Map<Integer, String> versions = new java.util.HashMap<>();

    private PosAccessoryManager() {
        versions.put(1, "SP-1.04.02 build 2026-11-20");
    }

    public static PosAccessoryManager getDefault() {
        return DEFAULT;
    }

    public String getVersion(int accessory) {
        return versions.get(accessory);
    }
}
