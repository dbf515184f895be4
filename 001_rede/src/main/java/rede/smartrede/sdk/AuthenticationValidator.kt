/*
 * Checks an AuthenticationRequest and throws RedeAuthenticationValidationException at the first
 * rule broken. The caller package must be one of three allowed ones, the type must be set,
 * value-and-PIN amounts must be positive, and no amount may exceed MAX_TRANSACTION_VALUE.
 */
package rede.smartrede.sdk

import kotlin.jvm.JvmStatic

object AuthenticationValidator {

    const val MAX_TRANSACTION_VALUE = 999999999

    @JvmStatic
    @Throws(RedeAuthenticationValidationException::class)
    fun validateTransaction(transaction: AuthenticationRequest, applicationId: String?) {
        val transactionType = transaction.authenticationType
        val amount = transaction.amount

        // A null applicationId matches none of the branches and falls to PACKAGE_NAME_INVALID.
        when (applicationId) {
            VALID_PACKAGE_BANK, VALID_PACKAGE_APP, VALID_PACKAGE_BANK_MODULE -> {
                if (transactionType == null) throw RedeAuthenticationValidationException(
                    ValidationError.MISSING_AUTHENTICATION_TYPE
                )
                // PIN-only types skip this rule, so an amount of 0 passes for them. Amount 0 with
                // OPERATION_WITH_VALUE_AND_PIN fails, with the message ending in ": 0".
                if (amount <= ZEROED_AMOUNT && transactionType.isPinAndValue()) throw getException(
                    ValidationError.AUTHENTICATION_AMOUNT_NOT_POSITIVE,
                    amount
                )
                // This rule applies to every type: 999999999 passes and 1000000000 fails.
                if (amount > MAX_TRANSACTION_VALUE) throw getException(
                    ValidationError.AUTHENTICATION_AMOUNT_TOO_BIG, amount
                )
            }

            else -> throw RedeAuthenticationValidationException(ValidationError.PACKAGE_NAME_INVALID)
        }

    }

    /**
     * Appends the offending value to the error's own message.
     */
    private fun getException(error: ValidationError, argument: Any) =
        RedeAuthenticationValidationException(error, "${error.message}: $argument")

    private const val ZEROED_AMOUNT = 0
    private const val VALID_PACKAGE_BANK = "com.itau.plataforma360i"
    private const val VALID_PACKAGE_BANK_MODULE = "br.com.itau.pf.parceiro360"
    private const val VALID_PACKAGE_APP = "br.com.userede.tokcompra.l400"

}
