/*
 * Checks a Payment before it is sent. The type must be set, the amount must lie between 1 and
 * 999999999, and the installment count must suit the type. Each failure throws
 * RedePaymentValidationError with a ValidationError code. The checks run in that order, so only
 * the first problem found is reported.
 */
package rede.smartrede.sdk;

import androidx.annotation.NonNull;

/**
 * Util methods to validate Payment information
 */
class PaymentValidator {
    static final int MAX_TRANSACTION_VALUE = 999999999;
    private static final int ZEROED_AMOUNT = 0;

    static final int MAX_INSTALLMENTS_NUMBER = 99;
    private static final int MIN_INSTALLMENTS_NUMBER = 1;

    /**
     * Validates payment type, amount and installment count
     * @throws RedePaymentValidationError if any of them is invalid
     */
    static void validatePayment(@NonNull Payment payment) throws RedePaymentValidationError {
        FlexTipoPagamento transactionType = payment.getPaymentType();
        long amount = payment.getAmount();
        int installments = payment.getInstallments();

        if(transactionType == null) {
            throw new RedePaymentValidationError(ValidationError.MISSING_PAYMENT_TYPE);
        }

        if (amount <= ZEROED_AMOUNT) {
            throw getException(ValidationError.PAYMENT_AMOUNT_NOT_POSITIVE, amount);
        }

        if (amount > MAX_TRANSACTION_VALUE) {
            throw getException(ValidationError.PAYMENT_AMOUNT_TOO_BIG, amount);
        }

        // Single-payment types accept only one installment; Payment already turns anything below 1
        // into 1. Installment types need between 2 and 99. Example: CREDITO_PARCELADO with 1 fails
        // as invalid, with 100 fails as too big, and with 12 passes.
        switch (transactionType) {
            case DEBITO:
            case VOUCHER:
            case CREDITO_A_VISTA:
            case PIX:
                if(installments > 1) {
                    throw getException(ValidationError.INSTALLMENTS_NUMBER_INVALID, transactionType +  " - " + installments);
                }
                break;
            case CREDITO_PARCELADO:
            case CREDITO_PARCELADO_EMISSOR:
                if (installments <= MIN_INSTALLMENTS_NUMBER) {
                    throw getException(ValidationError.INSTALLMENTS_NUMBER_INVALID, transactionType +  " - " + installments);
                }
                if (installments > MAX_INSTALLMENTS_NUMBER) {
                    throw getException(ValidationError.INSTALLMENTS_NUMBER_TOO_BIG, installments);
                }
                break;
        }
    }

    /**
     * Adds the offending value after the error's own message, for example "<message>: DEBITO - 3".
     */
    private static RedePaymentValidationError getException(ValidationError error, Object argument) {
        return new RedePaymentValidationError(error, error.getMessage() + ": " + argument);
    }

}
