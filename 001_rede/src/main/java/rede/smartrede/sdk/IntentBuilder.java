/*
 * Builds outgoing Intents that carry the caller's application id and version plus this library's
 * version name, and reads those extras back from a received Intent. Subclasses create their Intent
 * through getIntent, so each request carries the same identifying extras.
 */
package rede.smartrede.sdk;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class IntentBuilder {

    private static final int DEFAULT_SDK_VERSION = 1;

    private final String applicationId;
    private final String applicationVersion;

    /**
     * @param applicationId from calling application
     * @param applicationVersion from calling application
     */
    IntentBuilder(String applicationId, String applicationVersion) {
        this.applicationId = applicationId;
        this.applicationVersion = applicationVersion;
    }

    /**
     * Prepares an intent to be sent
     */
    Intent getIntent(String action) {
        // The version name is this library's compile-time BuildConfig constant, not a value the
        // caller supplies.
        return new Intent(action)
            .putExtra(Intents.INTENT_EXTRAS_APPLICATION_ID, applicationId)
            .putExtra(Intents.INTENT_EXTRAS_APPLICATION_VERSION, applicationVersion)
            .putExtra(Intents.INTENT_EXTRAS_SDK_VERSION_NAME, BuildConfig.VERSION_NAME);
    }

    @Nullable
    public static String getAppId(@NonNull Intent intent) {
        return intent.getStringExtra(Intents.INTENT_EXTRAS_APPLICATION_ID);
    }

    @Nullable
    public static String getAppVersion(@NonNull Intent intent) {
        return intent.getStringExtra(Intents.INTENT_EXTRAS_APPLICATION_VERSION);
    }

    /**
     * Prefers the string version name. If that is absent or empty, it falls back to the integer
     * extra, and to 1 when that is also absent, so an Intent with neither extra returns "1".
     */
    public static String getSdkVersion(@NonNull Intent intent){
        String result = intent.getStringExtra(Intents.INTENT_EXTRAS_SDK_VERSION_NAME);
        if(result == null || result.isEmpty())
            result = String.valueOf(intent.getIntExtra(Intents.INTENT_EXTRAS_SDK_VERSION, DEFAULT_SDK_VERSION));
        return result;
    }
}
