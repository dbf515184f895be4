package rede.smartrede.sdk;

import androidx.annotation.NonNull;

/**
 * Unchecked, so callers of build are not forced to catch it despite the throws clause.
 */
public class RedePaymentValidationError extends RuntimeException {

    private final ValidationError validationError;

    /**
     * Uses the message of the given validationError
     */
    RedePaymentValidationError(@NonNull ValidationError validationError) {
        super(validationError.getMessage());
        this.validationError = validationError;
    }

    /**
     * Uses the given message instead of the validationError's own
     */
    RedePaymentValidationError(@NonNull ValidationError validationError, @NonNull String message) {
        super(message);
        this.validationError = validationError;
    }

    /**
     * Lets callers branch on the error kind instead of parsing the message.
     */
    public ValidationError getValidationError() {
        return validationError;
    }
}
