/*
 * Unchecked exception carrying the ValidationError that failed; its message comes from that error
 * unless one is given explicitly.
 */
package rede.smartrede.sdk

class RedeAuthenticationValidationException : RuntimeException {

    val validationError: ValidationError

    constructor(validationError: ValidationError) : super(validationError.message) {
        this.validationError = validationError
    }

    constructor(validationError: ValidationError, message: String) : super(message) {
        this.validationError = validationError
    }
}
