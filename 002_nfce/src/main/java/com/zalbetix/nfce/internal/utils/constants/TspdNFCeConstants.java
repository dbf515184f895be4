/*
 * Names the target app package and activity, and the extra keys that TspdIntentBuilder uses to
 * address and fill intents.
 */
package com.zalbetix.nfce.internal.utils.constants;

public class TspdNFCeConstants {

    // PACKAGE NAME
    public static final String PACKAGE_NAME = "com.componente";

    // CLASS NAME
    public static final String CLASS_NAME = "com.componente.MainActivity";

    // PARAMS
    public static final String PARAM_OPERATION = "operation";
    public static final String PARAM_DATA = "data";
}
