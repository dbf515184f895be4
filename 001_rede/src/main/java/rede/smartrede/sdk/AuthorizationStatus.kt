package rede.smartrede.sdk

/**
 * Outcome of an authentication as reported back to the caller.
 */
enum class AuthorizationStatus {
    /**
     * Status code for authorized authentications
     */
    AUTHORIZED,

    /**
     * Status code for failed authentications
     */
    FAILED,

    /**
     * Status code for denied authentications
     */
    DENIED,

    /**
     * Status code for canceled authentications
     */
    CANCELED
}
