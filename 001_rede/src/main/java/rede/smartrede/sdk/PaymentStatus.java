/*
 * Outcome of a payment; only the first three constants are not deprecated.
 */
package rede.smartrede.sdk;

public enum PaymentStatus {
    AUTHORIZED,
    FAILED,
    DECLINED,

    @Deprecated
    COMPLETED,
    @Deprecated
    VOIDED,
    @Deprecated
    REFUNDED,
    @Deprecated
    CANCELED,
    @Deprecated
    HOLD,
}
