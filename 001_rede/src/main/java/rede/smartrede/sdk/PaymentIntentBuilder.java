package rede.smartrede.sdk;

import android.content.Intent;

import androidx.annotation.IntRange;
import androidx.annotation.VisibleForTesting;

/**
 * Builder for Intents to initiate payments
 * Does not handle intents to check payment status, reversal or reprint last receipt
 */
public class PaymentIntentBuilder extends IntentBuilder {
    private final FlexTipoPagamento paymentType;
    private final long amount;
    /**
     * Left at 0 unless set; Payment turns 0 into 1 before validation.
     */
    private int installments;

    /**
     * @param applicationId from calling application
     * @param applicationVersion from calling application
     */
    PaymentIntentBuilder(String applicationId, String applicationVersion, FlexTipoPagamento paymentType, long amount) {
        super(applicationId, applicationVersion);
        this.paymentType = paymentType;
        this.amount = amount;
    }

    /**
     * The range annotation is advisory only; out-of-range values are caught later by validation in
     * build.
     */
    public PaymentIntentBuilder setInstallments(@IntRange(from = 1, to = 99) int installments) {
        this.installments = installments;
        return this;
    }

    /**
     * Prepares Payment Intent data
     * Validate object data and fires an exception in case of errors
     * @return with valid Payment data
     * @throws RedePaymentValidationError if any field of Payment object has invalid data.
     */
    public Intent build() throws RedePaymentValidationError {
        // Payment maps non-positive installments to 1, so e.g. 0 passes the single-payment check.
        Payment payment = new Payment();
        payment.setAmount(this.amount);
        payment.setPaymentType(this.paymentType);
        payment.setInstallments(this.installments);

        // Validation runs before the intent is built, so an invalid payment never reaches an
        // intent.
        PaymentValidator.validatePayment(payment);

        return putExtraAndReturn(payment);
    }

    @VisibleForTesting
    protected Intent putExtraAndReturn(Payment payment) {
        return getIntent(Intents.ACTION_COLLECT_PAYMENT)
                .putExtra(Intents.INTENT_EXTRAS_PAYMENT, payment);
    }

}
