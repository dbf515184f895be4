/*
 * Turns an amount, description and authentication type into an Intent for the authentication
 * collection action. build creates an AuthenticationRequest, validates it against the application
 * id, then attaches it as an extra. Validation runs before the Intent is made, so an invalid
 * request throws RedeAuthenticationValidationException and no Intent is returned.
 */
package rede.smartrede.sdk

import android.content.Intent

import androidx.annotation.VisibleForTesting

class AuthenticatorIntentBuilder(
    val applicationId: String?,
    applicationVersion: String?,
    val description: String,
    val authenticationType: AuthenticationType,
    val amount: Long
) : IntentBuilder(applicationId, applicationVersion) {

    @Throws(RedeAuthenticationValidationException::class)
    fun build(): Intent {
        // The second also block returns from build itself, so the caller gets the Intent, never
        // the request object.
        AuthenticationRequest(
                amount = amount,
                authenticationType = authenticationType,
                description = description
            )
            .also { validateAuthenticationRequest(it) }
            .also { return putExtraAndReturn(it) }
    }

    @VisibleForTesting
    @Throws(RedeAuthenticationValidationException::class)
    internal fun validateAuthenticationRequest(request: AuthenticationRequest) {
        AuthenticationValidator.validateTransaction(
            transaction = request,
            applicationId = applicationId
        )
    }

    @VisibleForTesting
    internal fun putExtraAndReturn(request: AuthenticationRequest?): Intent {
        return getIntent(
            Intents.ACTION_COLLECT_AUTHENTICATION
        ).putExtra(
            Intents.INTENT_EXTRAS_AUTHENTICATION,
            request
        )
    }

}
