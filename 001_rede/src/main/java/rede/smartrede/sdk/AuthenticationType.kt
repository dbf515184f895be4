/*
 * Authentication kinds. The change-PIN kind counts as PIN-only, so it skips the positive-amount
 * rule.
 */
package rede.smartrede.sdk

enum class AuthenticationType {
    OPERATION_WITH_VALUE_AND_PIN,
    OPERATION_WITH_ONLY_PIN,
    OPERATION_WITH_CHANGE_PIN;

    fun isPinAndValue() = this == OPERATION_WITH_VALUE_AND_PIN

    fun isOnlyPin() = this == OPERATION_WITH_ONLY_PIN || this == OPERATION_WITH_CHANGE_PIN
}
