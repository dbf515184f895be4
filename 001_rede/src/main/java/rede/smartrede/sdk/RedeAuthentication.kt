/*
 * Entry point for building authentication Intents and reading results back from them. getInstance
 * binds to the application context, and the calling app's name and version are read once at
 * construction. Those values are then passed into every AuthenticatorIntentBuilder this instance
 * creates. Request and response share one extra key, so the two companion readers differ only in
 * the type they cast to.
 */
package rede.smartrede.sdk

import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.annotation.IntRange
import androidx.annotation.VisibleForTesting

@Suppress("DEPRECATION")
class RedeAuthentication private constructor(context: Context) {

    /**
     * These initializers call the getters below during construction, so both values stay fixed for
     * the life of the instance.
     */
    private val appName: String? = getAppName(context)

    private val appVersion: String? = getAppVersion(context)

    @VisibleForTesting
    fun getAppName(context: Context): String? {
        var appName: String? = null
        try {
            appName = getAppNameFromApplicationInfo(context)
        } catch (e: Exception) {
            Log.e(TAG, "Unable to retrieve application name from context", e)
        }

        // A failed or empty lookup falls back to the application context's package name.
        if (appName == null || appName.isEmpty()) {
            appName = context.applicationContext.packageName
        }
        return appName
    }

    @VisibleForTesting
    fun getAppNameFromApplicationInfo(context: Context): String {
        val applicationInfo = context.applicationInfo
        return applicationInfo.packageName
    }

    @VisibleForTesting
    fun getAppVersion(context: Context): String? {
        var appVersion: String? = null
        try {
            val packageManager = context.packageManager
            val packageInfo = packageManager.getPackageInfo(context.packageName, 0)

            appVersion = packageInfo.versionName
        } catch (e: Exception) {
            Log.e(TAG, "Unable to retrieve application's version name from context", e)
        }

        return appVersion
    }

    fun intentForAuthenticationBuilder(
        authenticationType: AuthenticationType,
        description: String,
        @IntRange(from = 1, to = 999999999) amount: Long
    ): AuthenticatorIntentBuilder = getAuthenticationIntentBuilder(authenticationType, description, amount)

    @VisibleForTesting
    internal fun getAuthenticationIntentBuilder(authenticationType: AuthenticationType, description: String, amount: Long) = AuthenticatorIntentBuilder(
        applicationId = appName,
        applicationVersion = appVersion,
        description = description,
        authenticationType = authenticationType,
        amount = amount
    )

    companion object {

        const val TAG = "RedeOperations"

        fun getInstance(context: Context): RedeAuthentication = RedeAuthentication(context.applicationContext)

        fun getAuthenticationResponseFromIntent(data: Intent) = data.getParcelableExtra(Intents.INTENT_EXTRAS_AUTHENTICATION) as AuthenticationResponse?

        fun getAuthenticationRequestFromIntent(data: Intent) = data.getParcelableExtra(Intents.INTENT_EXTRAS_AUTHENTICATION) as AuthenticationRequest?
    }
}
