/*
 * Holds the action and extra-key strings shared by requests and responses. It wraps a result
 * object in a response Intent and sorts incoming Intents by action, matching actions without
 * regard to case.
 */
package rede.smartrede.sdk;

import android.content.Intent;

import androidx.annotation.NonNull;

/**
 * Holder for Intent action Strings
 */
public class Intents {
    static final String ACTION_COLLECT_PAYMENT = "rede.smartrede.sdk.COLLECT_PAYMENT";
    static final String ACTION_COLLECT_AUTHENTICATION = "rede.smartrede.sdk.COLLECT_AUTHENTICATION";
    static final String REVERSAL_PAYMENT = "rede.smartrede.sdk.REVERSAL_PAYMENT";
    static final String REPRINT_PAYMENT = "rede.smartrede.sdk.REPRINT_PAYMENT";

    /**
     * The payment extra carries a Parcelable Payment. The application and SDK keys are written by
     * IntentBuilder.getIntent and read back by its static getters.
     */
    static final String INTENT_EXTRAS_PAYMENT = "rede.smartrede.sdk.INTENT_EXTRAS_PAYMENT";
    static final String INTENT_EXTRAS_AUTHENTICATION = "rede.smartrede.sdk.INTENT_EXTRAS_AUTHENTICATION";
    static final String INTENT_EXTRAS_APPLICATION_ID = "rede.smartrede.sdk.INTENT_EXTRAS_APPLICATION_ID";
    static final String INTENT_EXTRAS_APPLICATION_VERSION = "rede.smartrede.sdk.INTENT_EXTRAS_APPLICATION_VERSION";
    static final String INTENT_EXTRAS_SDK_VERSION = "rede.smartrede.sdk.INTENT_EXTRAS_SDK_VERSION";
    static final String INTENT_EXTRAS_SDK_VERSION_NAME = "rede.smartrede.sdk.INTENT_EXTRAS_SDK_VERSION_NAME";

    @NonNull
    public static Intent intentForPaymentResponse(Payment paymentResponse) {
        // The response Intent has no action, so each isIntentFor check returns false for it. It
        // only carries the result under its extra key.
        return new Intent()
                .putExtra(INTENT_EXTRAS_PAYMENT, paymentResponse);
    }

    public static Intent intentForAuthenticationResponse(AuthenticationResponse authenticationResponse){
        return new Intent()
                .putExtra(INTENT_EXTRAS_AUTHENTICATION, authenticationResponse);
    }

    public static boolean isIntentForPayment(@NonNull Intent intent) {
        // A null action gives false, because equalsIgnoreCase returns false for a null argument.
        return ACTION_COLLECT_PAYMENT.equalsIgnoreCase(intent.getAction());
    }
    public static boolean isIntentForAuthentication(@NonNull Intent intent) {
        return ACTION_COLLECT_AUTHENTICATION.equalsIgnoreCase(intent.getAction());
    }
    public static boolean isIntentForReversal(@NonNull Intent intent) {
        return REVERSAL_PAYMENT.equalsIgnoreCase(intent.getAction());
    }
    public static boolean isIntentForReprint(@NonNull Intent intent){
        return REPRINT_PAYMENT.equalsIgnoreCase(intent.getAction());
    }
}
