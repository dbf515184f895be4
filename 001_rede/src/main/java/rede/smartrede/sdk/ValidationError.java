/*
 * Enumerates the kinds of validation failure, each tied to a fixed Portuguese message that
 * getMessage returns unchanged.
 */
package rede.smartrede.sdk;

public enum ValidationError {
    MISSING_PAYMENT_TYPE("tipo de pagamento não informado"),
    PAYMENT_AMOUNT_NOT_POSITIVE("valor do pagamento menor ou igual a zero"),
    PAYMENT_AMOUNT_TOO_BIG("valor do pagamento maior do que o permitido "),
    INSTALLMENTS_NUMBER_TOO_BIG("quantidade de parcelas maior do que o permitido"),
    INSTALLMENTS_NUMBER_INVALID("número de parcelas inválido para o tipo de venda"),
    PACKAGE_NAME_INVALID("aplicação consumidora não permitida para esse tipo de transação"),

    /**
     * Constants from here on concern authentication rather than payment, and their amount messages
     * parallel the payment amount checks above.
     */
    MISSING_AUTHENTICATION_TYPE("tipo de autenticação não informado"),
    AUTHENTICATION_AMOUNT_NOT_POSITIVE("valor da transação menor ou igual a zero"),
    AUTHENTICATION_AMOUNT_TOO_BIG("valor do transação maior do que o permitido ");

    /**
     * Set once per constant when the enum is initialized, so each message is shared and immutable.
     */
    private final String message;

    ValidationError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
