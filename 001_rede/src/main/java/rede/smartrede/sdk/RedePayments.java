package rede.smartrede.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

/**
 * Entry point for building Smartrede intents. Every intent it builds carries the caller's app name
 * and version, read once when the singleton is created.
 */
public class RedePayments {
    public static final String TAG = "RedePayments";
    private static RedePayments instance;
    private final String appName;
    private final String appVersion;

    @VisibleForTesting
    protected final String EXTRA_AUTE = "EXTRA_AUTE";

    private RedePayments(@NonNull Context context) {
        appName = getAppName(context);
        appVersion = getAppVersion(context);
    }

    /**
     * {@link RedePayments} singleton initializer
     *
     * @param context Smartrede Activity's context
     * @return {@link RedePayments} singleton
     * */
    public static RedePayments getInstance(@NonNull Context context) {
        if (instance == null) {
            // The application context is kept rather than the Activity passed in, so the singleton
            // never holds an Activity. Later calls with another context get the first instance
            // unchanged.
            instance = new RedePayments(context.getApplicationContext());
        }
        return instance;
    }

    @VisibleForTesting
    String getAppName(@NonNull Context context) {
        String result = null;

        try {
            result = getAppNameFromApplicationInfo(context);
        } catch (Exception e) {
            Log.e(TAG, "Unable to retrieve application name from context", e);
        }

        // An empty label also falls back, so the name is never null or empty: the package name is
        // always available.
        if (result == null || result.isEmpty()) {
            result = context.getApplicationContext().getPackageName();
        }

        return result;
    }

    @VisibleForTesting
    String getAppNameFromApplicationInfo(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;

        // A labelRes of 0 means the label is not a resource, so the raw nonLocalizedLabel is used.
        // If that is null too, the call throws and getAppName falls back to the package name.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    @VisibleForTesting
    String getAppVersion(@NonNull Context context) {
        String result = null;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            result = info.versionName;
        } catch (Exception e) {
            Log.e(TAG, "Unable to retrieve application's version name from context", e);
        }

        return result;
    }

    /**
     * Payment intent builder
     * @return a {@link PaymentIntentBuilder} instance that builds the payment {@link Intent}
     **/
    public PaymentIntentBuilder intentForPaymentBuilder(@NonNull FlexTipoPagamento paymentType, @IntRange(from = 1, to = 999999999) long amount) {
        // The 1 to 999999999 range is only a lint hint and is not checked here.
        return getPaymentIntentBuilder(paymentType, amount);
    }

    @VisibleForTesting
    @NonNull
    protected PaymentIntentBuilder getPaymentIntentBuilder(@NonNull FlexTipoPagamento paymentType, long amount){
        return new PaymentIntentBuilder(appName, appVersion, paymentType, amount);
    }

     /**
     * This will start the user to the smartrede's reversal screen
     *
     * @return a reversal {@link Intent}
     **/
    @SuppressWarnings("DeprecatedIsStillUsed") // public API
    @Deprecated
    public Intent intentForReversal() {
       return getIntent(Intents.REVERSAL_PAYMENT);
    }

    /**
     *
     * This will start the user to the smartrede's reversal screen
     *
     * @param aute the AUTE of the desired transaction to be reverted, if the aute is less than 6 characters,
     *             will calculate the number of zeroes left padding, and set them to the actual aute on the {@link Intent}
     * @return a reversal {@link Intent}
     * @throws IllegalArgumentException in case the AUTE length is bigger than 6 digits {@link RedePayments#forceSixCharactersIfNecessary}
     **/
    public Intent intentForReversal(String aute) throws IllegalArgumentException {
        // A null aute throws NullPointerException from length() before any intent is built.
        return getIntent(Intents.REVERSAL_PAYMENT)
                .putExtra(EXTRA_AUTE, forceSixCharactersIfNecessary(aute));
    }

    /**
     * left pad AUTE with zeroes until its length have a minimum of 6 characters, this will make the AUTE 6 characters long
     * @param aute the "AUTE" of the transaction
     * @return the AUTE padded to 6 characters
     *
     * @throws IllegalArgumentException in case the AUTE length is bigger than 6 digits
     * **/
    @VisibleForTesting
    protected String forceSixCharactersIfNecessary(String aute) {
        // Lengths up to 6 are accepted, so "123" is padded and sent. Only strings longer than 6
        // are rejected, and the contents are not checked to be digits.
        if(aute.length() > 6){
           throw new IllegalArgumentException("AUTE não pode ser maior que 6 digitos");
        }
        return StringUtils.padStart(aute);
    }


    @VisibleForTesting
    protected Intent getIntent(String action){
        return new IntentBuilder(appName, appVersion).getIntent(action);
    }

    /**
     * Will start the reprint transaction use case
     * @return a reprint {@link Intent}
     **/
    public Intent intentForReprint() {
        return getIntent(Intents.REPRINT_PAYMENT);
    }

    /**
     * Unmarshall the {@link Payment} from the intent extra "rede.smartrede.sdk.INTENT_EXTRAS_PAYMENT"
     *
     * @param data Intent which return your SmartPOS Activity from payment operation
     *
     * @return {@link Payment} instance if it exists in the {@link Intent}, null otherwise
     **/
    @Nullable
    public static Payment getPaymentFromIntent(@NonNull Intent data){
        // Returns null when the extra is absent, for example after a cancelled operation.
        return data.getParcelableExtra(Intents.INTENT_EXTRAS_PAYMENT);
    }
}
