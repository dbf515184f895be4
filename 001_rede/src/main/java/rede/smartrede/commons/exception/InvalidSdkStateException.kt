/*
 * An IllegalStateException whose non-null message goes both to the superclass and to the override.
 */
package rede.smartrede.commons.exception

class InvalidSdkStateException(
    override val message: String
) : IllegalStateException(message)
